/** Stand-in for Minecraft's Unit: the single "present" value. */
package net.minecraft.util;

public enum Unit {
	INSTANCE
}
