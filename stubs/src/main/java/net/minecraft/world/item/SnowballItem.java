/** Stand-in for Minecraft's SnowballItem: used, it throws one snowball along the player's view and spends one from the stack. */
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SnowballItem extends Item {
	public SnowballItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (level instanceof ServerLevel serverLevel) {
			Vec3 look = player.getLookAngle();
			Projectile.spawnProjectileUsingShoot(Snowball::new, serverLevel, new ItemStack(this), player, look.x, look.y, look.z, 1.5F, 1.0F);
		}
		// Shrinks even in creative mode, unlike Minecraft, where the stack is kept there.
		player.getItemInHand(hand).shrink(1);
		return InteractionResult.SUCCESS;
	}
}
