/** Stand-in for Minecraft's JukeboxSong: only used as a registry key type by the mod (songs are data). */
package net.minecraft.world.item;

public class JukeboxSong {
}
