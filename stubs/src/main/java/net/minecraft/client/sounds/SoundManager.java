/** Stand-in for Minecraft's SoundManager: keeps the playing instances and ticks tickable ones until they stop; makes no sound. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
	private final List<SoundInstance> playing = new ArrayList<>();

	public void play(SoundInstance sound) {
		if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) {
			return;
		}
		playing.add(sound);
	}

	/** The sounds playing now, in start order. */
	public List<SoundInstance> getPlaying() {
		return List.copyOf(playing);
	}

	/** One client tick: ticks each tickable sound; stopped ones and plain (one-shot) ones end. */
	public void tick() {
		for (SoundInstance sound : List.copyOf(playing)) {
			if (sound instanceof TickableSoundInstance tickable) {
				tickable.tick();
				if (tickable.isStopped()) {
					playing.remove(sound);
				}
			} else if (!sound.isLooping()) {
				playing.remove(sound);
			}
		}
	}
}
