/*
 * Holds a stationary blade entity pointed along a given direction, with a synced variant and a
 * synced combo-embedded flag for clients. On the server it counts its own ticks and discards
 * itself after 140 unless it is flagged as embedded; the flag resets the count to zero each tick.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.entity.ModEntityTypes;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class KarasuBladeEntity extends ThrowableItemProjectile {
  private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(KarasuBladeEntity.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Boolean> COMBO_EMBEDDED = SynchedEntityData.defineId(KarasuBladeEntity.class, EntityDataSerializers.BOOLEAN);
  /**
   * A server-side tick counter; it is not synced to clients.
   */
  private int life;

  public KarasuBladeEntity(EntityType<? extends KarasuBladeEntity> type, Level level) {
    super(type, level);
    this.setNoGravity(true);
  }

  public KarasuBladeEntity(LivingEntity owner, Level level, int variant) {
    super(ModEntityTypes.KARASU_BLADE, owner, level, new ItemStack(Items.SNOWBALL));
    this.setNoGravity(true);
    // The variant is set after the parent constructor has defined the synced data it writes to.
    this.entityData.set(VARIANT, variant);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(VARIANT, 0);
    builder.define(COMBO_EMBEDDED, false);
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

  public int getVariant() {
    return this.entityData.get(VARIANT);
  }

  public void setComboEmbedded(boolean embedded) {
    this.entityData.set(COMBO_EMBEDDED, embedded);
  }

  public boolean isComboEmbedded() {
    return this.entityData.get(COMBO_EMBEDDED);
  }

  public void setFlightDirection(Vec3 direction) {
    if (direction == null || direction.lengthSqr() < 1.0E-7D) {
      return;
    }
    Vec3 dir = direction.normalize();
    double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
    // Yaw is atan2(-x, z): direction (0,0,1) gives 0 degrees and (1,0,0) gives -90. Pitch is
    // atan2(-y, horizontal) with the horizontal part kept at least 1e-6, so straight up gives
    // about -90.
    this.setYRot((float) Math.toDegrees(Math.atan2(-dir.x, dir.z)));
    this.setXRot((float) Math.toDegrees(Math.atan2(-dir.y, Math.max(1.0E-6D, horizontal))));
    // Copies the new angles into the previous-tick rotations so the client does not interpolate
    // from the old angle on the first frame.
    this.yRotO = this.getYRot();
    this.xRotO = this.getXRot();
  }

  @Override
  public void tick() {
    // Skips the projectile step, so the blade stays where it was placed and runs no hit checks.
    this.baseTick();
    this.setNoGravity(true);
    this.setDeltaMovement(Vec3.ZERO);
    if (!this.level().isClientSide()) {
      if (this.isComboEmbedded()) {
        // While the blade is embedded the count stays at 0, so the full 140 ticks start again once
        // the flag is cleared.
        this.life = 0;
      } else if (++this.life > 140) {
        this.discard();
      }
    }
  }
}
