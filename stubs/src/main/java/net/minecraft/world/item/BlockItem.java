/** Stand-in for Minecraft's BlockItem: an item that stands for a block (Block.asItem finds it) and places it on use on a block face. */
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
	private static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() {
		return block;
	}

	/** Right-click on a block: the block's placement state goes next to the clicked face if that space is free, and one item is spent. */
	@Override
	public InteractionResult useOn(UseOnContext context) {
		BlockPlaceContext place = new BlockPlaceContext(context);
		BlockPos pos = place.getClickedPos();
		Level level = context.getLevel();
		BlockState there = level.getBlockState(pos);
		BlockState state = block.getStateForPlacement(place);
		if (!there.isAir() && !there.canBeReplaced() || state == null) {
			return InteractionResult.FAIL;
		}
		if (!level.isClientSide()) {
			level.setBlock(pos, state, 3);
		}
		context.getItemInHand().shrink(1);
		return InteractionResult.SUCCESS;
	}

	/** The item made for the block, or Items.AIR when none was. */
	public static Item byBlock(Block block) {
		return BY_BLOCK.getOrDefault(block, Items.AIR);
	}
}
