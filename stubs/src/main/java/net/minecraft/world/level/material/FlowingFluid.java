/** Stand-in for Minecraft's FlowingFluid: a fluid that has sources (no flowing simulation). */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
	protected FlowingFluid(Supplier<BlockState> legacyBlock) {
		super(false, legacyBlock);
	}
}
