/** Stand-in for Minecraft's ValueInput: keyed saved values read back with a fallback. */
package net.minecraft.world.level.storage;

public interface ValueInput {
	int getIntOr(String key, int fallback);

	boolean getBooleanOr(String key, boolean fallback);

	String getStringOr(String key, String fallback);
}
