/*
 * Thrown shuriken that damages and is used up when it hits an entity, or lodges at a block face
 * and waits there to be collected. onHitBlock zeroes the motion and turns gravity off, which is
 * exactly what isStuck tests, so from the next tick on, tick skips vanilla flight and instead
 * advances the despawn timer and looks for a player to hand it to. Stuck handling, damage and
 * pickup all run on the server only.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Flying throwing star. Physics-wise behaves like
 * {@link SenbonProjectile}: light ballistic flight, lodges on impact, and any
 * nearby player walking near a stuck shuriken re-harvests it into their
 * inventory.
 */
public final class ShurikenProjectile extends ThrowableItemProjectile {
  public static final float DAMAGE = 2.0F;

  /**
   * 20 * 60 = 1200 ticks spent stuck before the shuriken is removed.
   */
  private static final int STUCK_DESPAWN_TICKS = 20 * 60;

  private int stuckTicks = 0;

  public ShurikenProjectile(EntityType<? extends ShurikenProjectile> type, Level level) {
    super(type, level);
  }

  public ShurikenProjectile(EntityType<? extends ShurikenProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
    super(type, owner, level, stack);
  }

  @Override
  protected Item getDefaultItem() {
    return ModItems.SHURIKEN;
  }

  @Override
  protected double getDefaultGravity() {
    return 0.05D;
  }

  @Override
  protected float getAirDrag() {
    return 0.99F;
  }

  private boolean isStuck() {
    // Both conditions are needed: a flying shuriken keeps gravity on, so one that is briefly slow
    // in mid-flight is not taken as lodged.
    return this.isNoGravity() && this.getDeltaMovement().lengthSqr() < 1.0E-8D;
  }

  @Override
  public void tick() {
    if (this.isStuck()) {
      if (!this.level().isClientSide()) {
        stuckTicks++;
        this.tryPickupByNearbyPlayer();
        if (stuckTicks >= STUCK_DESPAWN_TICKS) {
          this.discard();
        }
      }
      return;
    }
    super.tick();
  }

  private void tryPickupByNearbyPlayer() {
    // The entity's own box is grown by 0.7 on every side, and spectators are filtered out.
    double pickupRange = 0.7D;
    for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(pickupRange), p -> !p.isSpectator())) {
      ItemStack recovered = new ItemStack(ModItems.SHURIKEN);
      // A full inventory rejects the stack and the loop moves on to the next player; if nobody
      // accepts it, the shuriken stays lodged.
      if (player.getInventory().add(recovered)) {
        player.take(this, 1);
        this.discard();
        return;
      }
    }
  }

  @Override
  protected void onHitEntity(EntityHitResult result) {
    if (this.level() instanceof ServerLevel serverLevel) {
      result.getEntity().hurtServer(serverLevel, this.damageSources().thrown(this, this.getOwner()), DAMAGE);
      // Shuriken consume on impact — never lodge in mobs/players.
      this.discard();
    }
  }

  @Override
  protected void onHitBlock(BlockHitResult result) {
    super.onHitBlock(result);
    Vec3 motion = this.getDeltaMovement();
    Vec3 hit = result.getLocation();
    // Example: motion (0, 0, 1.5) gives back = (0, 0, 0.08), so it settles 0.08 short of the
    // impact along its path; near-zero motion leaves it exactly at the hit point.
    Vec3 back = motion.lengthSqr() > 1.0E-8D ? motion.normalize().scale(0.08D) : Vec3.ZERO;
    this.setPos(hit.x - back.x, hit.y - back.y, hit.z - back.z);
    this.setDeltaMovement(Vec3.ZERO);
    this.setNoGravity(true);
  }
}
