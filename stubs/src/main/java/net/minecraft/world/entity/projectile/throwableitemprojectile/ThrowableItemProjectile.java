/** Stand-in for Minecraft's ThrowableItemProjectile: a throwable that carries the item stack it shows, defaulting to its default item. */
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile implements ItemSupplier {
	/**
	 * Kept in a plain field, not saved with the entity; Minecraft syncs it to clients and saves it
	 * as Item.
	 */
	private ItemStack item;

	public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
		super(type, level);
	}

	public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, double x, double y, double z, Level level, ItemStack stack) {
		super(type, x, y, z, level);
		this.setItem(stack);
	}

	public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
		super(type, owner, level);
		this.setItem(stack);
	}

	protected abstract Item getDefaultItem();

	public void setItem(ItemStack stack) {
		this.item = stack.copyWithCount(1);
	}

	@Override
	public ItemStack getItem() {
		return this.item != null ? this.item : new ItemStack(this.getDefaultItem());
	}
}
