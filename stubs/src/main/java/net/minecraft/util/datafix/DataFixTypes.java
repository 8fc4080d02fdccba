/** Stand-in for Minecraft's DataFixTypes (shell; the mod only passes null, no data fixing happens). */
package net.minecraft.util.datafix;

public enum DataFixTypes {
	SAVED_DATA_COMMAND_STORAGE
}
