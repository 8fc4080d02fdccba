/*
 * Holds a motionless, gravity-free shadow entity whose only state is a synced length for
 * rendering, clamped whenever it is set.
 */
package dev.valsalin.entity.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class KagemaneShadowEntity extends ThrowableItemProjectile {
  private static final EntityDataAccessor<Float> SHADOW_LENGTH = SynchedEntityData.defineId(KagemaneShadowEntity.class, EntityDataSerializers.FLOAT);

  public KagemaneShadowEntity(EntityType<? extends KagemaneShadowEntity> type, Level level) {
    super(type, level);
    this.setNoGravity(true);
  }

  public KagemaneShadowEntity(EntityType<? extends KagemaneShadowEntity> type, LivingEntity owner, Level level) {
    super(type, owner, level, new ItemStack(Items.SNOWBALL));
    this.setNoGravity(true);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    // The length is 1.0 until setShadowLength is called.
    builder.define(SHADOW_LENGTH, 1.0F);
  }

  public void setShadowLength(float length) {
    // Out-of-range lengths are clamped, so 60 becomes 50.75 and 0 becomes 0.05.
    this.entityData.set(SHADOW_LENGTH, Mth.clamp(length, 0.05F, 50.75F));
  }

  public float getShadowLength() {
    return this.entityData.get(SHADOW_LENGTH);
  }

  @Override
  protected Item getDefaultItem() {
    return Items.SNOWBALL;
  }

  @Override
  protected double getDefaultGravity() {
    return 0.0D;
  }

  protected float getAirDrag() {
    return 1.0F;
  }

  @Override
  public void tick() {
    // Velocity is zeroed before the parent tick so it moves nothing.
    this.setDeltaMovement(0.0D, 0.0D, 0.0D);
    this.setNoGravity(true);
    super.tick();
    // Velocity is zeroed again afterwards so no motion carries into the next tick.
    this.setDeltaMovement(0.0D, 0.0D, 0.0D);
    this.setNoGravity(true);
  }
}
