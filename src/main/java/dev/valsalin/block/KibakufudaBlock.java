/*
 * A trap block that lies flat against the block it was placed on, as a thin 4x8 pixel plate. It
 * has no collision, but its plate is the region for entity-inside checks. A living entity touching
 * the plate makes entityInside remove the block on the server and set off a TNT-style explosion
 * whose entity damage is fixed.
 */
package dev.valsalin.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class KibakufudaBlock extends Block {
	public static final MapCodec<KibakufudaBlock> CODEC = simpleCodec(KibakufudaBlock::new);
	public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

	/**
	 * Only entity damage is overridden, so every entity caught in the blast takes a flat 10 damage
	 * whatever its exposure; all other explosion rules keep the calculator's defaults.
	 */
	private static final ExplosionDamageCalculator TRAP_DAMAGE_CALCULATOR = new ExplosionDamageCalculator() {
		@Override
		public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
			return 10.0F;
		}
	};

	/**
	 * Boxes use pixel units 0 to 16, and each is a 4x8x1 plate flush with the named side; for
	 * example, DOWN spans y 0 to 1 on the floor.
	 */
	private static final VoxelShape DOWN_SHAPE = Block.box(6.0D, 0.0D, 4.0D, 10.0D, 1.0D, 12.0D);
	private static final VoxelShape UP_SHAPE = Block.box(6.0D, 15.0D, 4.0D, 10.0D, 16.0D, 12.0D);
	private static final VoxelShape NORTH_SHAPE = Block.box(6.0D, 4.0D, 0.0D, 10.0D, 12.0D, 1.0D);
	private static final VoxelShape SOUTH_SHAPE = Block.box(6.0D, 4.0D, 15.0D, 10.0D, 12.0D, 16.0D);
	private static final VoxelShape WEST_SHAPE = Block.box(0.0D, 4.0D, 6.0D, 1.0D, 12.0D, 10.0D);
	private static final VoxelShape EAST_SHAPE = Block.box(15.0D, 4.0D, 6.0D, 16.0D, 12.0D, 10.0D);

	public KibakufudaBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// DOWN is the facing used when no placement context sets one.
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN));
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Facing points toward the supporting block: clicking the top of a block gives clicked
		// face UP, so FACING becomes DOWN and the plate sits on the floor.
		return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	private static VoxelShape shapeFor(BlockState state) {
		// The switch covers all six Direction values, so no default branch is needed.
		return switch (state.getValue(FACING)) {
			case DOWN -> DOWN_SHAPE;
			case UP -> UP_SHAPE;
			case NORTH -> NORTH_SHAPE;
			case SOUTH -> SOUTH_SHAPE;
			case WEST -> WEST_SHAPE;
			case EAST -> EAST_SHAPE;
		};
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return shapeFor(state);
	}

	@Override
	protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// With empty collision, entities move into the block space instead of being stopped by the
		// plate, which lets entityInside run.
		return Shapes.empty();
	}

	@Override
	protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
		// Inside checks use the thin plate rather than the full cube, so an entity has to reach
		// the plate itself to trigger it.
		return shapeFor(state);
	}

	@Override
	protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
		// Only living, non-spectator entities trigger the trap, and only on the server.
		if (entity instanceof LivingEntity && !entity.isSpectator() && !level.isClientSide()) {
			// The block is removed first, so it is already air when the explosion runs and cannot
			// fire a second time.
			level.removeBlock(pos, false);
			// The blast is centred in the block with strength 4, starts no fire, breaks blocks
			// like TNT and has no source entity.
			level.explode(null, null, TRAP_DAMAGE_CALCULATOR, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 4.0F,
					false, Level.ExplosionInteraction.TNT);
		}
	}
}
