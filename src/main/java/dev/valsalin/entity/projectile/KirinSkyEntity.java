/*
 * A motionless, gravity-free projectile entity that GeckoLib can animate and that lasts only as
 * long as its owner. Each tick it runs just the base entity tick and clears its velocity. On the
 * server it discards itself once its owner is missing, is not a living entity, or has died.
 */
package dev.valsalin.entity.projectile;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import dev.valsalin.entity.ModEntityTypes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class KirinSkyEntity extends ThrowableItemProjectile implements GeoEntity {
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	public KirinSkyEntity(final EntityType<? extends KirinSkyEntity> type, final Level level) {
		super(type, level);
		setNoGravity(true);
	}

	public KirinSkyEntity(final LivingEntity owner, final Level level) {
		// Uses a stick stack as the item the projectile carries.
		super(ModEntityTypes.KIRIN_SKY, owner, level, new ItemStack(Items.STICK));
		setNoGravity(true);
	}

	@Override
	protected Item getDefaultItem() {
		return Items.STICK;
	}

	@Override
	protected double getDefaultGravity() {
		return 0.0D;
	}

	@Override
	protected float getAirDrag() {
		return 1.0F;
	}

	@Override
	public void tick() {
		// Calling baseTick instead of super.tick skips projectile movement and hit detection, so
		// the entity stays in place and never hits anything.
		baseTick();
		setNoGravity(true);
		setDeltaMovement(Vec3.ZERO);

		if (!level().isClientSide()) {
			final Entity owner = getOwner();
			if (!(owner instanceof final LivingEntity living) || !living.isAlive()) {
				discard();
			}
		}
	}

	@Override
	public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.geoCache;
	}
}
