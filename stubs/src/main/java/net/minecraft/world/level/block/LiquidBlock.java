/** Stand-in for Minecraft's LiquidBlock: a replaceable, no-collision block whose fluid state is its fluid's source. */
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class LiquidBlock extends Block {
	/**
	 * This codec always makes a water block whatever fluid the block holds; Minecraft's
	 * LiquidBlock codec keeps the fluid.
	 */
	public static final MapCodec<LiquidBlock> CODEC = simpleCodec(properties -> new LiquidBlock(Fluids.WATER, properties));

	protected final FlowingFluid fluid;

	public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
		super(properties.noCollision().replaceable());
		this.fluid = fluid;
	}

	@Override
	protected MapCodec<? extends LiquidBlock> codec() {
		return CODEC;
	}

	@Override
	protected FluidState getFluidState(BlockState state) {
		return fluid.defaultFluidState();
	}
}
