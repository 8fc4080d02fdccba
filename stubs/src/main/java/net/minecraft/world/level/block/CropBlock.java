/** Stand-in for Minecraft's CropBlock: a no-collision plant with an age 0..7 (no growth ticking yet). */
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Without a canSurvive override, a crop here survives on any block, while Minecraft's crops need
 * farmland; its shape stays a full cube at every age.
 */
public class CropBlock extends Block {
	public static final MapCodec<CropBlock> CODEC = simpleCodec(CropBlock::new);
	public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
	public static final int MAX_AGE = 7;

	public CropBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(AGE, 0));
	}

	@Override
	protected MapCodec<? extends CropBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(AGE);
	}

	public int getMaxAge() {
		return MAX_AGE;
	}

	public int getAge(BlockState state) {
		return state.getValue(AGE);
	}

	public boolean isMaxAge(BlockState state) {
		return getAge(state) >= getMaxAge();
	}
}
