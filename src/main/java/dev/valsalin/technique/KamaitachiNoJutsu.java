/*
 * Runs a wind-tornado technique. activate checks the caster's progression, the held fan and
 * chakra, then stores one tornado state per caster UUID. A server-tick handler advances each
 * state: it moves the center along a fixed horizontal heading, draws particle rings, captures
 * nearby living entities, lifts them toward a point above the center and damages them in spaced
 * pulses. A tornado ends, and its captives are released with motion and fall distance cleared,
 * when its lifetime runs out, when travel and damage are both done, or when the caster dies,
 * leaves, respawns, changes level or casts again.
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
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class KamaitachiNoJutsu {
    private static final int CHAKRA_COST = 13;
    private static final double TRAVEL_RANGE = 30.0;
    private static final double TRAVEL_SPEED = 0.28;
    private static final double TORNADO_HEIGHT = 30.0;
    private static final double TORNADO_MAX_RADIUS = 5.0;
    private static final double TORNADO_BOTTOM_RADIUS = 2.45;
    private static final double CAPTURE_HEIGHT = 15.0;
    private static final int VISUAL_INTERVAL_TICKS = 2;
    private static final int VISUAL_RINGS = 10;
    private static final int PARTICLES_PER_RING = 15;
    private static final double PARTICLE_SPIN_SPEED = 0.16;
    private static final double PARTICLE_RISE_SPEED = 0.035;
    private static final int DAMAGE_PULSES = 5;
    private static final float DAMAGE_PER_PULSE = 3.8F;
    private static final int DAMAGE_INTERVAL_TICKS = 10;
    private static final int FIRST_DAMAGE_DELAY_TICKS = 4;
    private static final int MAX_LIFETIME_TICKS = 190;

    /**
     * One tornado per caster UUID; activate releases and replaces any existing entry for the same
     * caster.
     */
    private static final Map<UUID, TornadoState> ACTIVE = new HashMap<>();

    private KamaitachiNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates a copy of the key set because the body removes entries, both directly and
            // through tickTornado, which would break iteration over the live key view.
            for (UUID playerId : new HashSet<>(ACTIVE.keySet())) {
                TornadoState state = ACTIVE.get(playerId);
                if (state == null) {
                    continue;
                }

                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) {
                    releaseTargets(state);
                    ACTIVE.remove(playerId);
                    continue;
                }

                tickTornado(player, state);
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> {
            TornadoState state = ACTIVE.remove(player.getUUID());
            if (state != null) {
                releaseTargets(state);
            }
        });

        // Clears any tornado stored under either player's UUID, so no tornado carries over a
        // respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            TornadoState oldState = ACTIVE.remove(oldPlayer.getUUID());
            if (oldState != null) {
                releaseTargets(oldState);
            }

            TornadoState newState = ACTIVE.remove(newPlayer.getUUID());
            if (newState != null) {
                releaseTargets(newState);
            }
        });
    }

    public static void activate(ServerPlayer player) {
        if (
            player == null
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 30)
                || !isHoldingFan(player)
                || !(player.level() instanceof ServerLevel level)
        ) {
            return;
        }

        // Chakra is spent only after every other check passes; a failed spend returns before any
        // state is created.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        // The heading is the look vector flattened to the horizontal plane. When looking straight
        // up or down, that part is near zero, so it falls back to +Z instead of normalizing a zero
        // vector.
        Vec3 lookAngle = player.getLookAngle();
        Vec3 direction = new Vec3(lookAngle.x, 0.0, lookAngle.z);
        if (direction.lengthSqr() < 1.0E-7) {
            direction = new Vec3(0.0, 0.0, 1.0);
        } else {
            direction = direction.normalize();
        }

        // Rotates the heading 90 degrees in the horizontal plane, for example (1,0,0) gives
        // (0,0,1); heading and right form the basis the particle rings are laid out in.
        Vec3 right = new Vec3(-direction.z, 0.0, direction.x).normalize();
        Vec3 origin = new Vec3(player.getX(), player.getY(), player.getZ()).add(direction.scale(1.8));

        TornadoState previous = ACTIVE.remove(player.getUUID());
        if (previous != null) {
            releaseTargets(previous);
        }

        TornadoState state = new TornadoState(origin, direction, right);
        state.level = level;
        ACTIVE.put(player.getUUID(), state);
        // Draws the first rings on the cast tick so the tornado shows before its first tick
        // update.
        spawnTornadoRings(level, state);

        level.playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            ModSounds.JUTSU_ACTIVATE,
            SoundSource.PLAYERS,
            1.0F,
            0.96F
        );
    }

    private static void tickTornado(ServerPlayer player, TornadoState state) {
        // If the caster is now in another level than the one the tornado was cast in, the tornado
        // ends.
        if (!(player.level() instanceof ServerLevel level) || level != state.level) {
            releaseTargets(state);
            ACTIVE.remove(player.getUUID());
            return;
        }

        state.ageTicks++;

        // The epsilon guards against floating-point shortfall. At 0.28 per tick, the center clamps
        // to 30 on the 108th tick (107 × 0.28 = 29.96). New captures happen only while travelling,
        // but existing captives stay held and damaged afterwards.
        boolean stillTravelling = state.travelDistance < TRAVEL_RANGE - 1.0E-4;
        if (stillTravelling) {
            state.travelDistance = Math.min(TRAVEL_RANGE, state.travelDistance + TRAVEL_SPEED);
        }

        // Rings are redrawn every second tick of age.
        if (state.ageTicks % VISUAL_INTERVAL_TICKS == 0) {
            spawnTornadoRings(level, state);
        }

        if (stillTravelling) {
            captureTargets(player, level, state);
        }
        updateCapturedTargets(player, level, state);

        // Ends at 190 ticks regardless. Otherwise it ends once travel is complete and every living
        // captive has taken all 5 pulses, so with nothing captured it ends on about tick 108.
        boolean finished = state.ageTicks >= MAX_LIFETIME_TICKS
            || (state.travelDistance >= TRAVEL_RANGE - 1.0E-4 && allDamageFinished(state));
        if (finished) {
            releaseTargets(state);
            ACTIVE.remove(player.getUUID());
        }
    }

    private static void captureTargets(ServerPlayer player, ServerLevel level, TornadoState state) {
        Vec3 center = state.currentCenter();
        // The coarse search box is padded by one block; the cylinder tests below do the exact
        // filtering.
        AABB searchBox = new AABB(
            center.x - TORNADO_MAX_RADIUS - 1.0,
            center.y - 1.0,
            center.z - TORNADO_MAX_RADIUS - 1.0,
            center.x + TORNADO_MAX_RADIUS + 1.0,
            center.y + TORNADO_HEIGHT + 1.0,
            center.z + TORNADO_MAX_RADIUS + 1.0
        );

        List<LivingEntity> targets = level.getEntitiesOfClass(
            LivingEntity.class,
            searchBox,
            candidate -> candidate != player
                && candidate.isAlive()
                && !candidate.isSpectator()
                && !state.captured.containsKey(candidate.getUUID())
        );

        for (LivingEntity target : targets) {
            // The vertical band is measured from the tornado base to the target's bounding-box
            // center, with 0.75 tolerance at each end.
            double relativeY = target.getBoundingBox().getCenter().y - center.y;
            if (relativeY < -0.75 || relativeY > TORNADO_HEIGHT + 0.75) {
                continue;
            }

            double dx = target.getX() - center.x;
            double dz = target.getZ() - center.z;
            // Uses the maximum radius for the whole column, not the tapered radius the particles
            // draw at lower heights.
            if (dx * dx + dz * dz > TORNADO_MAX_RADIUS * TORNADO_MAX_RADIUS) {
                continue;
            }

            // The first pulse is due 4 ticks after capture. Already-captured entities are filtered
            // out above, so re-entering the area does not reset their schedule.
            state.captured.put(target.getUUID(), new CapturedTarget(target, state.ageTicks + FIRST_DAMAGE_DELAY_TICKS));
        }
    }

    private static void updateCapturedTargets(ServerPlayer player, ServerLevel level, TornadoState state) {
        Vec3 center = state.currentCenter();
        // The anchor sits 15 blocks above the moving center, so captives are carried along as the
        // tornado travels.
        Vec3 anchor = center.add(0.0, CAPTURE_HEIGHT, 0.0);

        for (UUID targetId : new HashSet<>(state.captured.keySet())) {
            CapturedTarget captured = state.captured.get(targetId);
            if (captured == null) {
                continue;
            }

            LivingEntity target = captured.target;
            // Dropping dead, removed or cross-level captives also keeps allDamageFinished from
            // waiting on them.
            if (target == null || target.isRemoved() || !target.isAlive() || target.level() != level) {
                state.captured.remove(targetId);
                continue;
            }

            pullIntoCenter(target, anchor);

            // A successful hit counts and schedules the next pulse 10 ticks later, so a target
            // captured at tick t is hit at t+4, t+14, t+24, t+34 and t+44. A rejected hit does not
            // count and is retried on the next tick.
            if (captured.damagePulses < DAMAGE_PULSES && state.ageTicks >= captured.nextDamageTick) {
                boolean damaged = ShinobiAttributeSystem.hurtAsNinjutsu(player, target, DAMAGE_PER_PULSE);
                if (damaged) {
                    captured.damagePulses++;
                    captured.nextDamageTick = state.ageTicks + DAMAGE_INTERVAL_TICKS;
                } else {
                    captured.nextDamageTick = state.ageTicks + 1;
                }
            }
        }
    }

    /**
     * Each call closes 38% of the horizontal gap to the anchor and steps at most 0.68 up or 0.28
     * down, snapping any axis within 0.08. A target 10 blocks below the anchor reaches it on the
     * 15th call (14 × 0.68 = 9.52, then 0.48). Players are moved with teleportTo, other entities
     * with setPos. Velocity and fall distance are then zeroed, and hurtMarked flags the motion
     * change for syncing.
     */
    private static void pullIntoCenter(LivingEntity target, Vec3 anchor) {
        double dx = anchor.x - target.getX();
        double dz = anchor.z - target.getZ();

        double nextX = target.getX() + dx * 0.38;
        double nextZ = target.getZ() + dz * 0.38;
        double dy = anchor.y - target.getY();
        double verticalStep;
        if (dy > 0.0) {
            verticalStep = Math.min(0.68, dy);
        } else {
            verticalStep = Math.max(-0.28, dy);
        }
        double nextY = target.getY() + verticalStep;

        if (Math.abs(dx) < 0.08) {
            nextX = anchor.x;
        }
        if (Math.abs(dz) < 0.08) {
            nextZ = anchor.z;
        }
        if (Math.abs(dy) < 0.08) {
            nextY = anchor.y;
        }

        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.teleportTo(nextX, nextY, nextZ);
        } else {
            target.setPos(nextX, nextY, nextZ);
        }

        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        target.fallDistance = 0.0;
    }

    /**
     * Draws 10 rings from y 0.8 to y 29.2 above the center, with radius growing linearly from 2.45
     * at the bottom to 5.0 at the top, 15 particles each. The phase advances 0.34 radians per tick
     * of age, and each ring is offset a further 0.58, so the column appears to twist and spin.
     */
    private static void spawnTornadoRings(ServerLevel level, TornadoState state) {
        Vec3 center = state.currentCenter();
        double phaseBase = state.ageTicks * 0.34;

        for (int ring = 0; ring < VISUAL_RINGS; ring++) {
            double heightProgress = ring / (double) (VISUAL_RINGS - 1);
            double y = 0.8 + heightProgress * (TORNADO_HEIGHT - 1.6);
            double radius = TORNADO_BOTTOM_RADIUS + (TORNADO_MAX_RADIUS - TORNADO_BOTTOM_RADIUS) * heightProgress;
            double ringPhase = phaseBase + ring * 0.58;

            for (int point = 0; point < PARTICLES_PER_RING; point++) {
                double angle = ringPhase + (Math.PI * 2.0 * point / PARTICLES_PER_RING);
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);

                Vec3 radial = state.right.scale(cos * radius).add(state.direction.scale(sin * radius));
                Vec3 spawn = center.add(radial).add(0.0, y, 0.0);
                Vec3 tangent = state.right.scale(-sin).add(state.direction.scale(cos));
                // Each particle drifts forward at the tornado's travel speed, circles along the
                // ring tangent, and rises; both spin and rise grow with height.
                Vec3 velocity = state.direction.scale(TRAVEL_SPEED)
                    .add(tangent.scale(PARTICLE_SPIN_SPEED + heightProgress * 0.055))
                    .add(0.0, PARTICLE_RISE_SPEED + heightProgress * 0.025, 0.0);

                // With a count of 0, the three offset arguments act as the particle's velocity
                // scaled by the final speed argument, not as a random spread.
                level.sendParticles(
                    ModParticles.WIND_GUST,
                    spawn.x,
                    spawn.y,
                    spawn.z,
                    0,
                    velocity.x,
                    velocity.y,
                    velocity.z,
                    1.0
                );
            }
        }
    }

    /**
     * True when nothing was captured, or when every remaining entry has taken all pulses or its
     * target is gone or dead.
     */
    private static boolean allDamageFinished(TornadoState state) {
        if (state.captured.isEmpty()) {
            return true;
        }

        for (CapturedTarget captured : state.captured.values()) {
            if (captured.damagePulses < DAMAGE_PULSES && captured.target != null && !captured.target.isRemoved() && captured.target.isAlive()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Zeroes each remaining captive's motion and accumulated fall distance, then empties the map,
     * so a state is never released twice with effect.
     */
    private static void releaseTargets(TornadoState state) {
        for (CapturedTarget captured : state.captured.values()) {
            LivingEntity target = captured.target;
            if (target != null && !target.isRemoved()) {
                target.setDeltaMovement(Vec3.ZERO);
                target.fallDistance = 0.0;
                target.hurtMarked = true;
            }
        }

        state.captured.clear();
    }

    private static boolean isHoldingFan(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.GIANT_FOLDING_FAN)
            || player.getOffhandItem().is(ModItems.GIANT_FOLDING_FAN);
    }

    /**
     * Mutable per-cast data. The origin and the heading basis are fixed at cast time, while
     * travelDistance and ageTicks advance each tick.
     */
    private static final class TornadoState {
        private final Vec3 origin;
        private final Vec3 direction;
        private final Vec3 right;
        private final Map<UUID, CapturedTarget> captured = new HashMap<>();

        private double travelDistance;
        private int ageTicks;
        /**
         * Assigned by activate right after construction; tickTornado compares it against the
         * caster's current level.
         */
        private ServerLevel level;

        private TornadoState(Vec3 origin, Vec3 direction, Vec3 right) {
            this.origin = origin;
            this.direction = direction;
            this.right = right;
        }

        /**
         * Lies on the heading at the cast's foot height; for example, after 10 ticks it is 2.8
         * blocks past the origin.
         */
        private Vec3 currentCenter() {
            return this.origin.add(this.direction.scale(this.travelDistance));
        }
    }

    /**
     * Per-captive damage schedule: pulses landed so far and the age tick at which the next one is
     * due.
     */
    private static final class CapturedTarget {
        private final LivingEntity target;
        private int damagePulses;
        private int nextDamageTick;

        private CapturedTarget(LivingEntity target, int nextDamageTick) {
            this.target = target;
            this.nextDamageTick = nextDamageTick;
        }
    }
}
