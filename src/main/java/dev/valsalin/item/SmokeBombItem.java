package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.SmokeBombProjectile;

import net.minecraft.world.item.Item;

/**
 * Throws one smoke bomb along the player's view and spends one from the stack. SmokeBombProjectile
 * bursts into the smoke cloud on its first hit.
 */
public final class SmokeBombItem extends ThrownWeaponItem {
	/**
	 * Nothing states a player's throw, so these are the bandit's shuriken throw: speed 1.75 and
	 * inaccuracy 1.5.
	 */
	private static final float THROW_POWER = 1.75F;
	private static final float THROW_UNCERTAINTY = 1.5F;

	public SmokeBombItem(Item.Properties properties) {
		super(
			properties,
			(projectileLevel, shooter, projectileStack) -> new SmokeBombProjectile(ModEntityTypes.SMOKE_BOMB_PROJECTILE, shooter, projectileLevel, projectileStack),
			THROW_POWER,
			THROW_UNCERTAINTY
		);
	}
}
