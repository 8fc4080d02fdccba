/** Stand-in for Minecraft's DamageSources: factory methods for the damage sources the mod uses. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
	public DamageSource generic() {
		return new DamageSource(DamageTypes.GENERIC);
	}

	public DamageSource fall() {
		return new DamageSource(DamageTypes.FALL);
	}

	public DamageSource mobAttack(LivingEntity mob) {
		return new DamageSource(DamageTypes.MOB_ATTACK, mob);
	}

	public DamageSource playerAttack(Player player) {
		return new DamageSource(DamageTypes.PLAYER_ATTACK, player);
	}

	public DamageSource thrown(Entity projectile, Entity owner) {
		return new DamageSource(DamageTypes.THROWN, projectile, owner);
	}

	/**
	 * Player_explosion goes only to a Player cause here; Minecraft picks it whenever both entities
	 * are non-null.
	 */
	public DamageSource explosion(Entity direct, Entity causing) {
		return new DamageSource(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
	}
}
