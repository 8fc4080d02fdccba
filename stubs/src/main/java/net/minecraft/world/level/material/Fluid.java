/** Stand-in for Minecraft's Fluid: a fluid kind with its default (source or empty) state and legacy block. */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
	private final boolean empty;
	private final Supplier<BlockState> legacyBlock;
	private final FluidState defaultState;

	protected Fluid(boolean empty, Supplier<BlockState> legacyBlock) {
		this.empty = empty;
		this.legacyBlock = legacyBlock;
		this.defaultState = new FluidState(this);
	}

	public FluidState defaultFluidState() {
		return defaultState;
	}

	public boolean isEmpty() {
		return empty;
	}

	protected BlockState createLegacyBlock() {
		return legacyBlock.get();
	}
}
