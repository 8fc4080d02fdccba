/** Stand-in for Minecraft's SoundInstance: a sound given to the sound manager; looping ones keep playing. */
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
	boolean isLooping();
}
