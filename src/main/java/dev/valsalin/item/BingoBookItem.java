package dev.valsalin.item;

import dev.valsalin.network.OpenBingoBookPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Opens the bingo book screen (missions, abandon) on the client. The book itself is not spent.
 */
public final class BingoBookItem extends Item {
	public BingoBookItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Only the server player is a ServerPlayer; the client just reports success.
		if (player instanceof ServerPlayer serverPlayer) {
			ServerPlayNetworking.send(serverPlayer, OpenBingoBookPayload.INSTANCE);
		}
		return InteractionResult.SUCCESS;
	}
}
