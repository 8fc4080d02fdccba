package dev.valsalin.item;

import dev.valsalin.entity.genin.GeninTeamSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Used in the air, opens the team screen with the current team snapshot. Used on a player or a
 * genin, GeninTeamSystem and GeninEntity handle the interaction (invite, recruit) before this
 * method is reached. The book is not spent.
 */
public final class IchaIchaBookItem extends Item {
	public IchaIchaBookItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// Only the server player is a ServerPlayer; the client just reports success.
		if (player instanceof ServerPlayer serverPlayer) {
			GeninTeamSystem.sendBookSnapshot(serverPlayer);
		}
		return InteractionResult.SUCCESS;
	}
}
