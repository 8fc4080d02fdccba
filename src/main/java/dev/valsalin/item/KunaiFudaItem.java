package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KunaiFudaProjectile;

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
 * A kunai with an explosive tag: it hits in melee with the sword stats from ModItems, and use
 * throws it along the player's view and spends it. KunaiFudaProjectile explodes on impact.
 */
public final class KunaiFudaItem extends Item {
	/**
	 * Nothing states a player's throw, so these are the nukenin's kunai fuda throw: speed 1.65
	 * and inaccuracy 2.0.
	 */
	private static final float THROW_POWER = 1.65F;
	private static final float THROW_UNCERTAINTY = 2.0F;

	public KunaiFudaItem(Item.Properties properties) {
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
				(projectileLevel, shooter, projectileStack) -> new KunaiFudaProjectile(ModEntityTypes.KUNAI_FUDA_PROJECTILE, shooter, projectileLevel, projectileStack),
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
