package dev.valsalin.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The bubble blowing tube, a melee weapon with the kunai's stats. Holding use keeps it in use,
 * which is what the Homatsu and Kibakuho techniques count (isUsingItem ticks) and what
 * ItemInHandRendererMixin draws as the drawn-back pose. Use never finishes on its own.
 */
public final class BubbleStickItem extends Item {
	/**
	 * 72000 ticks is an hour, longer than anyone holds the key, so only releasing it or
	 * stopUsingItem ends the use.
	 */
	private static final int USE_DURATION_TICKS = 72000;

	public BubbleStickItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		player.startUsingItem(hand);
		return InteractionResult.CONSUME;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return USE_DURATION_TICKS;
	}
}
