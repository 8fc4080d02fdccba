package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KunaiFudaProjectile;

import net.minecraft.world.item.Item;

/**
 * A kunai with an explosive tag: it hits in melee with the sword stats from ModItems, and use
 * throws it along the player's view and spends it. KunaiFudaProjectile explodes on impact.
 */
public final class KunaiFudaItem extends ThrownWeaponItem {
	/**
	 * Nothing states a player's throw, so these are the nukenin's kunai fuda throw: speed 1.65
	 * and inaccuracy 2.0.
	 */
	private static final float THROW_POWER = 1.65F;
	private static final float THROW_UNCERTAINTY = 2.0F;

	public KunaiFudaItem(Item.Properties properties) {
		super(
			properties,
			(projectileLevel, shooter, projectileStack) -> new KunaiFudaProjectile(ModEntityTypes.KUNAI_FUDA_PROJECTILE, shooter, projectileLevel, projectileStack),
			THROW_POWER,
			THROW_UNCERTAINTY
		);
	}
}
