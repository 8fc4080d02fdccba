/*
 * Keeps a motionless overlay entity on a bound living target every tick and stores synced width,
 * height and yaw values that a renderer can read. The target is stored as a synced entity id, so
 * clients can resolve it too. The server refreshes the sizes each tick and discards the overlay
 * once the target is missing or dead. Sizes are ratios to a 0.6-by-1.8 body.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.entity.ModEntityTypes;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class KageKubishibariWrapEntity extends ThrowableItemProjectile {
  /**
   * Defaults to -1, which getEntity does not resolve, so an overlay that was never bound removes
   * itself on the server's first tick.
   */
  private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.defineId(KageKubishibariWrapEntity.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Float> WIDTH_SCALE = SynchedEntityData.defineId(KageKubishibariWrapEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> HEIGHT_SCALE = SynchedEntityData.defineId(KageKubishibariWrapEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> BODY_YAW = SynchedEntityData.defineId(KageKubishibariWrapEntity.class, EntityDataSerializers.FLOAT);

  public KageKubishibariWrapEntity(EntityType<? extends KageKubishibariWrapEntity> type, Level level) {
    super(type, level);
    this.setNoGravity(true);
  }

  public KageKubishibariWrapEntity(LivingEntity owner, LivingEntity target, Level level) {
    // Binds to the target and snaps onto it immediately, so the entity is already in place before
    // its first tick.
    super(ModEntityTypes.KAGE_KUBISHIBARI_WRAP, owner, level, new ItemStack(Items.SNOWBALL));
    this.setNoGravity(true);
    this.setBoundTarget(target);
    this.moveToTarget(target);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(TARGET_ID, -1);
    builder.define(WIDTH_SCALE, 1.0F);
    builder.define(HEIGHT_SCALE, 1.0F);
    builder.define(BODY_YAW, 0.0F);
  }

  @Override
  protected Item getDefaultItem() {
    return Items.SNOWBALL;
  }

  @Override
  protected double getDefaultGravity() {
    return 0.0D;
  }

  /**
   * Drag has no effect, because tick zeroes the velocity every time.
   */
  protected float getAirDrag() {
    return 1.0F;
  }

  public void setBoundTarget(LivingEntity target) {
    this.entityData.set(TARGET_ID, target.getId());
    this.updateBodyData(target);
  }

  public float getWrapWidthScale() {
    return this.entityData.get(WIDTH_SCALE);
  }

  public float getWrapHeightScale() {
    return this.entityData.get(HEIGHT_SCALE);
  }

  public float getWrapBodyYaw() {
    return this.entityData.get(BODY_YAW);
  }

  @Override
  public void tick() {
    // Calls only baseTick and not the projectile tick, so the overlay never moves by its own
    // velocity and runs no hit checks.
    this.baseTick();
    this.setNoGravity(true);
    this.setDeltaMovement(Vec3.ZERO);

    Entity raw = this.level().getEntity(this.entityData.get(TARGET_ID));
    if (raw instanceof LivingEntity target && target.isAlive()) {
      if (!this.level().isClientSide()) {
        // Only the server writes the synced values; clients receive them.
        this.updateBodyData(target);
      }
      // Both sides copy the target's position, so the client does not have to wait for the server
      // before the overlay follows.
      this.moveToTarget(target);
    } else if (!this.level().isClientSide()) {
      this.discard();
    }
  }

  private void updateBodyData(LivingEntity target) {
    // Each size is the target's box divided by 0.6 wide or 1.8 tall, clamped to 0.3..4; a
    // 1.4-wide, 0.9-tall target gives 2.33 and 0.5.
    float width = Math.max(0.3F, Math.min(4.0F, target.getBbWidth() / 0.6F));
    float height = Math.max(0.3F, Math.min(4.0F, target.getBbHeight() / 1.8F));
    this.entityData.set(WIDTH_SCALE, width);
    this.entityData.set(HEIGHT_SCALE, height);
    this.entityData.set(BODY_YAW, target.getYRot());
  }

  private void moveToTarget(LivingEntity target) {
    this.setPos(target.getX(), target.getY(), target.getZ());
    this.setYRot(target.getYRot());
    // Keeps the target's yaw but always levels the pitch.
    this.setXRot(0.0F);
    this.setDeltaMovement(Vec3.ZERO);
  }
}
