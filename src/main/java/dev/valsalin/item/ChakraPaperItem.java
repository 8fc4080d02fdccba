package dev.valsalin.item;

import dev.valsalin.chakra.ChakraNatureSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Youth Sensei's chakra paper. Use reveals the player's first chakra nature, names each
 * granted nature in chat with the message ChakraNatureSystem uses for later natures, and spends the
 * paper. When nothing is granted (no journey yet, or the first nature already revealed) the paper
 * is kept.
 */
public final class ChakraPaperItem extends Item {
	public ChakraPaperItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.SUCCESS;
		}
		int granted = ChakraNatureSystem.revealFirstNature(serverPlayer);
		if (granted == 0) {
			return InteractionResult.FAIL;
		}
		// Some village and clan pairs start with two natures, so each bit gets its own line.
		for (int bit = ChakraNatureSystem.FIRE; bit <= ChakraNatureSystem.LIGHTNING; bit <<= 1) {
			if ((granted & bit) != 0) {
				serverPlayer.sendSystemMessage(Component.translatable(
					"message.steve_way_of_shinobi.chakra_nature.unlocked",
					Component.translatable(ChakraNatureSystem.natureTranslationKey(bit))
				));
			}
		}
		ItemStack paper = player.getItemInHand(hand);
		paper.shrink(1);
		return InteractionResult.SUCCESS;
	}
}
