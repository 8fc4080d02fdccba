/** Stand-in for Minecraft's BedBlock: one block (no head/foot halves); used at night the player lies down in it, by day the action bar says no. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BedBlock extends Block {
	public BedBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.SUCCESS;
		}
		if (level.isBrightOutside()) {
			serverPlayer.connection.send(new ClientboundSetActionBarTextPacket(Component.translatable("block.minecraft.bed.no_sleep")));
		} else if (!player.isSleeping()) {
			player.startSleeping(pos);
		}
		return InteractionResult.SUCCESS;
	}
}
