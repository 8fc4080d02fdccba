/** Stand-in for Minecraft's FishingRodItem: used with no hook out it casts one; used again it reels the hook in. */
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
	public FishingRodItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (player.fishing != null) {
			player.fishing.retrieve();
		} else if (level instanceof ServerLevel serverLevel) {
			serverLevel.addFreshEntity(new FishingHook(player, level, 0, 0));
		}
		return InteractionResult.SUCCESS;
	}
}
