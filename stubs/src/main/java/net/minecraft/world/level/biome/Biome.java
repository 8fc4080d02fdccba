/** Stand-in for Minecraft's Biome: an opaque biome value (no climate, features or spawns). */
package net.minecraft.world.level.biome;

public class Biome {
}
