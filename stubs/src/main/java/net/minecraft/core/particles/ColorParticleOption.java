/** Stand-in for Minecraft's ColorParticleOption: a particle kind tinted with an ARGB colour. */
package net.minecraft.core.particles;

import net.minecraft.util.ARGB;

public class ColorParticleOption implements ParticleOptions {
	private final ParticleType<ColorParticleOption> type;
	private final int color;

	private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
		this.type = type;
		this.color = color;
	}

	public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
		return new ColorParticleOption(type, ARGB.colorFromFloat(1.0F, r, g, b));
	}

	@Override
	public ParticleType<ColorParticleOption> getType() {
		return type;
	}

	public int color() {
		return color;
	}
}
