/** Stand-in for Minecraft's ParticleTypes: the built-in particle kinds the mod emits, registered by name. */
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
	public static final SimpleParticleType SPLASH = register("splash", new SimpleParticleType(false));
	public static final SimpleParticleType POOF = register("poof", new SimpleParticleType(false));
	public static final SimpleParticleType FLAME = register("flame", new SimpleParticleType(false));
	public static final SimpleParticleType PORTAL = register("portal", new SimpleParticleType(false));
	/**
	 * Minecraft sets the override-limiter flag for explosion and explosion_emitter; the stub
	 * passes false for them, as for every other kind here.
	 */
	public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", new SimpleParticleType(false));
	public static final SimpleParticleType EXPLOSION = register("explosion", new SimpleParticleType(false));
	public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType(false));
	public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", new SimpleParticleType(false));
	public static final SimpleParticleType RAIN = register("rain", new SimpleParticleType(false));
	public static final SimpleParticleType LAVA = register("lava", new SimpleParticleType(false));
	public static final SimpleParticleType GLOW = register("glow", new SimpleParticleType(false));
	public static final SimpleParticleType FALLING_WATER = register("falling_water", new SimpleParticleType(false));
	public static final SimpleParticleType DRIPPING_WATER = register("dripping_water", new SimpleParticleType(false));
	public static final SimpleParticleType CRIT = register("crit", new SimpleParticleType(false));
	public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", new SimpleParticleType(false));
	public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>(false));
	public static final ParticleType<BlockParticleOption> FALLING_DUST = register("falling_dust", new ParticleType<>(false));
	public static final ParticleType<ColorParticleOption> FLASH = register("flash", new ParticleType<>(false));

	private ParticleTypes() {
	}

	private static <T extends ParticleType<?>> T register(String name, T type) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("minecraft", name), type);
	}
}
