/** Stand-in for Minecraft's PoiType: the block states that make a point of interest, its ticket count and search range. */
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
	public boolean is(BlockState state) {
		return this.matchingStates.contains(state);
	}
}
