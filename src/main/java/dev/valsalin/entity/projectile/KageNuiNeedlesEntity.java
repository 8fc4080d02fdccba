/*
 * Attaches a still, gravity-free needles entity to a bound living target, moving it onto the
 * target every tick. It keeps synced size and yaw values for rendering. The target id is synced so
 * both sides can find the target. Only the server refreshes the scales, and only the server
 * removes the entity once the target is gone or dead.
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

public final class KageNuiNeedlesEntity extends ThrowableItemProjectile {
  /**
   * A value of -1 means unbound; getEntity then finds nothing, and the server discards the
   * needles.
   */
  private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.defineId(KageNuiNeedlesEntity.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Float> WIDTH_SCALE = SynchedEntityData.defineId(KageNuiNeedlesEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> HEIGHT_SCALE = SynchedEntityData.defineId(KageNuiNeedlesEntity.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> BODY_YAW = SynchedEntityData.defineId(KageNuiNeedlesEntity.class, EntityDataSerializers.FLOAT);

  public KageNuiNeedlesEntity(EntityType<? extends KageNuiNeedlesEntity> type, Level level) {
    super(type, level);
    this.setNoGravity(true);
  }

  public KageNuiNeedlesEntity(LivingEntity owner, LivingEntity target, Level level) {
    // Binding and placing here means the synced data and position are valid before the first tick.
    super(ModEntityTypes.KAGE_NUI_NEEDLES, owner, level, new ItemStack(Items.SNOWBALL));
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
   * Irrelevant in practice, because the velocity is reset to zero on every tick.
   */
  protected float getAirDrag() {
    return 1.0F;
  }

  public void setBoundTarget(LivingEntity target) {
    this.entityData.set(TARGET_ID, target.getId());
    this.updateBodyData(target);
  }

  public float getNeedleWidthScale() {
    return this.entityData.get(WIDTH_SCALE);
  }

  public float getNeedleHeightScale() {
    return this.entityData.get(HEIGHT_SCALE);
  }

  public float getNeedleBodyYaw() {
    return this.entityData.get(BODY_YAW);
  }

  @Override
  public void tick() {
    // baseTick skips the projectile movement and collision step, so the needles never strike
    // anything by themselves.
    this.baseTick();
    this.setNoGravity(true);
    this.setDeltaMovement(Vec3.ZERO);

    Entity raw = this.level().getEntity(this.entityData.get(TARGET_ID));
    if (raw instanceof LivingEntity target && target.isAlive()) {
      // Only the server updates the synced values; the client reads what the server sent.
      if (!this.level().isClientSide()) {
        this.updateBodyData(target);
      }
      // Runs on both sides so the needles track the target without lag on the client.
      this.moveToTarget(target);
    } else if (!this.level().isClientSide()) {
      this.discard();
    }
  }

  private void updateBodyData(LivingEntity target) {
    // Scales are relative to 0.6 width and 1.8 height and clamped to 0.3..4; a 0.6-by-1.8 body
    // gives 1.0 and 1.0, and a width of 3.0 gives 5.0, which is cut to 4.0.
    float width = Math.max(0.3F, Math.min(4.0F, target.getBbWidth() / 0.6F));
    float height = Math.max(0.3F, Math.min(4.0F, target.getBbHeight() / 1.8F));
    this.entityData.set(WIDTH_SCALE, width);
    this.entityData.set(HEIGHT_SCALE, height);
    this.entityData.set(BODY_YAW, target.getYRot());
  }

  private void moveToTarget(LivingEntity target) {
    this.setPos(target.getX(), target.getY(), target.getZ());
    this.setYRot(target.getYRot());
    // Pitch is forced to 0 whatever the target is looking at.
    this.setXRot(0.0F);
    this.setDeltaMovement(Vec3.ZERO);
  }
}
