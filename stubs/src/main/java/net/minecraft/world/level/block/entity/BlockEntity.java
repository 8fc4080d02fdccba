/** Stand-in for Minecraft's BlockEntity: a position-bound object of a block (the stand-in level keeps none). */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
	protected final BlockPos worldPosition;

	protected BlockEntity(BlockPos worldPosition) {
		this.worldPosition = worldPosition;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}
}
