/** Stand-in for Minecraft's BottleItem: used while looking at water within reach, one glass bottle is filled into a water bottle (a potion). */
package net.minecraft.world.item;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BottleItem extends Item {
	public BottleItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (!(player.pick(5.0, 1.0F, true) instanceof BlockHitResult hit && level.getFluidState(hit.getBlockPos()).is(FluidTags.WATER))) {
			return InteractionResult.PASS;
		}
		ItemStack bottles = player.getItemInHand(hand);
		bottles.shrink(1);
		ItemStack water = new ItemStack(Items.POTION);
		if (bottles.isEmpty()) {
			player.setItemInHand(hand, water);
		} else if (!player.addItem(water)) {
			player.drop(water, false);
		}
		return InteractionResult.SUCCESS;
	}
}
