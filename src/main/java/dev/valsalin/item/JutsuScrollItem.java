package dev.valsalin.item;

import dev.valsalin.technique.JutsuScrollSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Opens the jutsu scroll study screen. JutsuScrollSystem does nothing before the journey has
 * started, and its receivers only act while a scroll is in the inventory, so the scroll is not
 * spent.
 */
public final class JutsuScrollItem extends Item {
	public JutsuScrollItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Only the server player is a ServerPlayer; the client just reports success.
		if (player instanceof ServerPlayer serverPlayer) {
			JutsuScrollSystem.open(serverPlayer);
		}
		return InteractionResult.SUCCESS;
	}
}
