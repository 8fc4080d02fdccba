package dev.valsalin.item;

import dev.valsalin.chakra.ChakraSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Food that restores chakra instead of hunger (its food properties give nothing). Nothing states
 * how much, so each bag gives 1 chakra point, the step ChakraSystem itself restores by per food
 * point and per passive tick. ChakraSystem.addChakra ignores players without a journey.
 */
public final class ChakraChipsItem extends Item {
	private static final int CHAKRA_PER_BAG = 1;

	public ChakraChipsItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// The default eating runs first; it spends the bag.
		ItemStack result = super.finishUsingItem(stack, level, entity);
		if (entity instanceof ServerPlayer player) {
			ChakraSystem.addChakra(player, CHAKRA_PER_BAG);
		}
		return result;
	}
}
