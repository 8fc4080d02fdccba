/*
 * Water-dragon technique that the server moves by hand instead of through vanilla projectile
 * physics. For CHARGE_TICKS ticks it is pinned behind and above its owner every tick, raining
 * particles. It then locks in the owner's look direction and flies straight at FLIGHT_SPEED per
 * tick. Each step is sampled in short segments for solid blocks or nearby living entities, and
 * fire techniques along the path are vaporized. On contact, or after AIM_RANGE blocks, it explodes
 * with area damage and knockback and removes itself. The client only counts age, which drives the
 * launch animation.
 */
package dev.valsalin.entity.projectile;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.technique.ElementalInteractionEffects;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SuitonWaterDragonEntity extends ThrowableItemProjectile implements GeoEntity {
  /**
   * 60 ticks of charging; at 1.25 blocks per tick the 50-block flight then takes 40 ticks.
   */
  public static final int CHARGE_TICKS = 60;
  public static final double AIM_RANGE = 50.0D;
  private static final double FLIGHT_SPEED = 1.25D;
  public static final float BASE_DAMAGE = 18.0F;
  /**
   * Measured from the blast centre to the nearest point of each target's bounding box, not to its
   * feet.
   */
  private static final double EXPLOSION_RADIUS = 5.4D;
  private static final double CONTACT_RADIUS = 2.15D;
  /**
   * 1.25 / 0.25 gives 5 contact samples per full flight step, so thin obstacles are not skipped
   * over.
   */
  private static final double TRACE_STEP = 0.25D;
  private static final double FOLLOW_DISTANCE = 2.35D;
  private static final double FOLLOW_HEIGHT = 1.65D;
  // Reach of the water rain around the dragon, relative to its facing.
  private static final double DRAGON_RAIN_SIDE_REACH = 6.15D;
  private static final double DRAGON_RAIN_BACK_REACH = 6.20D;
  private static final double DRAGON_RAIN_FORWARD_REACH = 8.50D;
  private static final double DRAGON_RAIN_BOTTOM_REACH = 5.40D;
  private static final double DRAGON_RAIN_TOP_REACH = 18.70D;
  private static final RawAnimation LAUNCH_ANIMATION = RawAnimation.begin().thenPlay("animation");

  private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
  /**
   * Incremented on both sides; the client-side count is what the animation controller reads.
   */
  private int ageTicks;
  private boolean launched;
  private Vec3 launchOrigin = Vec3.ZERO;
  private Vec3 launchTarget = Vec3.ZERO;
  private Vec3 launchVelocity = Vec3.ZERO;
  private int launchAge;
  /**
   * Sum of step lengths actually flown; it is compared to AIM_RANGE to end the flight.
   */
  private double launchDistance;

  public SuitonWaterDragonEntity(EntityType<? extends SuitonWaterDragonEntity> type, Level level) {
    super(type, level);
    this.setNoGravity(true);
  }

  /**
   * The server-side spawn path places the dragon in its formation spot right away, so it does not
   * show up at the owner's position for a tick.
   */
  public SuitonWaterDragonEntity(ServerPlayer owner, ServerLevel level) {
    super(ModEntityTypes.SUITON_WATER_DRAGON, owner, level, new net.minecraft.world.item.ItemStack(Items.WATER_BUCKET));
    this.setNoGravity(true);
    Vec3 facing = horizontalFacing(owner);
    Vec3 formation = formationPosition(owner, facing);
    this.setPos(formation.x, formation.y, formation.z);
    this.updateHorizontalRotation(facing);
  }

  @Override
  protected Item getDefaultItem() {
    return Items.WATER_BUCKET;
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
    // baseTick is used instead of super.tick, so vanilla throwable movement and collision never
    // run; position is set only by the code below.
    this.baseTick();
    ageTicks++;
    this.setNoGravity(true);

    if (this.level().isClientSide()) {
      return;
    }

    if (!(this.level() instanceof ServerLevel level)) {
      this.discard();
      return;
    }

    Entity rawOwner = this.getOwner();
    // Losing the owner or its death ends the technique silently, with no explosion.
    if (!(rawOwner instanceof ServerPlayer owner) || !owner.isAlive()) {
      this.discard();
      return;
    }

    if (!launched) {
      Vec3 facing = horizontalFacing(owner);
      Vec3 preparedPosition = formationPosition(owner, facing);
      // The dragon is re-placed every charging tick, so it follows the owner's movement and
      // turning until launch.
      this.setPos(preparedPosition.x, preparedPosition.y, preparedPosition.z);
      this.updateHorizontalRotation(facing);
      spawnFormationWater(level, this.position(), facing);
      if (ageTicks >= CHARGE_TICKS) {
        beginLaunch(owner, level);
      }
      return;
    }

    spawnFlightWater(level, this.position(), launchVelocity);
    double remaining = AIM_RANGE - launchDistance;
    // Guard for a flight that is already complete; the normal end is the check after moving.
    if (remaining <= 0.00001D) {
      explode(level, owner, this.position());
      return;
    }

    double stepLength = Math.min(FLIGHT_SPEED, remaining);
    Vec3 direction = launchVelocity.normalize();
    Vec3 from = this.position();
    Vec3 to = from.add(direction.scale(stepLength));
    // Example: 0.6 blocks left gives stepLength 0.6 and ceil(2.4) = 3 samples, at 0.2, 0.4 and 0.6
    // along the step.
    int samples = Math.max(1, (int) Math.ceil(stepLength / TRACE_STEP));

    for (int i = 1; i <= samples; i++) {
      Vec3 sample = from.lerp(to, i / (double) samples);
      ElementalInteractionEffects.vaporizeFireTechnique(level, sample, 2.7D);
      // On contact it explodes at that sample point, so it never moves past the obstacle.
      if (findSolidContact(level, sample) || findLivingContact(level, owner, sample)) {
        explode(level, owner, sample);
        return;
      }
    }

    this.setPos(to.x, to.y, to.z);
    launchDistance += stepLength;
    this.updateRotation(direction);
    launchAge++;
    if (launchDistance + 0.00001D >= AIM_RANGE) {
      explode(level, owner, this.position());
    }
  }

  private void beginLaunch(ServerPlayer owner, ServerLevel level) {
    launched = true;
    launchAge = 0;
    launchDistance = 0.0D;
    // The full look vector, pitch included, so the flight can climb or dive; the direction stays
    // fixed from here on.
    Vec3 look = normalizedLook(owner);
    launchOrigin = this.position();
    launchTarget = launchOrigin.add(look.scale(AIM_RANGE));
    launchVelocity = look.scale(FLIGHT_SPEED);
    this.setDeltaMovement(launchVelocity);
    this.updateRotation(launchVelocity);
    level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 2.15F, 0.72F);
  }

  private void explode(ServerLevel level, ServerPlayer owner, Vec3 center) {
    level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 3.2F, 0.78F);
    level.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 2, 1.55D, 1.1D, 1.55D, 0.0D);
    level.sendParticles(net.minecraft.core.particles.ParticleTypes.POOF, center.x, center.y, center.z, 95, 3.9D, 2.8D, 3.9D, 0.18D);
    level.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH, center.x, center.y + 0.45D, center.z, 180, 4.5D, 3.2D, 4.5D, 0.34D);
    level.sendParticles(ModParticles.SUITON_STREAM_5, center.x, center.y + 0.4D, center.z, 72, 4.15D, 2.65D, 4.15D, 0.13D);

    AABB area = new AABB(center, center).inflate(EXPLOSION_RADIUS);
    // The box query returns a cube; the distance check below trims it down to the true radius.
    List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
        entity -> entity != owner && entity.isAlive() && !entity.isSpectator());
    double radiusSqr = EXPLOSION_RADIUS * EXPLOSION_RADIUS;
    for (LivingEntity target : targets) {
      if (distanceToAabbSqr(center, target.getBoundingBox()) > radiusSqr) {
        continue;
      }
      ShinobiAttributeSystem.hurtAsNinjutsu(owner, target, BASE_DAMAGE);
      Vec3 targetCenter = target.getBoundingBox().getCenter();
      Vec3 away = targetCenter.subtract(center);
      if (away.lengthSqr() > 0.0000001D) {
        // Example: a target whose centre is 3 blocks due east gets (1.15, 0.38, 0): a
        // fixed-strength shove with a small lift, whatever its distance.
        Vec3 knockback = away.normalize().scale(1.15D).add(0.0D, 0.38D, 0.0D);
        target.push(knockback.x, knockback.y, knockback.z);
        // Flags the target so its changed velocity is sent to clients.
        target.hurtMarked = true;
      }
    }
    this.discard();
  }

  private static double distanceToAabbSqr(Vec3 point, AABB box) {
    // Clamping the point into the box finds the box's nearest point; a point inside gives 0. For
    // point x = 0 and box x 2 to 3, x clamps to 2 and adds 4 to the squared distance.
    double x = Math.max(box.minX, Math.min(point.x, box.maxX));
    double y = Math.max(box.minY, Math.min(point.y, box.maxY));
    double z = Math.max(box.minZ, Math.min(point.z, box.maxZ));
    return point.distanceToSqr(x, y, z);
  }

  private static boolean findSolidContact(ServerLevel level, Vec3 sample) {
    BlockPos pos = BlockPos.containing(sample.x, sample.y, sample.z);
    BlockState state = level.getBlockState(pos);
    // Only the block holding the sample counts, and blocks without a collision shape, such as
    // fluids or plants, let the dragon pass.
    return !state.isAir() && !state.getCollisionShape(level, pos).isEmpty();
  }

  private static boolean findLivingContact(ServerLevel level, ServerPlayer owner, Vec3 sample) {
    AABB area = new AABB(sample, sample).inflate(CONTACT_RADIUS);
    List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
        entity -> entity != owner && entity.isAlive() && !entity.isSpectator());
    return !targets.isEmpty();
  }

  private static Vec3 formationPosition(ServerPlayer owner, Vec3 look) {
    Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
    if (horizontal.lengthSqr() < 0.0000001D) {
      horizontal = new Vec3(0.0D, 0.0D, 1.0D);
    } else {
      horizontal = horizontal.normalize();
    }
    // Example: owner at (0, 64, 0) facing +Z gives (0, 65.65, -2.35), 2.35 behind and 1.65 above
    // the feet.
    return owner.position().subtract(horizontal.scale(FOLLOW_DISTANCE)).add(0.0D, FOLLOW_HEIGHT, 0.0D);
  }

  private static Vec3 horizontalFacing(ServerPlayer player) {
    double yaw = Math.toRadians(player.getYRot());
    // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0), following the game's yaw convention.
    return new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
  }

  private static Vec3 normalizedLook(ServerPlayer player) {
    Vec3 look = player.getLookAngle();
    return look.lengthSqr() < 0.0000001D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();
  }

  private void updateHorizontalRotation(Vec3 direction) {
    if (direction.lengthSqr() < 0.0000001D) {
      return;
    }
    Vec3 normalized = new Vec3(direction.x, 0.0D, direction.z).normalize();
    // atan2(-x, z) inverts horizontalFacing, so passing its result back gives the same yaw.
    this.setYRot((float) Math.toDegrees(Math.atan2(-normalized.x, normalized.z)));
    this.setXRot(0.0F);
  }

  private void updateRotation(Vec3 direction) {
    if (direction.lengthSqr() < 0.0000001D) {
      return;
    }
    Vec3 normalized = direction.normalize();
    double horizontal = Math.sqrt(normalized.x * normalized.x + normalized.z * normalized.z);
    this.setYRot((float) Math.toDegrees(Math.atan2(-normalized.x, normalized.z)));
    // Negative pitch means nose up: straight up, (0, 1, 0), gives atan2(-1, 0) = -90 degrees.
    this.setXRot((float) Math.toDegrees(Math.atan2(-normalized.y, horizontal)));
  }

  private static void spawnFormationWater(ServerLevel level, Vec3 center, Vec3 facing) {
    spawnDragonRain(level, center, facing, true);
  }

  private static void spawnFlightWater(ServerLevel level, Vec3 center, Vec3 velocity) {
    spawnDragonRain(level, center, velocity, false);
  }

  private static void spawnDragonRain(ServerLevel level, Vec3 center, Vec3 facing, boolean forming) {
    RandomSource random = level.getRandom();
    Vec3 forward = facing.lengthSqr() < 0.0000001D ? new Vec3(0.0D, 0.0D, 1.0D) : facing.normalize();
    // When forward is nearly vertical (|y| of 0.94 or more), the world X axis is used instead of
    // up, so the cross product does not collapse toward zero.
    Vec3 helper = Math.abs(forward.y) < 0.94D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
    Vec3 right = forward.cross(helper).normalize();
    Vec3 up = right.cross(forward).normalize();
    // Counts are bursts per tick; each burst sends 3 or 2 particles, slightly more while forming
    // than in flight.
    int dripBursts = forming ? 26 : 23;
    int fallingBursts = forming ? 22 : 20;
    int rainBursts = forming ? 20 : 18;

    for (int i = 0; i < dripBursts; i++) {
      Vec3 origin = randomRainPoint(random, center, forward, right, up);
      level.sendParticles(ParticleTypes.DRIPPING_WATER, origin.x, origin.y, origin.z,
          3, 0.18D, 0.13D, 0.18D, 0.012D);
    }
    for (int i = 0; i < fallingBursts; i++) {
      Vec3 origin = randomRainPoint(random, center, forward, right, up);
      level.sendParticles(ParticleTypes.FALLING_WATER, origin.x, origin.y, origin.z,
          2, 0.12D, 0.08D, 0.12D, 0.02D);
    }
    for (int i = 0; i < rainBursts; i++) {
      Vec3 origin = randomRainPoint(random, center, forward, right, up);
      level.sendParticles(ParticleTypes.RAIN, origin.x, origin.y, origin.z,
          2, 0.10D, 0.06D, 0.10D, 0.018D);
    }
  }

  private static Vec3 randomRainPoint(RandomSource random, Vec3 center, Vec3 forward, Vec3 right, Vec3 up) {
    // Uniform in a box in the dragon's own frame: ±6.15 to the sides, 6.20 behind to 8.50 ahead,
    // 5.40 below to 18.70 above.
    double sideways = -DRAGON_RAIN_SIDE_REACH + random.nextDouble() * (DRAGON_RAIN_SIDE_REACH * 2.0D);
    double alongBody = -DRAGON_RAIN_BACK_REACH + random.nextDouble()
        * (DRAGON_RAIN_FORWARD_REACH + DRAGON_RAIN_BACK_REACH);
    double vertical = -DRAGON_RAIN_BOTTOM_REACH + random.nextDouble()
        * (DRAGON_RAIN_TOP_REACH + DRAGON_RAIN_BOTTOM_REACH);
    return center.add(right.scale(sideways)).add(forward.scale(alongBody)).add(up.scale(vertical));
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    controllers.add(new AnimationController<>("launch", 0, state -> {
      // Stays stopped through the charge and starts when the client-side age reaches CHARGE_TICKS;
      // the transition length of 0 makes it begin without blending.
      if (ageTicks < CHARGE_TICKS) {
        return PlayState.STOP;
      }
      return state.setAndContinue(LAUNCH_ANIMATION);
    }));
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return geoCache;
  }
}
