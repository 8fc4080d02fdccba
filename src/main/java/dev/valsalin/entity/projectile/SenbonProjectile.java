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
 * Flying Senbon physics entity.
 *
 * While flying it follows a light ballistic arc (low gravity, slight drag). On
 * block impact it lodges in place (no gravity, no movement) — and once stuck,
 * any player walking within pick-up range of the impact point harvests it back
 * into inventory.
 */
public final class SenbonProjectile extends ThrowableItemProjectile {
  /**
   * Applied once per entity hit; the senbon is discarded afterwards, so it never deals damage
   * twice.
   */
  public static final float DAMAGE = 2.0F;

  /** Maximum time a stuck senbon lingers before despawning. */
  private static final int STUCK_DESPAWN_TICKS = 20 * 60;

  /**
   * Counts server ticks spent lodged. It is only advanced while isStuck() holds, so flight time
   * does not count toward despawn.
   */
  private int stuckTicks = 0;

  public SenbonProjectile(EntityType<? extends SenbonProjectile> type, Level level) {
    super(type, level);
  }

  public SenbonProjectile(EntityType<? extends SenbonProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
    super(type, owner, level, stack);
  }

  @Override
  protected Item getDefaultItem() {
    return ModItems.SENBON;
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
    // Stuck is derived from state rather than a flag: onHitBlock sets no-gravity and zero velocity
    // together. The squared threshold of 1e-8 means a speed below 1e-4 blocks per tick.
    return this.isNoGravity() && this.getDeltaMovement().lengthSqr() < 1.0E-8D;
  }

  @Override
  public void tick() {
    // Returning before super.tick() skips vanilla movement and collision, so a lodged senbon never
    // re-hits anything. Clients take this branch too.
    if (this.isStuck()) {
      // Lodged in a block — sit still. Tick the despawn timer and opportunistically
      // re-harvest into any nearby player's inventory.
      if (!this.level().isClientSide()) {
        stuckTicks++;
        this.tryPickupByNearbyPlayer();
        // 20 * 60 = 1200 ticks, one minute at 20 ticks per second.
        if (stuckTicks >= STUCK_DESPAWN_TICKS) {
          this.discard();
        }
      }
      return;
    }
    // Flying — let the vanilla throwable physics run.
    super.tick();
  }

  /** When lodged, allow any nearby Player to walk up and take it back into their inventory. */
  private void tryPickupByNearbyPlayer() {
    double pickupRange = 0.55D;
    // The box is widened by 0.55 blocks on every side. Spectators never collect it.
    for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(pickupRange), p -> !p.isSpectator())) {
      // A fresh one-item stack is offered to each player in turn. A player whose add fails is
      // passed over for the next one in the list.
      ItemStack recovered = new ItemStack(ModItems.SENBON);
      if (player.getInventory().add(recovered)) {
        // Sends the pick-up animation for one item before the entity is removed.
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
      // Entities consume the senbon — never lodge in mobs/players.
      this.discard();
    }
  }

  @Override
  protected void onHitBlock(BlockHitResult result) {
    // Vanilla block-hit handling runs first, and the position and velocity below overwrite
    // whatever it left.
    super.onHitBlock(result);
    // Stick into the block face: zero out velocity and disable gravity so the
    // entity sits in place — possibly retrievable later by walking up.
    Vec3 motion = this.getDeltaMovement();
    Vec3 hit = result.getLocation();
    // Pull the entity slightly back from the impact along the incoming velocity
    // so it visually embeds in the block face rather than poking inside it.
    Vec3 back = motion.lengthSqr() > 1.0E-8D ? motion.normalize().scale(0.15D) : Vec3.ZERO;
    this.setPos(hit.x - back.x, hit.y - back.y, hit.z - back.z);
    this.setDeltaMovement(Vec3.ZERO);
    // Together with the zeroed velocity, this makes isStuck() true from the next tick on.
    this.setNoGravity(true);
  }
}
