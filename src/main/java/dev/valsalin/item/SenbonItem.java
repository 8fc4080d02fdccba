package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.SenbonProjectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Throws one senbon along the player's view and spends one from the stack. What it does on impact
 * belongs to SenbonProjectile.
 */
public final class SenbonItem extends Item {
	/**
	 * Nothing states a player's throw, so these are the bandit's shuriken throw: speed 1.75 and
	 * inaccuracy 1.5.
	 */
	private static final float THROW_POWER = 1.75F;
	private static final float THROW_UNCERTAINTY = 1.5F;

	public SenbonItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Only the server spawns the projectile. Both sides spend the item, so the client shows
		// the smaller stack at once.
		if (level instanceof ServerLevel serverLevel) {
			Vec3 look = player.getLookAngle();
			Projectile.spawnProjectileUsingShoot(
				(projectileLevel, shooter, projectileStack) -> new SenbonProjectile(ModEntityTypes.SENBON_PROJECTILE, shooter, projectileLevel, projectileStack),
				serverLevel,
				new ItemStack(this),
				player,
				look.x,
				look.y,
				look.z,
				THROW_POWER,
				THROW_UNCERTAINTY
			);
		}
		stack.shrink(1);
		return InteractionResult.SUCCESS;
	}
}
