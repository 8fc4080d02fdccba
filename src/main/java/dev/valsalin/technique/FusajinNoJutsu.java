/*
 * Launches a one-shot wind gust from a player holding the fan. activate checks the caster, spends
 * chakra and stores a GustState under the player's UUID. The end-of-tick handler registered by
 * initialize then advances every stored gust until its front reaches the full range. Each tick the
 * front moves forward, and entities inside the slice it swept are damaged, blinded and knocked
 * back at most once per gust. Particle bursts are re-emitted from the fixed origin. Leaving or
 * respawning drops the player's gust.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wind Release Fusajin no Jutsu.
 *
 * <p>The fan launches a wind gust whose front travels outward from the caster.
 * Entities caught in that front receive Ninjutsu damage, are blinded, and are
 * pushed away.</p>
 */
public final class FusajinNoJutsu {
    /**
     * Spent once per activation; a failed spend aborts before any state is stored.
     */
    private static final int CHAKRA_COST = 5;

    // Flat base damage passed to the Ninjutsu damage calculation.
    private static final float BASE_DAMAGE = 2.0F;
    private static final int BLINDNESS_TICKS = 100;

    /**
     * The front advances FRONT_SPEED blocks per tick until it reaches RANGE, so a gust lives 30 /
     * 1.5 = 20 ticks.
     */
    private static final double RANGE = 30.0;
    private static final double FRONT_SPEED = 1.5;

    // Gust radius grows linearly from the start radius to the end radius over the range.
    private static final double START_RADIUS = 1.575;
    private static final double END_RADIUS = 6.9;

    /**
     * Knockback velocity along the gust direction; the vertical part is raised to at least
     * MIN_UPWARD_SPEED, so even a level or downward gust lifts its targets.
     */
    private static final double KNOCKBACK_SPEED = 3.25;
    private static final double MIN_UPWARD_SPEED = 0.48;

    /**
     * Particles per burst, so a full gust sends 10 × 252 = 2520 particles.
     */
    private static final int WIND_PARTICLES = 252;

    // Particle bursts re-emitted from the origin while the gust travels.
    private static final int WIND_BURSTS = 10;
    /**
     * Burst k is sent on the tick where ageTicks reaches k × 2, giving bursts on ticks 2, 4, …, 18
     * after the one sent by activate.
     */
    private static final int WIND_BURST_INTERVAL_TICKS = 2;
    private static final double PARTICLE_MIN_SPEED = 1.38;
    private static final double PARTICLE_MAX_SPEED = 1.62;

    /**
     * One gust per caster: a new activation replaces the previous state, including its set of
     * already-hit targets.
     */
    private static final Map<UUID, GustState> ACTIVE = new HashMap<>();

    private FusajinNoJutsu() {
    }

    /**
     * Registers the tick driver and the cleanup hooks; calling it again would register the
     * handlers a second time and advance gusts twice per tick.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy of the keys because entries are removed while looping.
            for (UUID playerId : new HashSet<>(ACTIVE.keySet())) {
                GustState state = ACTIVE.get(playerId);
                if (state == null) {
                    continue;
                }

                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) {
                    ACTIVE.remove(playerId);
                    continue;
                }

                tickGust(player, state);
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // A respawn ends any gust, whether it is keyed under the old or the new player instance.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    /**
     * Returns silently unless the player has begun the journey, knows technique 28, holds the fan
     * in either hand and is on a server level; chakra is charged only after all of these pass.
     */
    public static void activate(ServerPlayer player) {
        if (player == null
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 28)
                || !isHoldingFan(player)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        Vec3 direction = player.getLookAngle();
        // A near-zero look vector cannot be normalized, so the gust falls back to +Z.
        if (direction.lengthSqr() < 1.0E-7) {
            direction = new Vec3(0.0, 0.0, 1.0);
        } else {
            direction = direction.normalize();
        }

        // Emit from just in front of and slightly below the player's eyes.
        Vec3 origin = player.getEyePosition()
                .add(direction.scale(0.90))
                .add(0.0, -0.28, 0.0);

        // Origin and direction are fixed here, so later ticks do not follow the caster's aim or
        // movement.
        GustState state = new GustState(origin, direction);
        ACTIVE.put(player.getUUID(), state);

        level.playSound(
                null,
                player.getX(), player.getY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS,
                1.0F,
                1.02F
        );

        // The first burst is sent immediately, which is why emittedBursts starts at 1 and tickGust
        // schedules only the remaining nine.
        spawnWindParticles(level, origin, direction);
        state.emittedBursts = 1;
    }

    private static void tickGust(ServerPlayer player, GustState state) {
        if (!(player.level() instanceof ServerLevel level)) {
            ACTIVE.remove(player.getUUID());
            return;
        }

        state.ageTicks++;

        // ageTicks grows by one per tick and thresholds are two ticks apart, so at most one burst
        // is due on any tick.
        while (state.emittedBursts < WIND_BURSTS
                && state.ageTicks >= state.emittedBursts * WIND_BURST_INTERVAL_TICKS) {
            spawnWindParticles(level, state.origin, state.direction);
            state.emittedBursts++;
        }

        double previousFront = state.frontDistance;
        // Example: on the twentieth tick 28.5 + 1.5 is capped at 30.
        double nextFront = Math.min(RANGE, previousFront + FRONT_SPEED);

        // Hits are checked before frontDistance is stored, so the slice covers exactly the
        // distance travelled this tick.
        hitTargetsInFrontSegment(player, level, state, previousFront, nextFront);

        state.frontDistance = nextFront;
        // The small tolerance absorbs rounding left by repeated addition of 1.5, so the gust ends
        // on the tick it reaches RANGE.
        if (nextFront >= RANGE - 1.0E-4) {
            ACTIVE.remove(player.getUUID());
        }
    }

    /**
     * Damages each eligible living entity whose centre lies in the part of the cone swept between
     * from and to, recording it in the hit set so later slices skip it.
     */
    private static void hitTargetsInFrontSegment(
            ServerPlayer player,
            ServerLevel level,
            GustState state,
            double from,
            double to
    ) {
        Vec3 segmentStart = state.origin.add(state.direction.scale(from));
        Vec3 segmentEnd = state.origin.add(state.direction.scale(to));
        // The box around the axis segment is widened by the cone radius at the slice end plus 1.5,
        // as a coarse filter before the per-target cone test.
        double maxRadius = radiusAt(to) + 1.5;
        AABB search = new AABB(
                Math.min(segmentStart.x, segmentEnd.x),
                Math.min(segmentStart.y, segmentEnd.y),
                Math.min(segmentStart.z, segmentEnd.z),
                Math.max(segmentStart.x, segmentEnd.x),
                Math.max(segmentStart.y, segmentEnd.y),
                Math.max(segmentStart.z, segmentEnd.z)
        ).inflate(maxRadius);

        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                search,
                entity -> entity != player
                        && entity.isAlive()
                        && !entity.isSpectator()
                        && !state.hitTargets.contains(entity.getUUID())
        );

        for (LivingEntity target : targets) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            Vec3 relative = targetCenter.subtract(state.origin);
            // direction is unit length, so the dot product is the centre's distance along the gust
            // axis.
            double forwardDistance = relative.dot(state.direction);

            // The target must be within the segment the front moved through this tick.
            if (forwardDistance < from - 0.90 || forwardDistance > to + 0.90) {
                continue;
            }

            // Example: 15 blocks out, a 0.6-wide target gets 4.2375 + max(0.25, 0.33) = 4.5675.
            double radius = radiusAt(forwardDistance) + Math.max(0.25, target.getBbWidth() * 0.55);
            // By Pythagoras, the squared distance from the axis is |relative|² minus forward²; the
            // clamp removes a tiny negative left by rounding.
            double lateralSq = Math.max(0.0, relative.lengthSqr() - forwardDistance * forwardDistance);
            if (lateralSq > radius * radius) {
                continue;
            }

            if (!player.hasLineOfSight(target)) {
                continue;
            }

            // Recorded before effects are applied, so the target is hit at most once per gust even
            // though later slices' search boxes still find it.
            state.hitTargets.add(target.getUUID());

            ShinobiAttributeSystem.hurtAsNinjutsu(player, target, BASE_DAMAGE);
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, BLINDNESS_TICKS, 0), player);

            Vec3 push = state.direction.scale(KNOCKBACK_SPEED);
            double pushY = Math.max(push.y, MIN_UPWARD_SPEED);
            target.setDeltaMovement(push.x, pushY, push.z);
            // Knockback replaces the target's velocity; hurtMarked flags the change for clients,
            // and the reset means fall distance counts only from the launch.
            target.hurtMarked = true;
            target.fallDistance = 0.0F;
        }
    }

    /**
     * Linear interpolation with the distance clamped to [0, RANGE]; for example, 15 blocks gives
     * 1.575 + 5.325 × 0.5 = 4.2375.
     */
    private static double radiusAt(double distance) {
        double t = Math.max(0.0, Math.min(1.0, distance / RANGE));
        return START_RADIUS + ((END_RADIUS - START_RADIUS) * t);
    }

    private static void spawnWindParticles(ServerLevel level, Vec3 origin, Vec3 direction) {
        RandomSource random = level.getRandom();
        // Switching the helper axis avoids a near-parallel cross product when the gust points
        // almost straight up or down.
        Vec3 helper = Math.abs(direction.y) < 0.92 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();

        for (int i = 0; i < WIND_PARTICLES; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads spawn points evenly over the 1.08-radius disk instead of
            // bunching them at the centre.
            double startRadius = Math.sqrt(random.nextDouble()) * 1.08;
            Vec3 startOffset = right.scale(Math.cos(angle) * startRadius).add(up.scale(Math.sin(angle) * startRadius));

            // Lateral spread fans the particles out as they travel forward.
            double spread = 0.0525 + random.nextDouble() * 0.1875;
            double spreadAngle = random.nextDouble() * Math.PI * 2.0;
            Vec3 lateral = right.scale(Math.cos(spreadAngle) * spread).add(up.scale(Math.sin(spreadAngle) * spread));

            double speed = PARTICLE_MIN_SPEED + random.nextDouble() * (PARTICLE_MAX_SPEED - PARTICLE_MIN_SPEED);
            Vec3 velocity = direction.scale(speed).add(lateral);
            Vec3 spawn = origin.add(startOffset).add(direction.scale(random.nextDouble() * 0.45));

            // With a count of 0, the three offset values are sent as the particle's motion, scaled
            // by the final 1.0.
            level.sendParticles(
                    ModParticles.WIND_GUST,
                    spawn.x, spawn.y, spawn.z,
                    0,
                    velocity.x, velocity.y, velocity.z,
                    1.0
            );
        }
    }

    private static boolean isHoldingFan(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.GIANT_FOLDING_FAN)
                || player.getOffhandItem().is(ModItems.GIANT_FOLDING_FAN);
    }

    /**
     * Per-gust progress; only the front distance, age, burst count and hit set change after
     * activation.
     */
    private static final class GustState {
        private final Vec3 origin;
        private final Vec3 direction;
        private final Set<UUID> hitTargets = new HashSet<>();
        private double frontDistance;
        private int ageTicks;
        private int emittedBursts;

        private GustState(Vec3 origin, Vec3 direction) {
            this.origin = origin;
            this.direction = direction;
        }
    }
}
