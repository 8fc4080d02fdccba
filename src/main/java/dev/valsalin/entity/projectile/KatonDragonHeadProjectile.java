/*
 * A fire projectile flies in a straight line at a fixed speed and is simulated only on the server,
 * where it ends on water, on a water technique projectile, on solid terrain, on a living entity or
 * at its maximum range. Each tick, traceCollision samples the step segment and the first contact
 * decides the outcome. Steam follows a water hit; area damage, fire blocks, particles and a sound
 * follow a block or entity hit. While flying it emits a dragon-shaped particle aura and sets fire
 * along its path. A static per-dimension map counts steep upward shots, and two qualifying shots
 * close together start a thunderstorm.
 */
package dev.valsalin.entity.projectile;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.technique.ElementalInteractionEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KatonDragonHeadProjectile extends ThrowableItemProjectile implements GeoEntity {
    public static final float BASE_DAMAGE = 22.0F;
    public static final double MAX_RANGE = 100.0D;
    /**
     * At 0.88 blocks per tick, the 100-block range takes about 114 ticks; the last step is
     * shortened so the total never passes MAX_RANGE.
     */
    public static final double SPEED_PER_TICK = 0.88D;

    private static final double ENTITY_CONTACT_RADIUS = 1.95D;
    private static final double IMPACT_DAMAGE_RADIUS = 4.25D;
    private static final double WATER_CONTACT_RADIUS = 2.05D;
    private static final double WATER_PROJECTILE_CONTACT_RADIUS = 2.25D;
    private static final double STEAM_RADIUS = 12.5D;
    /**
     * Solid blocks are searched in a box reaching 1.55 blocks sideways but only 1.05 blocks up and
     * down around each sample point.
     */
    private static final double BLOCK_COLLISION_HORIZONTAL_RADIUS = 1.55D;
    private static final double BLOCK_COLLISION_VERTICAL_RADIUS = 1.05D;
    /**
     * A solid block whose top is at least this far below the sample is ignored, so the head can
     * skim low over ground without stopping.
     */
    private static final double TERRAIN_SKIM_CLEARANCE = 0.12D;
    private static final double TRACE_STEP = 0.25D;
    /**
     * The normalized launch direction needs y of at least 0.55, roughly 33 degrees above
     * horizontal, to count toward the sky storm.
     */
    private static final double SKY_MIN_UPWARD_DIRECTION = 0.55D;
    private static final double SKY_ASCENT_REQUIRED = 55.0D;
    /**
     * The gap, in game ticks, allowed between two qualifying upward shots in the same dimension
     * for them to pair into a storm.
     */
    private static final long SKY_PAIR_WINDOW_TICKS = 600L;
    private static final int STORM_DURATION_TICKS = 6000;
    /**
     * Static and keyed by dimension, so every projectile on the server shares this count; only
     * server ticks read or write it.
     */
    private static final Map<ResourceKey<Level>, SkyStormState> SKY_STORM_STATE = new HashMap<>();

    private double distanceTravelled;
    /**
     * Stays NaN for entities made through the type constructor, which makes checkSkyStormTrigger
     * skip them.
     */
    private double launchY = Double.NaN;
    private boolean launchedTowardSky;
    /**
     * Latches after the first qualifying check so one projectile adds at most one count to the
     * storm map.
     */
    private boolean skyStormCounted;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public KatonDragonHeadProjectile(EntityType<? extends KatonDragonHeadProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public KatonDragonHeadProjectile(LivingEntity owner, Level level, Vec3 direction) {
        super(ModEntityTypes.KATON_DRAGON_HEAD, owner, level, new ItemStack(Items.FIRE_CHARGE));
        this.setNoGravity(true);
        // A near-zero direction cannot be normalized, so the shot falls back to +Z instead of
        // producing NaN velocity.
        Vec3 normalized = direction.lengthSqr() < 1.0E-7D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : direction.normalize();
        this.setDeltaMovement(normalized.scale(SPEED_PER_TICK));
        this.launchY = owner.getEyeY();
        this.launchedTowardSky = normalized.y >= SKY_MIN_UPWARD_DIRECTION;
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FIRE_CHARGE;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    protected float getAirDrag() {
        // A drag factor of 1.0 means no slowdown; tick also rescales velocity to SPEED_PER_TICK
        // every tick.
        return 1.0F;
    }

    @Override
    public void tick() {
        // baseTick is used instead of the projectile tick, so built-in movement and hit handling
        // never run; movement and collision are done by hand below.
        this.baseTick();
        this.setNoGravity(true);

        Vec3 velocity = this.getDeltaMovement();
        // A stalled projectile has no direction to normalize; the server removes it and the client
        // only stops updating.
        if (velocity.lengthSqr() < 1.0E-7D) {
            if (!this.level().isClientSide()) {
                this.discard();
            }
            return;
        }

        Vec3 direction = velocity.normalize();
        // Rescaling every tick keeps the speed fixed even if something else changed the velocity's
        // length.
        this.setDeltaMovement(direction.scale(SPEED_PER_TICK));
        this.updateRotation(direction);

        // The client only keeps velocity and facing up to date; tracing, damage and fire happen on
        // the server alone.
        if (this.level().isClientSide()) {
            return;
        }

        if (!(this.level() instanceof ServerLevel level)) {
            this.discard();
            return;
        }

        Entity rawOwner = this.getOwner();
        // The projectile works only for a living ServerPlayer owner; damage and the caster
        // exclusion in traces both need this caster.
        if (!(rawOwner instanceof ServerPlayer caster) || !caster.isAlive()) {
            this.discard();
            return;
        }

        double remaining = MAX_RANGE - this.distanceTravelled;
        if (remaining <= 0.0D) {
            this.discard();
            return;
        }

        // Clips the final step, e.g. after 99.5 blocks only 0.5 remains, so the step is 0.5
        // instead of 0.88.
        double stepDistance = Math.min(SPEED_PER_TICK, remaining);
        Vec3 from = this.position();
        Vec3 to = from.add(direction.scale(stepDistance));

        Collision collision = this.traceCollision(level, caster, from, to);
        if (collision != null) {
            // Water gives steam with no damage or fire; VAPORIZED needs nothing more because the
            // vaporize call in the trace already acted; every kind ends in discard.
            switch (collision.kind) {
                case WATER -> ElementalInteractionEffects.spawnSteam(level, collision.position, STEAM_RADIUS);
                case BLOCK, ENTITY -> {
                    damageImpactArea(level, caster, collision.position);
                    igniteImpactArea(level, collision.position);
                    spawnImpactFlame(level, collision.position);
                    playImpactSound(level, collision.position);
                }
                case VAPORIZED -> {}
            }
            this.discard();
            return;
        }

        // The position advances only after the whole step traced clear, so a colliding projectile
        // never moves into the obstacle.
        this.setPos(to.x, to.y, to.z);
        this.distanceTravelled += stepDistance;
        this.checkSkyStormTrigger(level);
        this.spawnDragonAura(level, to, direction);
        igniteSurfaceTrail(level, to);

        // The small tolerance absorbs floating-point error from summing many 0.88 steps.
        if (this.distanceTravelled >= MAX_RANGE - 1.0E-6D) {
            this.discard();
        }
    }

    private void updateRotation(Vec3 direction) {
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Yaw from atan2(-x, z): heading +Z gives 0 degrees and heading +X gives -90; pitch is
        // negative when climbing.
        this.setYRot((float) Math.toDegrees(Math.atan2(-direction.x, direction.z)));
        this.setXRot((float) Math.toDegrees(Math.atan2(-direction.y, horizontal)));
    }

    private Collision traceCollision(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double distance = delta.length();
        // A full 0.88 step gives ceil(0.88 / 0.25) = 4 samples, at 0.22, 0.44, 0.66 and 0.88
        // blocks along the segment.
        int steps = Math.max(1, (int) Math.ceil(distance / TRACE_STEP));

        // Starting at step 1 skips the start point, which the previous tick's last sample already
        // checked.
        for (int step = 1; step <= steps; step++) {
            Vec3 sample = from.lerp(to, (double) step / steps);

            // Each sample is checked for water, then water technique projectiles, then blocks,
            // then entities, so water wins over any other contact at the same point.
            Vec3 waterContact = findWaterContact(level, sample);
            if (waterContact != null) {
                return new Collision(CollisionKind.WATER, waterContact, null);
            }
            if (ElementalInteractionEffects.vaporizeWaterTechniqueProjectile(level, sample, WATER_PROJECTILE_CONTACT_RADIUS, STEAM_RADIUS)) {
                return new Collision(CollisionKind.VAPORIZED, sample, null);
            }

            Vec3 blockContact = findSolidContact(level, sample);
            if (blockContact != null) {
                return new Collision(CollisionKind.BLOCK, blockContact, null);
            }

            AABB entityArea = new AABB(sample, sample).inflate(ENTITY_CONTACT_RADIUS);
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, entityArea,
                    target -> target != caster && target.isAlive() && !target.isSpectator());

            if (!targets.isEmpty()) {
                // Picks the target whose bounding-box centre is closest to the sample by squared
                // distance; on a tie the earlier list entry stays.
                LivingEntity nearest = targets.get(0);
                double nearestDistance = nearest.getBoundingBox().getCenter().distanceToSqr(sample);
                for (int i = 1; i < targets.size(); i++) {
                    LivingEntity candidate = targets.get(i);
                    double candidateDistance = candidate.getBoundingBox().getCenter().distanceToSqr(sample);
                    if (candidateDistance < nearestDistance) {
                        nearest = candidate;
                        nearestDistance = candidateDistance;
                    }
                }
                // The impact point is the target's centre, not the sample, so area damage and fire
                // centre on the creature hit.
                return new Collision(CollisionKind.ENTITY, nearest.getBoundingBox().getCenter(), nearest);
            }
        }
        return null;
    }

    private Vec3 findWaterContact(ServerLevel level, Vec3 center) {
        // Scans the cube of block cells around the point, then keeps only cells whose nearest
        // surface lies within 2.05 blocks; it returns the first match in x, y, z loop order, not
        // the nearest one.
        int minX = (int) Math.floor(center.x - WATER_CONTACT_RADIUS);
        int maxX = (int) Math.floor(center.x + WATER_CONTACT_RADIUS);
        int minY = (int) Math.floor(center.y - WATER_CONTACT_RADIUS);
        int maxY = (int) Math.floor(center.y + WATER_CONTACT_RADIUS);
        int minZ = (int) Math.floor(center.z - WATER_CONTACT_RADIUS);
        int maxZ = (int) Math.floor(center.z + WATER_CONTACT_RADIUS);
        double radiusSqr = WATER_CONTACT_RADIUS * WATER_CONTACT_RADIUS;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getFluidState(pos).is(FluidTags.WATER)
                            && distanceToUnitBlockSqr(center, x, y, z) <= radiusSqr) {
                        return Vec3.atCenterOf(pos);
                    }
                }
            }
        }
        return null;
    }

    private Vec3 findSolidContact(ServerLevel level, Vec3 center) {
        int minX = (int) Math.floor(center.x - BLOCK_COLLISION_HORIZONTAL_RADIUS);
        int maxX = (int) Math.floor(center.x + BLOCK_COLLISION_HORIZONTAL_RADIUS);
        int minY = (int) Math.floor(center.y - BLOCK_COLLISION_VERTICAL_RADIUS);
        int maxY = (int) Math.floor(center.y + BLOCK_COLLISION_VERTICAL_RADIUS);
        int minZ = (int) Math.floor(center.z - BLOCK_COLLISION_HORIZONTAL_RADIUS);
        int maxZ = (int) Math.floor(center.z + BLOCK_COLLISION_HORIZONTAL_RADIUS);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Any block with a non-empty collision shape counts, partial shapes included;
                    // shape-less blocks are passed through.
                    if (!state.getCollisionShape(level, pos).isEmpty()) {
                        double blockTop = y + 1.0D;
                        // Example: a sample at y = 65.5 scans y 64 to 66; the block at 64 has its
                        // top at 65, which is at or below 65.38, so it is skipped, while the block
                        // at 65 counts.
                        if (blockTop <= center.y - TERRAIN_SKIM_CLEARANCE) {
                            continue;
                        }
                        return Vec3.atCenterOf(pos);
                    }
                }
            }
        }
        return null;
    }

    private static double distanceToUnitBlockSqr(Vec3 point, int x, int y, int z) {
        // Clamping each coordinate into the unit cube gives the closest point of the block, so the
        // result is zero when the point is inside it.
        double nearestX = Math.max(x, Math.min(point.x, x + 1.0D));
        double nearestY = Math.max(y, Math.min(point.y, y + 1.0D));
        double nearestZ = Math.max(z, Math.min(point.z, z + 1.0D));
        return point.distanceToSqr(nearestX, nearestY, nearestZ);
    }

    private void spawnDragonAura(ServerLevel level, Vec3 center, Vec3 forward) {
        // Emits only on even tickCount values, halving the particle traffic.
        if ((this.tickCount & 1) != 0) {
            return;
        }

        // Uses world X instead of world up when flight is almost vertical, since crossing two
        // near-parallel vectors would give a near-zero, unstable right vector.
        Vec3 helper = Math.abs(forward.y) < 0.94D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = forward.cross(helper).normalize();
        // right and up, together with forward, form an orthonormal frame, so every aura offset
        // turns with the flight direction.
        Vec3 up = right.cross(forward).normalize();

        // Long dragon body/head: horn shapes, side fins, throat ridges and a layered tail.
        aura(level, center.add(right.scale(2.45D)).add(up.scale(0.20D)).add(forward.scale(0.55D)));
        aura(level, center.add(right.scale(-2.45D)).add(up.scale(0.20D)).add(forward.scale(0.55D)));
        aura(level, center.add(right.scale(2.55D)).add(up.scale(0.85D)).add(forward.scale(-0.20D)));
        aura(level, center.add(right.scale(-2.55D)).add(up.scale(0.85D)).add(forward.scale(-0.20D)));
        aura(level, center.add(right.scale(2.35D)).add(up.scale(-0.75D)).add(forward.scale(-0.35D)));
        aura(level, center.add(right.scale(-2.35D)).add(up.scale(-0.75D)).add(forward.scale(-0.35D)));
        aura(level, center.add(up.scale(2.05D)).add(forward.scale(-0.15D)));
        aura(level, center.add(up.scale(-1.70D)).add(forward.scale(0.45D)));

        aura(level, center.add(right.scale(1.75D)).add(up.scale(1.55D)).add(forward.scale(-0.45D)));
        aura(level, center.add(right.scale(-1.75D)).add(up.scale(1.55D)).add(forward.scale(-0.45D)));
        aura(level, center.add(right.scale(1.70D)).add(up.scale(-1.35D)).add(forward.scale(0.30D)));
        aura(level, center.add(right.scale(-1.70D)).add(up.scale(-1.35D)).add(forward.scale(0.30D)));

        spawnTailRow(level, center, forward, right, up, 2.20D, 2.40D, 1.65D);
        spawnTailRow(level, center, forward, right, up, 2.95D, 2.15D, 1.48D);
        spawnTailRow(level, center, forward, right, up, 3.70D, 1.80D, 1.22D);
        spawnTailRow(level, center, forward, right, up, 4.40D, 1.35D, 0.90D);

        // Side tail fins, mirrored left and right.
        spawnSideTails(level, center, forward, right, up, 1.0D);
        spawnSideTails(level, center, forward, right, up, -1.0D);
    }

    private static void spawnTailRow(ServerLevel level, Vec3 center, Vec3 forward, Vec3 right, Vec3 up,
            double back, double horizontal, double vertical) {
        // Each row sits back blocks behind the head, with four points on the axes and four
        // diagonal points at 70 percent of the same reach.
        Vec3 row = center.subtract(forward.scale(back));
        aura(level, row.add(right.scale(horizontal)));
        aura(level, row.add(right.scale(-horizontal)));
        aura(level, row.add(up.scale(vertical)));
        aura(level, row.add(up.scale(-vertical)));
        aura(level, row.add(right.scale(horizontal * 0.70D)).add(up.scale(vertical * 0.70D)));
        aura(level, row.add(right.scale(-horizontal * 0.70D)).add(up.scale(vertical * 0.70D)));
        aura(level, row.add(right.scale(horizontal * 0.70D)).add(up.scale(-vertical * 0.70D)));
        aura(level, row.add(right.scale(-horizontal * 0.70D)).add(up.scale(-vertical * 0.70D)));
    }

    /**
     * A sideSign of +1 or -1 mirrors the same five fin points to the right or left side.
     */
    private static void spawnSideTails(ServerLevel level, Vec3 center, Vec3 forward, Vec3 right, Vec3 up, double sideSign) {
        Vec3 side = right.scale(sideSign);
        aura(level, center.add(side.scale(2.65D)).subtract(forward.scale(0.55D)).add(up.scale(0.90D)));
        aura(level, center.add(side.scale(2.80D)).subtract(forward.scale(1.20D)).add(up.scale(0.45D)));
        aura(level, center.add(side.scale(2.70D)).subtract(forward.scale(1.85D)).add(up.scale(0.05D)));
        aura(level, center.add(side.scale(2.45D)).subtract(forward.scale(2.35D)).add(up.scale(-0.55D)));
        aura(level, center.add(side.scale(2.20D)).subtract(forward.scale(2.75D)).add(up.scale(1.10D)));
    }

    private static void aura(ServerLevel level, Vec3 position) {
        // One particle per point with a tiny 0.05 spread and zero speed, so the shape stays sharp.
        level.sendParticles(ModParticles.KATON_DRAGON_AURA, position.x, position.y, position.z, 1, 0.05D, 0.05D, 0.05D, 0.0D);
    }

    /**
     * The box query is narrowed to entities whose nearest bounding-box point lies within 4.25
     * blocks, so a large mob whose edge is close is hit even when its centre is farther away.
     */
    private static void damageImpactArea(ServerLevel level, ServerPlayer caster, Vec3 center) {
        AABB area = new AABB(center, center).inflate(IMPACT_DAMAGE_RADIUS);
        double radiusSqr = IMPACT_DAMAGE_RADIUS * IMPACT_DAMAGE_RADIUS;
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                target -> target != caster && target.isAlive() && !target.isSpectator());
        for (LivingEntity target : targets) {
            if (distanceToAabbSqr(center, target.getBoundingBox()) > radiusSqr) {
                continue;
            }
            // Damage is applied through the shinobi attribute system as fire ninjutsu from the
            // caster, who is excluded from the target list.
            ShinobiAttributeSystem.hurtAsFireNinjutsu(caster, target, BASE_DAMAGE);
        }
    }

    /**
     * Same clamping idea as distanceToUnitBlockSqr, applied to an arbitrary box.
     */
    private static double distanceToAabbSqr(Vec3 point, AABB box) {
        double x = Math.max(box.minX, Math.min(point.x, box.maxX));
        double y = Math.max(box.minY, Math.min(point.y, box.maxY));
        double z = Math.max(box.minZ, Math.min(point.z, box.maxZ));
        return point.distanceToSqr(x, y, z);
    }

    /**
     * The 5 by 5 offsets are filtered by x*x + z*z <= 5, which drops the four corners and leaves
     * 21 columns at the projectile's height.
     */
    private static void igniteSurfaceTrail(ServerLevel level, Vec3 center) {
        int radius = 2;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius + 1) {
                    tryIgniteColumn(level, BlockPos.containing(center.x + x, center.y, center.z + z));
                }
            }
        }
    }

    /**
     * Uses the same 21-column disc, but starts columns one block above, at and below the impact
     * block, so fire reaches uneven ground around the hit.
     */
    private static void igniteImpactArea(ServerLevel level, Vec3 center) {
        int radius = 2;
        BlockPos impact = BlockPos.containing(center.x, center.y, center.z);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius + 1) {
                    tryIgniteColumn(level, impact.offset(x, 0, z));
                    tryIgniteColumn(level, impact.offset(x, 1, z));
                    tryIgniteColumn(level, impact.offset(x, -1, z));
                }
            }
        }
    }

    private static void tryIgniteColumn(ServerLevel level, BlockPos around) {
        // Walks from one block above down to three below and places fire in the first air cell
        // resting on a non-air block, with no fluid in either cell, where fire can survive; at
        // most one fire per call.
        for (int dy = 1; dy >= -3; dy--) {
            BlockPos firePos = around.offset(0, dy, 0);
            BlockPos below = firePos.below();
            if (level.getBlockState(firePos).isAir()
                    && !level.getBlockState(below).isAir()
                    && level.getFluidState(firePos).isEmpty()
                    && level.getFluidState(below).isEmpty()
                    && Blocks.FIRE.defaultBlockState().canSurvive(level, firePos)) {
                // Flag 11 combines the standard neighbour-update (1), client-sync (2) and
                // immediate-rerender (8) bits.
                level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 11);
                return;
            }
        }
    }

    private static void spawnImpactFlame(ServerLevel level, Vec3 center) {
        // A dense core burst of 30 particles plus 18 flame arcs, spread about 1.5 to 1.9 blocks
        // around the impact point.
        level.sendParticles(ModParticles.FIRE_JUTSU_CORE, center.x, center.y, center.z, 30, 1.75D, 1.45D, 1.75D, 0.05D);
        level.sendParticles(ModParticles.KATON_FLAME_ARC, center.x, center.y, center.z, 18, 1.85D, 1.55D, 1.85D, 0.025D);
    }

    private void checkSkyStormTrigger(ServerLevel level) {
        // Only a steep launch with a known launch height counts, and only once per projectile.
        if (this.skyStormCounted || !this.launchedTowardSky || Double.isNaN(this.launchY)) {
            return;
        }
        // The projectile must have climbed 55 blocks above the caster's eye height at launch.
        if (this.getY() - this.launchY < SKY_ASCENT_REQUIRED) {
            return;
        }
        this.skyStormCounted = true;

        ResourceKey<Level> dimension = level.dimension();
        long now = level.getGameTime();
        SkyStormState previous = SKY_STORM_STATE.get(dimension);
        // Example: a shot qualifies at tick 1000 and stores (1, 1000); a second at tick 1500 is
        // within 600 ticks, so the count reaches 2, the storm starts and the entry is cleared. A
        // second shot at tick 1700 would instead restart the count as (1, 1700).
        if (previous != null && now - previous.lastQualifiedTick() <= SKY_PAIR_WINDOW_TICKS) {
            int count = previous.count() + 1;
            if (count >= 2) {
                // Zero clear-weather time, 6000 ticks of weather, with both rain and thunder
                // switched on.
                level.getServer().setWeatherParameters(0, STORM_DURATION_TICKS, true, true);
                SKY_STORM_STATE.remove(dimension);
            } else {
                SKY_STORM_STATE.put(dimension, new SkyStormState(count, now));
            }
            return;
        }
        SKY_STORM_STATE.put(dimension, new SkyStormState(1, now));
    }

    private static void playImpactSound(ServerLevel level, Vec3 center) {
        // A null player means the sound goes to every nearby client, played loud and low-pitched.
        level.playSound(null, center.x, center.y, center.z, SoundEvents.DRAGON_FIREBALL_EXPLODE,
                SoundSource.PLAYERS, 3.55F, 0.68F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    private enum CollisionKind {
        WATER,
        VAPORIZED,
        BLOCK,
        ENTITY
    }

    /**
     * The position is where the impact effects are centred; the target is filled in only for
     * ENTITY hits.
     */
    private record Collision(CollisionKind kind, Vec3 position, LivingEntity target) {
    }

    /**
     * The number of qualifying shots so far in a dimension and the game time of the latest one.
     */
    private record SkyStormState(int count, long lastQualifiedTick) {
    }
}
