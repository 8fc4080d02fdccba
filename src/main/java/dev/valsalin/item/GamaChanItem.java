package dev.valsalin.item;

import dev.valsalin.inventory.GamaChanMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The toad wallet. Use opens its ten-slot ryo menu over the held stack, and GamaChanContainer keeps
 * the coins in that stack's CONTAINER component. The title key follows the pants pouch's
 * "gui.steve_way_of_shinobi.pants_pouch".
 */
public final class GamaChanItem extends Item {
	public GamaChanItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack wallet = player.getItemInHand(hand);
		// The menu is built around the stack held at the moment of use, like the pants pouch.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(new SimpleMenuProvider(
				(containerId, inventory, menuPlayer) -> new GamaChanMenu(containerId, inventory, wallet),
				Component.translatable("gui.steve_way_of_shinobi.gama_chan")));
		}
		return InteractionResult.SUCCESS;
	}
}
