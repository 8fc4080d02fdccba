/** Stand-in for Minecraft's fire blocks: no collision, replaceable, and they survive only on a block with a collision shape. */
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FireBlock extends Block {
	public static final MapCodec<FireBlock> CODEC = simpleCodec(FireBlock::new);

	public FireBlock(BlockBehaviour.Properties properties) {
		super(properties.noCollision().replaceable());
	}

	@Override
	protected MapCodec<? extends FireBlock> codec() {
		return CODEC;
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos below = pos.below();
		return !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
	}
}
