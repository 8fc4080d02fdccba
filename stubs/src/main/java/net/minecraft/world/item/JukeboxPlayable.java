/** Stand-in for Minecraft's JukeboxPlayable item component: the key of the song a disc plays. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public record JukeboxPlayable(ResourceKey<JukeboxSong> song) {
}
