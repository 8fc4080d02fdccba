/*
 * Steers a bubble along a curved path toward a fixed point or a tracked living entity on the
 * server, and explodes it when its travel time runs out, when it hits something, or at a lifetime
 * cap. Steering only runs after configureFlightPath has been called; otherwise the bubble keeps
 * its own velocity until MAX_LIFETIME_TICKS. When a server player owns the bubble, the explosion
 * itself deals no entity damage. Instead, each nearby target's scaled damage is added to a static
 * map keyed by caster and target, so several bubbles stack into one sum. flushPendingDamage later
 * applies each sum as one hurt and empties the map.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.item.ModItems;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class HomatsuBubbleProjectile extends ThrowableItemProjectile {
  public static final float BASE_DAMAGE = 8.0F;
  public static final float TNT_POWER = 4.0F;
  /**
   * Cap for bubbles that were never given a path; configured bubbles reach travelTicks, at most
   * 650, first.
   */
  private static final int MAX_LIFETIME_TICKS = 800;
  private static final double CRUISE_SPEED = 0.28D;
  private static final double STEER_BLEND = 0.13D;
  /**
   * Radius of the sphere used to pick targets for queued damage; it is separate from TNT_POWER,
   * which sizes the explosion itself.
   */
  private static final double EXPLOSION_ENTITY_RADIUS = 8.0D;
  /**
   * Static and shared by every bubble in every level, so sums build up across bubbles until
   * flushPendingDamage clears them.
   */
  private static final Map<DamageKey, PendingDamage> PENDING_DAMAGE = new ConcurrentHashMap<>();

  private Vec3 pathStart;
  private Vec3 pathTarget;
  private int targetEntityId = -1;
  private Vec3 curveSide = Vec3.ZERO;
  private Vec3 curveUp = Vec3.ZERO;
  private double curveAmount;
  private double curvePhase;
  /**
   * Overwritten by configureFlightPath; the explode-on-arrival check only reads it once pathStart
   * and pathTarget are set.
   */
  private int travelTicks = 100;

  public HomatsuBubbleProjectile(EntityType<? extends HomatsuBubbleProjectile> type, Level level) {
    super(type, level);
    this.setNoGravity(true);
  }

  public HomatsuBubbleProjectile(EntityType<? extends HomatsuBubbleProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
    super(type, owner, level, stack);
    this.setNoGravity(true);
  }

  @Override
  protected Item getDefaultItem() {
    return ModItems.BUBBLE;
  }

  @Override
  protected double getDefaultGravity() {
    return 0.0D;
  }

  protected float getAirDrag() {
    return 0.985F;
  }

  public void configureFlightPath(Vec3 start, Vec3 target, LivingEntity trackedTarget, Vec3 sideAxis, Vec3 upAxis, double curveAmount, double curvePhase) {
    this.pathStart = start;
    this.pathTarget = target;
    this.targetEntityId = trackedTarget == null ? -1 : trackedTarget.getId();
    // A near-zero axis becomes Vec3.ZERO so normalize is never called on it, which simply drops
    // that curve component.
    this.curveSide = sideAxis.lengthSqr() < 1.0E-7D ? Vec3.ZERO : sideAxis.normalize();
    this.curveUp = upAxis.lengthSqr() < 1.0E-7D ? Vec3.ZERO : upAxis.normalize();
    this.curveAmount = curveAmount;
    this.curvePhase = curvePhase;
    double distance = Math.max(1.0D, start.distanceTo(target));
    // The flight time is the distance divided by the cruise speed, rounded up and clamped to
    // 45..650 ticks: 20 blocks gives ceil(71.4) = 72, 2 blocks gives 8 and is raised to 45, and
    // 200 blocks gives 715 and is cut to 650.
    this.travelTicks = Math.max(45, Math.min(650, (int) Math.ceil(distance / CRUISE_SPEED)));
  }

  @Override
  public void tick() {
    this.setNoGravity(true);
    if (!this.level().isClientSide() && this.pathStart != null && this.pathTarget != null) {
      Vec3 activeTarget = this.pathTarget;
      Entity tracked = this.targetEntityId < 0 ? null : this.level().getEntity(this.targetEntityId);
      if (tracked instanceof LivingEntity living && living.isAlive()) {
        // Aims at 55% of the target's height, capped at 1.35; a 1.8-tall target gives 0.99. The
        // result is stored back into pathTarget, so if the target later dies or vanishes the
        // bubble heads for its last seen point.
        activeTarget = living.position().add(0.0D, Math.min(1.35D, living.getBbHeight() * 0.55D), 0.0D);
        this.pathTarget = activeTarget;
      }

      // Progress runs 5 ticks ahead of tickCount, so the chase point sits slightly in front of the
      // bubble; for example, with travelTicks 72 and tickCount 31, t = 36/72 = 0.5, and t is
      // capped at 1.
      double t = Math.min(1.0D, (this.tickCount + 5.0D) / this.travelTicks);
      Vec3 linear = this.pathStart.lerp(activeTarget, t);
      // sin(pi*t) is 0 at both ends and 1 at the midpoint, so the sideways and vertical offsets
      // fade out at the start and at the target.
      double envelope = Math.sin(Math.PI * t);
      double sideWave = this.curveAmount * envelope;
      // Vertical wobble is 18% of the curve size and runs one full sine cycle over the flight,
      // shifted by curvePhase.
      double upWave = Math.abs(this.curveAmount) * 0.18D * envelope * Math.sin(Math.PI * 2.0D * t + this.curvePhase);
      Vec3 desiredPoint = linear.add(this.curveSide.scale(sideWave)).add(this.curveUp.scale(upWave));
      Vec3 toward = desiredPoint.subtract(this.position());
      if (toward.lengthSqr() > 1.0E-7D) {
        Vec3 desiredVelocity = toward.normalize().scale(CRUISE_SPEED);
        Vec3 currentVelocity = this.getDeltaMovement();
        // Moves 13% of the way from the current velocity to the desired one each tick, then caps
        // the speed; from rest toward (0.28, 0, 0) this gives 0.0364 on the first tick.
        Vec3 velocity = currentVelocity.add(desiredVelocity.subtract(currentVelocity).scale(STEER_BLEND));
        if (velocity.lengthSqr() > CRUISE_SPEED * CRUISE_SPEED) {
          velocity = velocity.normalize().scale(CRUISE_SPEED);
        }
        this.setDeltaMovement(velocity);
      }
    }

    // The parent tick moves the bubble and checks for hits; onHit may already have exploded and
    // removed it before the checks below.
    super.tick();
    this.setNoGravity(true);

    if (!this.level().isClientSide()) {
      // A configured bubble explodes once tickCount reaches travelTicks; the lifetime branch
      // handles only bubbles without a path.
      if (this.pathStart != null && this.pathTarget != null && this.tickCount >= this.travelTicks) {
        if (this.level() instanceof ServerLevel level) {
          this.shinobi$explode(level, this.position());
        }
      } else if (this.tickCount >= MAX_LIFETIME_TICKS) {
        if (this.level() instanceof ServerLevel level) {
          this.shinobi$explode(level, this.position());
        } else {
          this.discard();
        }
      }
    }
  }

  public int getSizeVariant() {
    // floorMod keeps the result in 0..2 even when the hash code is negative.
    return Math.floorMod(this.getUUID().hashCode(), 3);
  }

  public float getVisualScale() {
    return switch (this.getSizeVariant()) {
      case 0 -> 4.0F;
      case 1 -> 8.0F;
      default -> 16.0F;
    };
  }

  @Override
  protected boolean canHitEntity(Entity entity) {
    // Bubbles of both types pass through each other instead of setting each other off.
    if (entity instanceof HomatsuBubbleProjectile || entity instanceof KibakuhoBubbleProjectile) {
      return false;
    }
    return super.canHitEntity(entity);
  }

  @Override
  protected void onHit(HitResult hitResult) {
    super.onHit(hitResult);
    // Skips the explosion if the parent hit handling already removed the entity.
    if (this.level() instanceof ServerLevel level && !this.isRemoved()) {
      this.shinobi$explode(level, hitResult.getLocation());
    }
  }

  private void shinobi$explode(ServerLevel level, Vec3 location) {
    // Guards against a second explosion when both onHit and tick reach this method.
    if (this.isRemoved()) {
      return;
    }
    Entity maybeCaster = this.getOwner();
    ServerPlayer caster = maybeCaster instanceof ServerPlayer player ? player : null;
    if (caster != null) {
      // Damage is queued before the blast; the calculator below then returns 0 for player casters,
      // so their targets' damage comes only from the queued sum.
      queueStackingDamage(level, caster, location);
    }

    ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
      @Override
      public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        // Only living, alive entities are damaged, and never the caster; with no caster, the
        // comparison against null never excludes anything.
        return entity instanceof LivingEntity && entity != caster && entity.isAlive();
      }

      @Override
      public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
        return caster == null ? BASE_DAMAGE : 0.0F;
      }
    };

    // The caster, or else the bubble, is the explosion's source entity; it passes no damage
    // source, creates no fire, and breaks blocks like TNT.
    Runnable explosion = () -> level.explode(
        caster == null ? this : caster,
        null,
        calculator,
        location.x,
        location.y,
        location.z,
        TNT_POWER,
        false,
        Level.ExplosionInteraction.TNT
    );

    if (caster != null) {
      ShinobiAttributeSystem.runAsNinjutsuDamage(explosion);
    } else {
      explosion.run();
    }
    this.discard();
  }

  private static void queueStackingDamage(ServerLevel level, ServerPlayer caster, Vec3 location) {
    // Attribute scaling is applied once per bubble, and that value is added to each target it
    // reaches.
    float perBubbleDamage = ShinobiAttributeSystem.scaleNinjutsuDamage(caster, BASE_DAMAGE);
    double radiusSqr = EXPLOSION_ENTITY_RADIUS * EXPLOSION_ENTITY_RADIUS;
    // A cube around the blast picks the candidates; the squared-distance test then narrows them to
    // a sphere measured from each entity's position.
    AABB area = new AABB(location, location).inflate(EXPLOSION_ENTITY_RADIUS);
    for (LivingEntity target : level.getEntitiesOfClass(
        LivingEntity.class,
        area,
        entity -> entity.isAlive()
            && entity != caster
            && entity.position().distanceToSqr(location) <= radiusSqr
    )) {
      DamageKey key = new DamageKey(caster.getUUID(), target.getUUID());
      // compute updates each key atomically. The first bubble stores the caster and target
      // references, and later bubbles only add to the total, so three bubbles at 8 each give one
      // entry of 24.
      PENDING_DAMAGE.compute(key, (ignored, existing) -> {
        if (existing == null) {
          return new PendingDamage(caster, target, perBubbleDamage);
        }
        existing.damage += perBubbleDamage;
        return existing;
      });
    }
  }

  /**
   * Applies the sums from a copied list of values, then clears the whole map, so an entry skipped
   * below loses its damage rather than carrying over.
   */
  public static void flushPendingDamage() {
    if (PENDING_DAMAGE.isEmpty()) {
      return;
    }
    for (PendingDamage pending : new ArrayList<>(PENDING_DAMAGE.values())) {
      ServerPlayer caster = pending.caster;
      LivingEntity target = pending.target;
      // Skips the entry if either entity is gone or dead, or if the two are in different levels.
      if (caster == null || target == null || !caster.isAlive() || !target.isAlive() || caster.level() != target.level()) {
        continue;
      }
      if (!(target.level() instanceof ServerLevel level)) {
        continue;
      }
      ShinobiAttributeSystem.runAsNinjutsuDamage(() ->
          target.hurtServer(level, caster.damageSources().playerAttack(caster), pending.damage)
      );
    }
    PENDING_DAMAGE.clear();
  }

  /**
   * A record, so two keys built from the same UUIDs are equal and land on the same map entry.
   */
  private record DamageKey(UUID casterId, UUID targetId) {
  }

  /**
   * Caster and target are fixed when the entry is created; only damage changes afterwards.
   */
  private static final class PendingDamage {
    private final ServerPlayer caster;
    private final LivingEntity target;
    private float damage;

    private PendingDamage(ServerPlayer caster, LivingEntity target, float damage) {
      this.caster = caster;
      this.target = target;
      this.damage = damage;
    }
  }
}
