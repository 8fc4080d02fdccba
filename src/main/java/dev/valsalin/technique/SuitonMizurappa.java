/*
 * Runs a held water stream for each player who activates it. The stream lives in a per-player
 * State keyed by UUID in a concurrent map, and a handler at the end of each server tick advances
 * every active state. Each tick blends the aim into a smoothed direction, emits one new slice at
 * the mouth, and moves every slice one step. A slice ends when it reaches a solid block or the
 * full range, and entities inside slices are gathered, then damaged on a per-target interval and
 * pushed. Chakra is spent every ten ticks, and running out, leaving, respawning, no longer being
 * alive or losing technique 39 removes the state.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Water Style stream runtime.
 * <p>
 * A particle-based Water Style stream made of travelling slices:
 * - each slice travels forward at 1 block per tick;
 * - its radius grows as it gets farther away;
 * - each slice has scattered disc particles plus a denser center burst;
 * - the stream only follows the caster's aim direction; it does not steer toward enemies.
 */
public final class SuitonMizurappa {
    /**
     * Distance at which a slice ends, and the denominator for the radius and particle-stage
     * fractions; at SLICE_SPEED 1 a slice makes at most 20 moves.
     */
    private static final double RANGE = 20.0;
    private static final double SLICE_SPEED = 1.0;
    private static final double START_RADIUS = 0.46;
    private static final double END_RADIUS = 2.35;
    /**
     * Weight of the current look direction in each tick's blend; the remaining 0.76 keeps the
     * previous smoothed direction, so the stream trails the aim and catches up over several ticks.
     */
    private static final double AIM_FOLLOW_FACTOR = 0.24;
    /**
     * Spacing of block samples along one slice move; a 1.0 move is split into ceil(1.0 / 0.28) = 4
     * samples.
     */
    private static final double BLOCK_TRACE_STEP = 0.28;

    private static final float BASE_DAMAGE = 5.0F;
    /**
     * Minimum gap in state ticks between damage to the same target, tracked per UUID in
     * State.nextDamageTick.
     */
    private static final int DAMAGE_INTERVAL_TICKS = 20;

    private static final double PUSH_SPEED = 1.08;
    /**
     * Floor on the vertical push, so targets are lifted slightly even when the stream points level
     * or downward.
     */
    private static final double MIN_PUSH_Y = 0.08;

    /**
     * With a cost of 1 every 10 ticks, a held stream spends 2 chakra per second at the usual 20
     * ticks per second.
     */
    private static final int CHAKRA_DRAIN_INTERVAL_TICKS = 10;
    private static final int CHAKRA_DRAIN_COST = 1;

    /**
     * Concurrent map, so removals from player events and from the tick loop can share it.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private SuitonMizurappa() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates a copy of the keys, so removals here or inside tick cannot disturb the
            // loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) {
                    ACTIVE.remove(playerId);
                    continue;
                }
                tick(player);
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // Clears both the old and new UUIDs, so a stream never carries over a respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    /**
     * Ignored when already active, so a second call cannot reset the slices. It needs chakra above
     * zero but spends none here; the first spend comes on the tenth tick.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)) {
            return;
        }
        if (!ShinobiPlayerData.hasTechnique(player, 39) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (ACTIVE.containsKey(player.getUUID()) || ChakraSystem.getChakra(player) <= 0) {
            return;
        }

        Vec3 direction = normalizedLook(player);
        // Starts the smoothed direction at the current look, so the first slice has no blending
        // lag.
        ACTIVE.put(player.getUUID(), new State(direction));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.98F);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.15F, 1.08F);
    }

    public static void deactivate(ServerPlayer player) {
        if (player != null) {
            ACTIVE.remove(player.getUUID());
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    private static void tick(ServerPlayer player) {
        State state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return;
        }
        // Rechecked every tick, so losing the journey or the technique mid-stream stops it.
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 39) || !(player.level() instanceof ServerLevel level)) {
            deactivate(player);
            return;
        }

        state.ageTicks++;
        state.rainSoundTicks++;
        // Restarts the rain sound every 20 ticks as a loop.
        if (state.rainSoundTicks >= 20) {
            state.rainSoundTicks = 0;
            level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, 1.35F, 1.0F);
        }

        state.drainTicks++;
        if (state.drainTicks >= CHAKRA_DRAIN_INTERVAL_TICKS) {
            state.drainTicks = 0;
            // A failed spend stops the stream before this tick's slice is added. The live slices
            // go away with the state and make no end splash.
            if (!ChakraSystem.trySpendChakra(player, CHAKRA_DRAIN_COST)) {
                deactivate(player);
                return;
            }
        }

        Vec3 desired = normalizedLook(player);
        // Example: smoothed (1,0,0) and look (0,0,1) blend to (0.76,0,0.24), which normalizes to
        // about (0.954,0,0.301).
        Vec3 blended = state.smoothedDirection.scale(1.0 - AIM_FOLLOW_FACTOR).add(desired.scale(AIM_FOLLOW_FACTOR));
        // Falls back to the look direction instead of normalizing a near-zero vector.
        if (blended.lengthSqr() < 1.0e-7) {
            blended = desired;
        } else {
            blended = blended.normalize();
        }
        state.smoothedDirection = blended;

        // The mouth sits 0.6 blocks ahead of the eyes along the smoothed direction and 0.1 below.
        Vec3 mouth = player.getEyePosition().add(blended.scale(0.60)).add(0.0, -0.10, 0.0);
        // One slice is added per tick and each lives at most 20 moves, so at most 20 slices exist
        // at once.
        state.slices.add(new FlowSlice(mouth, blended));

        // Shared across all slices, so a target touched by several slices is damaged and pushed
        // once per tick; the map keeps the first slice's direction.
        Set<LivingEntity> hitThisTick = new HashSet<>();
        Map<LivingEntity, Vec3> hitDirections = new HashMap<>();
        Iterator<FlowSlice> iterator = state.slices.iterator();
        while (iterator.hasNext()) {
            FlowSlice slice = iterator.next();

            Vec3 from = slice.position;
            Vec3 to = from.add(slice.direction.scale(SLICE_SPEED));
            // The path is tested before moving. On contact the slice splashes at the contact point
            // with its radius from before this move, and it is removed without collecting targets.
            Vec3 solidContact = findSolidContact(level, from, to);
            if (solidContact != null) {
                spawnEndSplash(level, solidContact, slice.direction, radiusAt(slice.distanceTravelled));
                iterator.remove();
                continue;
            }

            slice.position = to;
            slice.distanceTravelled += SLICE_SPEED;
            double radius = radiusAt(slice.distanceTravelled);
            spawnWaterSlice(level, slice.position, slice.direction, radius, slice.distanceTravelled);

            // After the increment the distance is a whole number, so the fire scan runs at
            // distances 2, 4, …, 20.
            if (((int) Math.floor(slice.distanceTravelled)) % 2 == 0) {
                extinguishFireBlocks(level, slice.position, radius);
            }
            // 近くの火遁を蒸発させる。
            ElementalInteractionEffects.vaporizeFireTechnique(level, slice.position, radius + 0.28);

            collectTargets(player, level, slice, radius, hitThisTick, hitDirections);

            // The epsilon absorbs floating error at 20. The slice has already collected targets at
            // full range before it splashes.
            if (slice.distanceTravelled >= RANGE - 1.0e-6) {
                spawnEndSplash(level, slice.position, slice.direction, radius);
                iterator.remove();
            }
        }

        for (LivingEntity target : hitThisTick) {
            // A missing entry counts as tick 0, so first contact damages at once. Entries stay
            // until the state is removed.
            int nextDamageTick = state.nextDamageTick.getOrDefault(target.getUUID(), 0);
            if (state.ageTicks >= nextDamageTick) {
                hurtIgnoringOrdinaryHitCooldown(player, target);
                state.nextDamageTick.put(target.getUUID(), state.ageTicks + DAMAGE_INTERVAL_TICKS);
            }

            // Uses the first hitting slice's direction, else the current smoothed direction.
            Vec3 pushDirection = hitDirections.getOrDefault(target, state.smoothedDirection);
            pushTowardStreamEnd(target, pushDirection);
        }
    }

    /**
     * Returns +Z when the look vector is near zero.
     */
    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() < 1.0e-7) {
            return new Vec3(0.0, 0.0, 1.0);
        }
        return direction.normalize();
    }

    /**
     * Smoothstep of the range fraction. Example: distance 10 gives t 0.5 and eased 0.5, so radius
     * 0.46 + 1.89 × 0.5 = 1.405; distance 1 gives about 0.474.
     */
    private static double radiusAt(double distance) {
        double t = Math.max(0.0, Math.min(1.0, distance / RANGE));
        double eased = t * t * (3.0 - 2.0 * t);
        return START_RADIUS + (END_RADIUS - START_RADIUS) * eased;
    }

    private static void collectTargets(ServerPlayer caster,
                                       ServerLevel level,
                                       FlowSlice slice,
                                       double radius,
                                       Set<LivingEntity> hitThisTick,
                                       Map<LivingEntity, Vec3> hitDirections) {
        // A broad box of radius + 0.65 filters candidates; the sphere test below is the real
        // check.
        AABB area = new AABB(slice.position, slice.position).inflate(radius + 0.65);
        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                entity -> entity != caster && entity.isAlive() && !entity.isSpectator()
        );
        for (LivingEntity target : targets) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            // Adds a width margin of at least 0.28. Example: width 0.6 gives 0.33, so at radius
            // 1.405 centers within 1.735 are hit.
            double targetRadius = radius + Math.max(0.28, target.getBbWidth() * 0.55);
            double radiusSqr = targetRadius * targetRadius;
            if (targetCenter.distanceToSqr(slice.position) > radiusSqr) {
                continue;
            }
            // Sight is checked from the caster, not from the slice, so a slice can pass a target
            // the caster cannot see without hitting it.
            if (!caster.hasLineOfSight(target)) {
                continue;
            }
            hitThisTick.add(target);
            hitDirections.putIfAbsent(target, slice.direction);
        }
    }

    /**
     * Zeroes invulnerableTime so the vanilla hurt cooldown cannot cancel the hit. It then restores
     * the larger of the new and old values, so an existing cooldown is never shortened.
     */
    private static void hurtIgnoringOrdinaryHitCooldown(ServerPlayer caster, LivingEntity target) {
        int previousInvulnerableTime = target.invulnerableTime;
        target.invulnerableTime = 0;
        ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, BASE_DAMAGE);
        target.invulnerableTime = Math.max(target.invulnerableTime, previousInvulnerableTime);
    }

    private static void pushTowardStreamEnd(LivingEntity target, Vec3 direction) {
        // Replaces the target's velocity rather than adding to it. hurtMarked makes the server
        // send the new velocity to clients, and clearing fallDistance drops fall height gathered
        // before the push.
        Vec3 push = direction.normalize().scale(PUSH_SPEED);
        double pushY = Math.max(push.y, MIN_PUSH_Y);
        target.setDeltaMovement(push.x, pushY, push.z);
        target.hurtMarked = true;
        target.fallDistance = 0.0;
    }

    /**
     * Returns the first sample inside a block with a non-empty collision shape. Samples start at
     * 1/steps, so the start point itself is never tested, and blocks without collision such as
     * fluids are passed through.
     */
    private static Vec3 findSolidContact(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        double distance = delta.length();
        if (distance < 1.0e-7) {
            return null;
        }

        int steps = Math.max(1, (int) Math.ceil(distance / BLOCK_TRACE_STEP));
        for (int i = 1; i <= steps; i++) {
            Vec3 sample = from.lerp(to, (double) i / (double) steps);
            BlockPos pos = BlockPos.containing(sample.x, sample.y, sample.z);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && !state.getCollisionShape(level, pos).isEmpty()) {
                return sample;
            }
        }
        return null;
    }

    private static void extinguishFireBlocks(ServerLevel level, Vec3 center, double radius) {
        // Half-width of the cube scan. Example: radius 0.46 gives ceil(1.01) = 2 and 125 blocks;
        // radius 2.35 gives 3 and 343 blocks.
        int blockRadius = Math.max(1, (int) Math.ceil(radius + 0.55));
        BlockPos origin = BlockPos.containing(center.x, center.y, center.z);
        double radiusSqr = (radius + 0.80) * (radius + 0.80);

        for (int dx = -blockRadius; dx <= blockRadius; dx++) {
            for (int dy = -blockRadius; dy <= blockRadius; dy++) {
                for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (!level.getBlockState(pos).is(Blocks.FIRE) && !level.getBlockState(pos).is(Blocks.SOUL_FIRE)) {
                        continue;
                    }
                    // Only fire within radius + 0.80 of the slice center is removed, trimming the
                    // cube's corners.
                    if (Vec3.atCenterOf(pos).distanceToSqr(center) > radiusSqr) {
                        continue;
                    }
                    level.removeBlock(pos, false);
                    level.sendParticles(ParticleTypes.SPLASH,
                            pos.getX() + 0.5,
                            pos.getY() + 0.45,
                            pos.getZ() + 0.5,
                            5,
                            0.28, 0.18, 0.28,
                            0.08);
                }
            }
        }
    }

    private static void spawnWaterSlice(ServerLevel level, Vec3 center, Vec3 direction, double radius, double distanceTravelled) {
        RandomSource random = level.getRandom();
        // The helper axis is kept away from parallel to the direction so the cross products do not
        // degenerate; right and up span the disc across the stream.
        Vec3 helper = Math.abs(direction.y) < 0.92 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();

        // Example: radius 0.46 gives 5 + 2 = 7 particles and radius 2.35 gives 5 + 10 = 15.
        int count = 5 + (int) Math.round(radius * 4.2);
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // sqrt spreads the particles evenly across the disc.
            double r = Math.sqrt(random.nextDouble()) * radius * 0.88;
            Vec3 offset = right.scale(Math.cos(angle) * r).add(up.scale(Math.sin(angle) * r));
            Vec3 spawn = center.add(offset);
            double lateralSpeed = 0.018 + random.nextDouble() * 0.022;
            double lateralAngle = random.nextDouble() * Math.PI * 2.0;
            Vec3 lateral = right.scale(Math.cos(lateralAngle) * lateralSpeed).add(up.scale(Math.sin(lateralAngle) * lateralSpeed));
            Vec3 velocity = direction.scale(0.16 + random.nextDouble() * 0.08).add(lateral);
            // With a count of 0 the three offset arguments act as one particle's motion, so each
            // particle drifts forward at 0.16–0.24 plus a small sideways speed.
            level.sendParticles(streamParticleAt(distanceTravelled), spawn.x, spawn.y, spawn.z, 0, velocity.x, velocity.y, velocity.z, 1.0);
        }

        // The denser center burst has at least 2 particles, with spread proportional to the
        // radius.
        level.sendParticles(streamParticleAt(distanceTravelled), center.x, center.y, center.z,
                Math.max(2, (int) Math.round(2.0 + radius * 1.8)),
                radius * 0.28, radius * 0.28, radius * 0.28, 0.025);
    }

    /**
     * Picks one of six particle types by the fraction of range travelled. Example: distance 7
     * gives t 0.35, which selects SUITON_STREAM_2.
     */
    private static SimpleParticleType streamParticleAt(double distanceTravelled) {
        double t = Math.max(0.0, Math.min(1.0, distanceTravelled / RANGE));
        if (t < 0.16) {
            return ModParticles.SUITON_STREAM;
        }
        if (t < 0.32) {
            return ModParticles.SUITON_STREAM_1;
        }
        if (t < 0.50) {
            return ModParticles.SUITON_STREAM_2;
        }
        if (t < 0.68) {
            return ModParticles.SUITON_STREAM_3;
        }
        if (t < 0.84) {
            return ModParticles.SUITON_STREAM_4;
        }
        return ModParticles.SUITON_STREAM_5;
    }

    private static void spawnEndSplash(ServerLevel level, Vec3 center, Vec3 direction, double radius) {
        // Spread is the radius clamped to [0.38, 2.4], which also scales the particle count.
        double spread = Math.max(0.38, Math.min(2.4, radius));
        level.sendParticles(ParticleTypes.SPLASH,
                center.x, center.y, center.z,
                12 + (int) Math.round(spread * 5.0),
                spread * 0.52, spread * 0.44, spread * 0.52,
                0.18);
    }

    /**
     * Per-caster state; every counter here advances only inside tick.
     */
    private static final class State {
        private Vec3 smoothedDirection;
        private final List<FlowSlice> slices = new ArrayList<>();
        private final Map<UUID, Integer> nextDamageTick = new HashMap<>();
        private int drainTicks;
        private int ageTicks;
        private int rainSoundTicks;

        private State(Vec3 smoothedDirection) {
            this.smoothedDirection = smoothedDirection;
        }
    }

    /**
     * The direction is fixed at creation, so older slices keep their heading while new ones follow
     * the aim, and the stream bends.
     */
    private static final class FlowSlice {
        private Vec3 position;
        private final Vec3 direction;
        private double distanceTravelled;

        private FlowSlice(Vec3 position, Vec3 direction) {
            this.position = position;
            this.direction = direction;
        }
    }
}
