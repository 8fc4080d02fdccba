/** Stand-in for Minecraft's Snowball: a throwable snowball item that breaks on impact. */
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Snowball extends ThrowableItemProjectile {
	public Snowball(EntityType<? extends Snowball> type, Level level) {
		super(type, level);
	}

	public Snowball(Level level, LivingEntity owner, ItemStack stack) {
		super(EntityType.SNOWBALL, owner, level, stack);
	}

	@Override
	protected Item getDefaultItem() {
		return Items.SNOWBALL;
	}

	/**
	 * Unlike Minecraft, no blaze damage or break particles; the snowball only vanishes.
	 */
	@Override
	protected void onHit(HitResult result) {
		super.onHit(result);
		if (!this.level().isClientSide()) {
			this.discard();
		}
	}
}
