package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.SenbonProjectile;

import net.minecraft.world.item.Item;

/**
 * Throws one senbon along the player's view and spends one from the stack. What it does on impact
 * belongs to SenbonProjectile.
 */
public final class SenbonItem extends ThrownWeaponItem {
	/**
	 * Nothing states a player's throw, so these are the bandit's shuriken throw: speed 1.75 and
	 * inaccuracy 1.5.
	 */
	private static final float THROW_POWER = 1.75F;
	private static final float THROW_UNCERTAINTY = 1.5F;

	public SenbonItem(Item.Properties properties) {
		super(
			properties,
			(projectileLevel, shooter, projectileStack) -> new SenbonProjectile(ModEntityTypes.SENBON_PROJECTILE, shooter, projectileLevel, projectileStack),
			THROW_POWER,
			THROW_UNCERTAINTY
		);
	}
}
