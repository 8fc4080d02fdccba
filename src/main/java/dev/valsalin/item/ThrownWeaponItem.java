package dev.valsalin.item;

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
 * An item whose use throws one projectile along the player's view and spends one from the stack.
 * Each subclass passes the projectile it throws and its throw power and uncertainty.
 */
abstract class ThrownWeaponItem extends Item {
	private final Projectile.ProjectileFactory<?> projectileFactory;
	private final float throwPower;
	private final float throwUncertainty;

	ThrownWeaponItem(Item.Properties properties, Projectile.ProjectileFactory<?> projectileFactory, float throwPower, float throwUncertainty) {
		super(properties);
		this.projectileFactory = projectileFactory;
		this.throwPower = throwPower;
		this.throwUncertainty = throwUncertainty;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		return throwOne(this, level, player, hand, this.projectileFactory, this.throwPower, this.throwUncertainty);
	}

	/**
	 * The throw itself, shared with KibakufudaItem, which is a BlockItem and throws only when used
	 * in the air.
	 */
	static InteractionResult throwOne(
		Item item,
		Level level,
		Player player,
		InteractionHand hand,
		Projectile.ProjectileFactory<?> projectileFactory,
		float throwPower,
		float throwUncertainty
	) {
		ItemStack stack = player.getItemInHand(hand);
		// Only the server spawns the projectile. Both sides spend the item, so the client shows
		// the smaller stack at once.
		if (level instanceof ServerLevel serverLevel) {
			Vec3 look = player.getLookAngle();
			Projectile.spawnProjectileUsingShoot(
				projectileFactory,
				serverLevel,
				new ItemStack(item),
				player,
				look.x,
				look.y,
				look.z,
				throwPower,
				throwUncertainty
			);
		}
		stack.shrink(1);
		return InteractionResult.SUCCESS;
	}
}
