package dev.valsalin.item;

import dev.valsalin.advancement.ShinobiAdvancements;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.genin.GeninTeamSystem;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.network.OpenShinobiMenuPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Rebirth: use wipes the shinobi journey and sends the player back to the path menu, as on a
 * first join. The item is a one-time token and is spent.
 */
public final class RestartItem extends Item {
	public RestartItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (player instanceof ServerPlayer serverPlayer) {
			// A leader's team is disbanded first, while the roster still names the members to
			// release. Then the data goes, so the chakra reset and the sync below already see a
			// player without a journey.
			if (GeninTeamSystem.isTeamLeader(serverPlayer)) GeninTeamSystem.disbandTeam(serverPlayer);
			ShinobiPlayerData.resetJourney(serverPlayer);
			ChakraSystem.resetForRebirth(serverPlayer);
			ShinobiAdvancements.revokeAll(serverPlayer);
			ModNetworking.syncPlayerData(serverPlayer);
			// Same menu the join handler sends to players without a journey.
			ServerPlayNetworking.send(serverPlayer, OpenShinobiMenuPayload.INSTANCE);
		}
		ItemStack stack = player.getItemInHand(hand);
		stack.shrink(1);
		return InteractionResult.SUCCESS;
	}
}
