/** Stand-in for Minecraft's TickableSoundInstance: a sound ticked each client tick until it is stopped. */
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
	boolean isStopped();

	void tick();
}
