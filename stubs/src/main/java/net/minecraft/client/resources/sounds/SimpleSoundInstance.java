/** Stand-in for Minecraft's SimpleSoundInstance: a fixed sound instance; forUI makes a non-positional master-volume one. */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
	public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, boolean relative,
			double x, double y, double z) {
		super(sound, source, RandomSource.create());
		this.volume = volume;
		this.pitch = pitch;
		this.relative = relative;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
		return new SimpleSoundInstance(sound, SoundSource.MASTER, 0.25F, pitch, true, 0.0D, 0.0D, 0.0D);
	}
}
