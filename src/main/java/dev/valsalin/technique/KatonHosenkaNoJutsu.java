/*
 * Runs a six-fireball fire technique entirely in server ticks. activate checks the caster, spends
 * chakra and picks an aim point: an assisted living target, else the block hit, else a point at
 * full range. It then builds one volley of fireball states arranged on a randomly rotated ring and
 * adds it to the shared ACTIVE list. The tick handler registered by initialize advances each
 * volley, moves every unfinished fireball along a fanned path, and traces each step for water,
 * blocks, water-technique projectiles and entities. intersectsAt and vaporizeAt let other code
 * test against that same list or extinguish fireballs in it. Volleys only advance after initialize
 * has registered the handler.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hosenka no Jutsu: a six-fireball volley whose arrivals are staggered three
 * ticks apart.
 *
 * <p>The fireballs are server-ticked projectiles drawn with their own particles
 * (rather than Minecraft's vanilla fireball entity) and despawn immediately in
 * water. They do not move directly to the aimed block. Each ball travels along
 * its own lane around the caster's view axis, follows a sine fan through
 * three-dimensional space, and then converges on the chosen block or living
 * target. When a living target is aimed at, that entity becomes the
 * projectile's tracked impact point so its movement bends the flame path
 * before detonation.</p>
 */
public final class KatonHosenkaNoJutsu {
    /**
     * Spent through ChakraSystem.trySpendChakra; if that fails, activate stops and no volley is
     * created.
     */
    private static final int CHAKRA_COST = 5;
    private static final float BASE_DAMAGE = 3.0F;
    private static final int FIREBALL_COUNT = 6;
    /**
     * Serves as the block pick distance, the length of the aim-assist ray and the distance of the
     * fallback aim point along the look vector.
     */
    private static final double RANGE = 40.0D;
    /**
     * Largest distance from the look ray, plus half the candidate's width, at which an entity is
     * still auto-targeted; the search box is inflated by this plus one block.
     */
    private static final double AIM_ASSIST_RADIUS = 3.0D;
    /**
     * Upper clamp on each fireball's scatter radius; the radii themselves are drawn between the
     * two ring constants below.
     */
    private static final double MAX_TARGET_SCATTER = 3.0D;
    private static final double TARGET_RING_MIN_RADIUS = 1.85D;
    private static final double TARGET_RING_MAX_RADIUS = 2.75D;
    /**
     * With MID_FLIGHT_EXTRA_FAN this sets the lane offset: 1.05 at launch, 0.525 + 0.95 = 1.475 at
     * half progress, and 0 on arrival.
     */
    private static final double MIN_FLIGHT_LANE_RADIUS = 1.05D;
    private static final double MID_FLIGHT_EXTRA_FAN = 0.95D;
    /**
     * Volley age at which the launch sound plays and flight begins; ages 1 and 2 are only a
     * wind-up.
     */
    private static final int LAUNCH_DELAY_TICKS = 3;
    /**
     * Fireball i takes 32 + 3·i ticks, so the six balls arrive after 32, 35, 38, 41, 44 and 47
     * flight ticks.
     */
    private static final int FIRST_TRAVEL_TICKS = 32;
    private static final int ARRIVAL_GAP_TICKS = 3;
    /**
     * Half-size of the entity-hit box around each trace sample; it is also added to the contact
     * radius in intersectsAt and vaporizeAt.
     */
    private static final double COLLISION_RADIUS = 0.43D;
    private static final double WATER_CONTACT_RADIUS = 0.52D;
    /**
     * Spacing of trace samples along one tick's movement; a 1.0-block step gives ceil(1 / 0.22) =
     * 5 samples.
     */
    private static final double TRACE_STEP = 0.22D;

    /**
     * Shared by activate, the tick handler, removeFor and the public query methods; the
     * copy-on-write list lets those methods iterate while volleys are being removed.
     */
    private static final List<VolleyState> ACTIVE = new CopyOnWriteArrayList<>();

    private KatonHosenkaNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ACTIVE.isEmpty()) {
                return;
            }
            // Iterates a snapshot, so removing the current volley inside the loop does not disturb
            // iteration.
            for (VolleyState volley : new ArrayList<>(ACTIVE)) {
                // The caster is looked up again every tick; a volley whose caster is offline, dead
                // or outside a ServerLevel is dropped, together with its unfinished fireballs.
                ServerPlayer caster = server.getPlayerList().getPlayer(volley.casterId);
                if (caster == null || !caster.isAlive()
                        || !(caster.level() instanceof ServerLevel level)) {
                    ACTIVE.remove(volley);
                    continue;
                }
                // A new volley starts at age 0, so its first tick sees age 1 and the launch sound
                // fires on the third tick.
                volley.ageTicks++;
                if (volley.ageTicks == LAUNCH_DELAY_TICKS) {
                    level.playSound(null, volley.origin.x, volley.origin.y, volley.origin.z,
                            SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.05F, 1.02F);
                }
                if (volley.ageTicks < LAUNCH_DELAY_TICKS) {
                    continue;
                }
                // Flight age is 0 on the launch tick, which tickFireball turns into a progress of
                // 1 / travelTicks.
                int flightAge = volley.ageTicks - LAUNCH_DELAY_TICKS;
                boolean anyActive = false;
                for (FireballState fireball : volley.fireballs) {
                    if (fireball.finished) {
                        continue;
                    }
                    anyActive = true;
                    tickFireball(level, caster, fireball, flightAge);
                }
                // A volley leaves the list once every fireball is finished, whether it hit
                // something, arrived or was vaporised elsewhere.
                if (!anyActive || volley.fireballs.stream().allMatch(ball -> ball.finished)) {
                    ACTIVE.remove(volley);
                }
            }
        });
        // Volleys are dropped when the caster leaves; on respawn, volleys under both the old and
        // the new player UUID are dropped.
        ServerPlayerEvents.LEAVE.register(player -> removeFor(player.getUUID()));
        ServerPlayerEvents.AFTER_RESPAWN.register(
                (oldPlayer, newPlayer, alive) -> {
                    removeFor(oldPlayer.getUUID());
                    removeFor(newPlayer.getUUID());
                });
    }

    /**
     * Returns without effect for a null, dead or unqualified player, or one not in a ServerLevel;
     * those checks run before any chakra is charged.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 35)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Charge before any volley state is created.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        Vec3 look = player.getLookAngle();
        // A near-zero look vector falls back to +Z so that the normalisation and cross products
        // below stay defined.
        if (look.lengthSqr() < 1.0E-7D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            look = look.normalize();
        }
        // World-up is used as the helper axis unless the player looks nearly straight up or down
        // (|y| ≥ 0.94), where that cross product would shrink towards zero; the X axis is used
        // then.
        Vec3 helper = Math.abs(look.y) < 0.94D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        // right and up form, together with look, an orthonormal frame; the fireball lanes lie in
        // the plane spanned by right and up.
        Vec3 right = look.cross(helper).normalize();
        Vec3 up = right.cross(look).normalize();
        Vec3 eye = player.getEyePosition();
        // Spawn point: 0.66 forward of the eye, 0.18 to the right and 0.10 down.
        Vec3 origin = eye
                .add(look.scale(0.66D))
                .add(right.scale(0.18D))
                .add(0.0D, -0.10D, 0.0D);
        // Aim priority is the assisted entity's box centre, then a block hit within RANGE, then
        // the point RANGE along the look vector.
        LivingEntity aimedTarget = findAimAssistTarget(level, player, eye, look);
        HitResult hit = player.pick(RANGE, 1.0F, false);
        Vec3 aimCenter = aimedTarget != null
                ? aimedTarget.getBoundingBox().getCenter()
                : hit.getType() == HitResult.Type.BLOCK
                        ? hit.getLocation()
                        : eye.add(look.scale(RANGE));

        RandomSource random = level.getRandom();
        List<FireballState> fireballs = new ArrayList<>(FIREBALL_COUNT);
        // A random ring rotation makes each cast's lanes differ while keeping them 60 degrees
        // apart.
        double volleyRotation = random.nextDouble() * Math.PI * 2.0D;
        for (int i = 0; i < FIREBALL_COUNT; i++) {
            double angle = volleyRotation + ((Math.PI * 2.0D) * i / FIREBALL_COUNT);
            double radius = TARGET_RING_MIN_RADIUS
                    + random.nextDouble() * (TARGET_RING_MAX_RADIUS - TARGET_RING_MIN_RADIUS);
            radius = Math.min(radius, MAX_TARGET_SCATTER);
            // A unit vector perpendicular to look; it is the direction of both the scatter offset
            // and the in-flight fan.
            Vec3 laneDirection = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle))).normalize();
            // A living target is tracked in flight; otherwise each fireball's
            // target is scattered around the aim point so the flames stay apart.
            Vec3 target = aimedTarget != null
                    ? aimCenter
                    : aimCenter.add(laneDirection.scale(radius));
            int travelTicks = FIRST_TRAVEL_TICKS + i * ARRIVAL_GAP_TICKS;
            fireballs.add(new FireballState(
                    origin,
                    target,
                    laneDirection,
                    travelTicks,
                    aimedTarget == null ? null : aimedTarget.getUUID()));
        }
        // The volley starts at age 0 and is first advanced at the end of the current server tick.
        ACTIVE.add(new VolleyState(player.getUUID(), origin, fireballs));
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Picks the living entity closest to the look ray. Candidates must be alive, not spectators,
     * not the caster, within RANGE ahead of the eye and in line of sight; the nearest along the
     * ray wins near-ties.
     */
    private static LivingEntity findAimAssistTarget(
            ServerLevel level, ServerPlayer caster, Vec3 eye, Vec3 look) {
        Vec3 rayEnd = eye.add(look.scale(RANGE));
        // A box spanning the ray, grown by four blocks, bounds the entity query; the exact ray
        // test follows.
        AABB search = new AABB(eye, rayEnd).inflate(AIM_ASSIST_RADIUS + 1.0D);
        LivingEntity best = null;
        double bestPerpendicular = Double.MAX_VALUE;
        double bestForward = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(
                LivingEntity.class,
                search,
                entity -> entity != caster && entity.isAlive() && !entity.isSpectator())) {
            Vec3 center = candidate.getBoundingBox().getCenter();
            Vec3 toTarget = center.subtract(eye);
            double forward = toTarget.dot(look);
            // forward is the projection onto the look vector; entities behind the eye or past
            // RANGE are skipped.
            if (forward < 0.0D || forward > RANGE) {
                continue;
            }
            // Perpendicular distance to the ray. For example, a centre 10 ahead and 2 to the side
            // gives 2, which passes for a 0.6-wide mob, whose allowance is 3 + 0.3 = 3.3.
            Vec3 closestOnRay = eye.add(look.scale(forward));
            double perpendicular = center.distanceTo(closestOnRay);
            double allowed = AIM_ASSIST_RADIUS + candidate.getBbWidth() * 0.5D;
            if (perpendicular > allowed || !caster.hasLineOfSight(candidate)) {
                continue;
            }
            // A smaller perpendicular distance wins; within 0.0001 of the best, the candidate
            // nearer along the ray replaces it.
            if (perpendicular < bestPerpendicular - 0.0001D
                    || (Math.abs(perpendicular - bestPerpendicular) <= 0.0001D
                            && forward < bestForward)) {
                best = candidate;
                bestPerpendicular = perpendicular;
                bestForward = forward;
            }
        }
        return best;
    }

    private static void tickFireball(
            ServerLevel level, ServerPlayer caster, FireballState fireball, int flightAge) {
        if (flightAge < 0) {
            return;
        }
        // For a 32-tick ball, progress is 1/32 on the launch tick and reaches 1.0 at flight age
        // 31; the clamp keeps it at 1.
        double progress = Math.min(1.0D, (flightAge + 1.0D) / fireball.travelTicks);
        Vec3 currentTarget = fireball.target;
        // While the tracked entity lives, its current centre replaces the stored target each tick;
        // otherwise the ball flies to its stored target, the entity's centre at cast time.
        if (fireball.targetEntityId != null) {
            Entity tracked = level.getEntity(fireball.targetEntityId);
            if (tracked instanceof LivingEntity living
                    && living.isAlive() && !living.isSpectator()) {
                currentTarget = living.getBoundingBox().getCenter();
            }
        }
        Vec3 linear = fireball.origin.lerp(currentTarget, progress);
        // The lane offset shrinks linearly, bulges outwards mid-flight along a
        // half sine, and reaches zero on arrival so every fireball converges.
        double fan = MIN_FLIGHT_LANE_RADIUS * (1.0D - progress)
                + Math.sin(Math.PI * progress) * MID_FLIGHT_EXTRA_FAN;
        // The stored previous position is kept as from, so the trace covers exactly this tick's
        // movement.
        Vec3 next = linear.add(fireball.laneDirection.scale(fan));
        Vec3 from = fireball.position;

        // Any collision ends the fireball this tick, before its position is updated.
        Collision collision = traceCollision(level, caster, from, next);
        if (collision != null) {
            if (collision.kind == CollisionKind.WATER) {
                ElementalInteractionEffects.spawnSteam(level, collision.position, 0.78D);
            } else if (collision.kind == CollisionKind.VAPORIZED) {
                // A water-jutsu projectile consumed this fireball at the contact point.
            } else if (collision.kind == CollisionKind.ENTITY && collision.target != null) {
                // Only an entity hit deals damage; block hits and arrivals ignite and explode but
                // hurt nothing directly.
                hurtIgnoringOrdinaryHitCooldown(caster, collision.target);
                spawnImpactParticles(level, collision.position);
                playImpactSound(level, collision.position);
            } else if (collision.kind == CollisionKind.BLOCK) {
                // Ignition receives the last clear sample, so fire can go in the air cell the ball
                // came through.
                igniteNear(level, collision.position, collision.previousPosition);
                spawnImpactParticles(level, collision.position);
                playImpactSound(level, collision.position);
            }
            fireball.finished = true;
            return;
        }

        fireball.position = next;
        // The particle orientation uses the actual step; when the step is too short to normalise,
        // the overall origin-to-target direction is used.
        Vec3 travelDirection = next.subtract(from);
        if (travelDirection.lengthSqr() > 1.0E-7D) {
            travelDirection = travelDirection.normalize();
        } else {
            travelDirection = currentTarget.subtract(fireball.origin).normalize();
        }
        spawnFireballParticles(level, next, travelDirection);

        // Reaching full progress without a collision detonates at the final position, in mid-air
        // if nothing was hit.
        if (progress >= 1.0D) {
            igniteNear(level, next, from);
            spawnImpactParticles(level, next);
            playImpactSound(level, next);
            fireball.finished = true;
        }
    }

    /**
     * Walks evenly spaced samples from from to to and returns the first hit; null means the path
     * is clear. At each sample, water is checked first, then a solid block, then a water-technique
     * projectile, and finally entities.
     */
    private static Collision traceCollision(
            ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double distance = delta.length();
        // At least one sample is taken, so even a zero-length step checks its end point.
        int steps = Math.max(1, (int) Math.ceil(distance / TRACE_STEP));
        Vec3 previous = from;
        for (int step = 1; step <= steps; step++) {
            double t = (double) step / steps;
            Vec3 sample = from.lerp(to, t);
            if (ElementalInteractionEffects.isWaterAt(level, sample)) {
                return new Collision(CollisionKind.WATER, sample, previous, null);
            }
            BlockPos blockPos = BlockPos.containing(sample.x, sample.y, sample.z);
            BlockState state = level.getBlockState(blockPos);
            if (!state.getCollisionShape(level, blockPos).isEmpty()) {
                return new Collision(CollisionKind.BLOCK, sample, previous, null);
            }
            if (ElementalInteractionEffects.vaporizeWaterTechniqueProjectile(
                    level, sample, WATER_CONTACT_RADIUS)) {
                return new Collision(CollisionKind.VAPORIZED, sample, previous, null);
            }

            AABB entityArea = new AABB(sample, sample).inflate(COLLISION_RADIUS);
            List<LivingEntity> targets = level.getEntitiesOfClass(
                    LivingEntity.class,
                    entityArea,
                    target -> target != caster && target.isAlive() && !target.isSpectator());
            if (!targets.isEmpty()) {
                // Among several entities in the box, the one whose box centre is closest to the
                // sample (by squared distance) is hit.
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
                return new Collision(CollisionKind.ENTITY, sample, previous, nearest);
            }
            previous = sample;
        }
        return null;
    }

    /**
     * Clears the target's hit cooldown so that six fireballs landing three ticks apart can each
     * deal damage. It then restores whichever cooldown is longer, the one set by this hit or the
     * earlier one.
     */
    private static void hurtIgnoringOrdinaryHitCooldown(
            ServerPlayer caster, LivingEntity target) {
        int previousInvulnerableTime = target.invulnerableTime;
        target.invulnerableTime = 0;
        ShinobiAttributeSystem.hurtAsFireNinjutsu(caster, target, BASE_DAMAGE);
        target.invulnerableTime = Math.max(target.invulnerableTime, previousInvulnerableTime);
    }

    /**
     * Tries, in order, the previous cell, the impact cell, its six neighbours and the three cells
     * beneath it. Fire goes into the first air cell where it can survive, so at most one fire
     * block is placed per impact.
     */
    private static void igniteNear(ServerLevel level, Vec3 impact, Vec3 previous) {
        List<BlockPos> candidates = new ArrayList<>();
        candidates.add(BlockPos.containing(previous.x, previous.y, previous.z));
        BlockPos impactPos = BlockPos.containing(impact.x, impact.y, impact.z);
        candidates.add(impactPos);
        for (Direction direction : Direction.values()) {
            candidates.add(impactPos.relative(direction));
        }
        // The cells below let an arrival just above the ground still set fire to the floor up to
        // three blocks down.
        for (int down = 1; down <= 3; down++) {
            candidates.add(impactPos.below(down));
        }
        BlockState fire = Blocks.FIRE.defaultBlockState();
        for (BlockPos candidate : candidates) {
            if (!level.getBlockState(candidate).isAir()) {
                continue;
            }
            if (!fire.canSurvive(level, candidate)) {
                continue;
            }
            level.setBlockAndUpdate(candidate, fire);
            return;
        }
    }

    /**
     * A single core particle is drawn slightly ahead of the centre, with a small fire cluster at
     * the centre itself.
     */
    private static void spawnFireballParticles(
            ServerLevel level, Vec3 center, Vec3 travelDirection) {
        Vec3 core = center.add(travelDirection.scale(0.18D));
        level.sendParticles(
                ModParticles.FIRE_JUTSU_CORE,
                core.x, core.y, core.z,
                1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(
                ModParticles.FIRE_JUTSU,
                center.x, center.y, center.z,
                4, 0.10D, 0.10D, 0.10D, 0.0D);
        // Three behind-arranged flame particles create the compact comet trail.
        spawnFlameArc(level, center.subtract(travelDirection.scale(0.04D)), 0.045D);
        spawnFlameArc(level, center.subtract(travelDirection.scale(0.38D)), 0.060D);
        spawnFlameArc(level, center.subtract(travelDirection.scale(0.72D)), 0.075D);
    }

    /**
     * Sends one particle, randomly offset by up to the given spread on each axis.
     */
    private static void spawnFlameArc(ServerLevel level, Vec3 position, double spread) {
        level.sendParticles(
                ModParticles.HOSENKA_FLAME_AURA,
                position.x, position.y, position.z,
                1, spread, spread, spread, 0.0D);
    }

    private static void spawnImpactParticles(ServerLevel level, Vec3 center) {
        level.sendParticles(
                ModParticles.FIRE_JUTSU,
                center.x, center.y, center.z,
                15, 0.32D, 0.28D, 0.32D, 0.045D);
    }

    /**
     * A null player means every nearby client, the caster included, hears the explosion.
     */
    private static void playImpactSound(ServerLevel level, Vec3 center) {
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.PLAYERS, 2.05F, 1.35F);
    }

    /**
     * Returns whether any unfinished fireball in the given level lies within
     * the contact radius (plus the fireball's own collision radius) of the
     * given point.
     */
    public static boolean intersectsAt(
            ServerLevel level, Vec3 center, double contactRadius) {
        // A negative contact radius is clamped to 0. A contact of 0.5 gives a test radius of 0.93,
        // compared by squared distance.
        double radius = Math.max(0.0D, contactRadius) + COLLISION_RADIUS;
        double radiusSqr = radius * radius;
        for (VolleyState volley : ACTIVE) {
            ServerPlayer caster = level.getServer().getPlayerList()
                    .getPlayer(volley.casterId);
            // Volleys whose caster is offline or in another level are skipped, since fireball
            // positions only make sense in the caster's level.
            if (caster == null || caster.level() != level) {
                continue;
            }
            for (FireballState fireball : volley.fireballs) {
                if (!fireball.finished
                        && fireball.position.distanceToSqr(center) <= radiusSqr) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Extinguishes every unfinished fireball in the given level within the
     * contact radius of the given point, spawning steam at each contact.
     * Returns whether anything was vaporised.
     */
    public static boolean vaporizeAt(
            ServerLevel level, Vec3 center, double contactRadius) {
        // Unlike intersectsAt, this marks every fireball in range rather than stopping at the
        // first. Marked balls stop moving immediately, and their volley is removed on a later tick
        // once all are finished.
        boolean vaporized = false;
        double radius = Math.max(0.0D, contactRadius) + COLLISION_RADIUS;
        double radiusSqr = radius * radius;
        for (VolleyState volley : ACTIVE) {
            ServerPlayer caster = level.getServer().getPlayerList()
                    .getPlayer(volley.casterId);
            if (caster == null || caster.level() != level) {
                continue;
            }
            for (FireballState fireball : volley.fireballs) {
                if (!fireball.finished
                        && !(fireball.position.distanceToSqr(center) > radiusSqr)) {
                    fireball.finished = true;
                    // Steam appears halfway between the fireball and the contact point.
                    ElementalInteractionEffects.spawnSteam(
                            level, fireball.position.add(center).scale(0.5D), 1.15D);
                    vaporized = true;
                }
            }
        }
        return vaporized;
    }

    private static void removeFor(UUID playerId) {
        ACTIVE.removeIf(state -> state.casterId.equals(playerId));
    }

    /**
     * previousPosition is the last clear sample, or the trace start if the first sample hit;
     * target is set only for entity hits.
     */
    private record Collision(
            CollisionKind kind, Vec3 position, Vec3 previousPosition, LivingEntity target) {
    }

    private enum CollisionKind {
        WATER, VAPORIZED, ENTITY, BLOCK
    }

    /**
     * Keeps the caster UUID, spawn point and fireballs for one cast. ageTicks counts ticks since
     * the cast and is advanced only by the tick handler.
     */
    private static final class VolleyState {
        private final UUID casterId;
        private final Vec3 origin;
        private final List<FireballState> fireballs;
        private int ageTicks;

        private VolleyState(UUID casterId, Vec3 origin, List<FireballState> fireballs) {
            this.casterId = casterId;
            this.origin = origin;
            this.fireballs = fireballs;
        }
    }

    /**
     * position starts at origin and moves only through tickFireball. finished is set by a
     * collision, by arrival or by vaporizeAt, and once set it is never cleared.
     */
    private static final class FireballState {
        private final Vec3 origin;
        private final Vec3 target;
        private final Vec3 laneDirection;
        private final int travelTicks;
        /**
         * Null unless a living target was aimed at; when set, that entity's current centre is used
         * as the target during flight.
         */
        private final UUID targetEntityId;
        private Vec3 position;
        private boolean finished;

        private FireballState(Vec3 origin, Vec3 target, Vec3 laneDirection,
                int travelTicks, UUID targetEntityId) {
            this.origin = origin;
            this.target = target;
            this.laneDirection = laneDirection;
            this.travelTicks = travelTicks;
            this.targetEntityId = targetEntityId;
            this.position = origin;
        }
    }
}
