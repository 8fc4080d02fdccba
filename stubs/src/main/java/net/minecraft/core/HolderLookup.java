/** Stand-in for Minecraft's HolderLookup: read access to registries; the stand-in's Provider carries nothing. */
package net.minecraft.core;

public interface HolderLookup<T> {
	interface Provider {
	}
}
