/** Stand-in for Minecraft's ValueOutput: a keyed sink for saved values. */
package net.minecraft.world.level.storage;

public interface ValueOutput {
	void putInt(String key, int value);

	void putBoolean(String key, boolean value);

	void putString(String key, String value);
}
