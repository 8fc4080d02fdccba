/*
 * Runs a sustained fire jet for each player who starts it. activate stores per-player State in a
 * shared map. A server-tick handler then advances every State: it grows the jet's reach, drains
 * chakra, steers the aim toward the look direction, burns and damages living entities inside a
 * cone that widens into a wall, spawns particles and places fire blocks. intersectsAt reads the
 * same map so other code can test a point against live streams. initialize registers the handlers
 * that advance and clear these states, so it must run before activation has any effect.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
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

public final class KatonGokaMekkyaku {

    /**
     * Caps State.currentReach and the distance radiusAt accepts; at 2.5 blocks per tick the jet
     * reaches 50 blocks on its 20th tick.
     */
    private static final double MAX_RANGE = 50.0D;
    private static final double THIN_STREAM_LENGTH = 8.0D;

    // The stream starts thin at the mouth and widens slightly over the first 8 blocks.
    private static final double START_RADIUS = 0.34D;
    /**
     * Radius at the end of the thin stream; radiusAt interpolates linearly from START_RADIUS to
     * this value over the first 8 blocks.
     */
    private static final double THIN_STREAM_END_RADIUS = 0.78D;
    /**
     * Radius from FULL_WALL_DISTANCE onward; affectEntities also inflates its search box by this
     * plus 2, so the box covers the widest part of the jet.
     */
    private static final double END_RADIUS = 15.0D;
    /**
     * Distance at which the eased widening between 8 blocks and this point reaches END_RADIUS.
     */
    private static final double FULL_WALL_DISTANCE = 18.0D;
    private static final double REACH_GROWTH_PER_TICK = 2.50D;

    // Share of the current look direction blended into the jet each tick, so the jet
    // trails behind fast aim changes.
    private static final double AIM_FOLLOW_FACTOR = 0.17D;

    private static final float DAMAGE_PER_PULSE = 10.0F;
    /**
     * Each target takes at most one pulse per 20 ticks, tracked per target in
     * State.nextDamageTick.
     */
    private static final int DAMAGE_INTERVAL_TICKS = 20;
    /**
     * Burning time re-applied on every tick a target stays inside; it only raises a target's
     * remaining fire ticks, never lowers them.
     */
    private static final int BURN_TICKS = 100;

    /**
     * One point of chakra is spent every 10 ticks; a failed spend ends the jet.
     */
    private static final int CHAKRA_DRAIN_INTERVAL_TICKS = 10;
    private static final int CHAKRA_DRAIN_COST = 1;

    /**
     * Gap along the axis between wide-wall particle slices.
     */
    private static final double VISUAL_STEP = 1.35D;
    /**
     * Particles and terrain ignition run only on even ticks, which halves their cost.
     */
    private static final int VISUAL_INTERVAL_TICKS = 2;
    private static final int IGNITION_INTERVAL_TICKS = 2;

    /**
     * Keyed by caster UUID and shared by the tick handler, activate, deactivate and intersectsAt;
     * a key present here means the jet is on.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private KatonGokaMekkyaku() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Keys are copied first because tick and the liveness check below can remove entries
            // during the loop.
            List<UUID> ids = new ArrayList<>(ACTIVE.keySet());
            for (UUID id : ids) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                // Casters who are offline or dead lose their jet here, before tick runs for them.
                if (player == null || !player.isAlive()) {
                    ACTIVE.remove(id);
                    continue;
                }
                tick(player);
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // Clears both the old and new player UUIDs so a respawned player never keeps a jet from
        // before death.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    /**
     * Returns silently when any precondition fails. Calling it while a jet is already active does
     * not reset that jet's reach or aim.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 41)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (ACTIVE.containsKey(player.getUUID()) || ChakraSystem.getChakra(player) <= 0) {
            return;
        }

        // Seeds the smoothed direction with the current look, so the first tick's blend starts
        // from where the player is aiming.
        Vec3 direction = normalizedLook(player);
        ACTIVE.put(player.getUUID(), new State(direction));
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.82F);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 2.25F, 0.58F);
    }

    public static void deactivate(ServerPlayer player) {
        if (player != null) {
            ACTIVE.remove(player.getUUID());
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Tests whether a point, widened by the given contact radius, lies inside any active fire stream
     * in the given level.
     */
    public static boolean intersectsAt(ServerLevel level, Vec3 center, double contactRadius) {
        // A negative contact radius is treated as zero.
        double extra = Math.max(0.0D, contactRadius);
        for (Map.Entry<UUID, State> entry : ACTIVE.entrySet()) {
            ServerPlayer caster = level.getServer().getPlayerList().getPlayer(entry.getKey());
            State state = entry.getValue();
            // Skips casters who are offline, in another level, or without state, so only streams
            // in the queried level count.
            if (caster == null || caster.level() != level || state == null) {
                continue;
            }

            Vec3 direction = state.smoothedDirection;
            // Uses the same mouth formula as tick. It combines the caster's current eye position
            // with the direction from the last completed tick.
            Vec3 mouth = caster.getEyePosition()
                    .add(direction.scale(0.58D))
                    .add(0.0D, -0.10D, 0.0D);

            Vec3 relative = center.subtract(mouth);
            double forward = relative.dot(direction);
            // Points slightly behind the mouth or just past the tip still count when within the
            // contact radius.
            if (forward < -extra || forward > state.currentReach + extra) {
                continue;
            }

            // Projects the point onto the jet's segment. Example: with reach 20 and extra 5, a
            // point at forward 23 passes the range test, samples 20, and must lie within 15 + 5 =
            // 20 blocks of the tip.
            double sampled = Math.max(0.0D, Math.min(state.currentReach, forward));
            Vec3 axis = mouth.add(direction.scale(sampled));
            double radius = radiusAt(sampled) + extra;
            if (center.distanceToSqr(axis) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order per tick: validate, grow reach, drain chakra, steer, hit entities, then visuals,
     * ignition and sound, all using the same mouth and direction.
     */
    private static void tick(ServerPlayer player) {
        State state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return;
        }
        // Conditions checked at activation are rechecked every tick, so losing the technique or
        // leaving a server level ends the jet.
        if (!ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 41)
                || !(player.level() instanceof ServerLevel level)) {
            deactivate(player);
            return;
        }

        state.ageTicks++;
        // Reach grows from 0, so the jet extends outward over its first 20 ticks instead of
        // appearing at full length.
        state.currentReach = Math.min(MAX_RANGE, state.currentReach + REACH_GROWTH_PER_TICK);

        state.drainTicks++;
        if (state.drainTicks >= CHAKRA_DRAIN_INTERVAL_TICKS) {
            state.drainTicks = 0;
            if (!ChakraSystem.trySpendChakra(player, CHAKRA_DRAIN_COST)) {
                deactivate(player);
                return;
            }
        }

        Vec3 desired = normalizedLook(player);
        // Keeps 83% of the previous direction and adds 17% of the current look. Opposite vectors
        // can cancel to nearly zero, and then the look direction is used directly.
        Vec3 blended = state.smoothedDirection.scale(1.0D - AIM_FOLLOW_FACTOR)
                .add(desired.scale(AIM_FOLLOW_FACTOR));
        if (blended.lengthSqr() < 1.0E-7D) {
            blended = desired;
        } else {
            blended = blended.normalize();
        }
        state.smoothedDirection = blended;

        Vec3 mouth = player.getEyePosition()
                .add(blended.scale(0.58D))
                .add(0.0D, -0.10D, 0.0D);

        // Entities are handled every tick, while visuals and ignition below run only on even
        // ticks.
        affectEntities(player, level, state, mouth, blended);

        if (state.ageTicks % VISUAL_INTERVAL_TICKS == 0) {
            spawnFireSea(level, mouth, blended, state.currentReach);
        }
        if (state.ageTicks % IGNITION_INTERVAL_TICKS == 0) {
            igniteTerrain(level, mouth, blended, state.currentReach);
        }

        // Every 16 ticks a roar plays at 55% of the reach, capped at 18 blocks from the mouth.
        if (state.ageTicks % 16 == 0) {
            Vec3 soundPos = mouth.add(blended.scale(Math.min(18.0D, state.currentReach * 0.55D)));
            level.playSound(null, soundPos.x, soundPos.y, soundPos.z,
                    SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.65F, 0.42F);
        }
    }

    /**
     * Falls back to +Z when the look vector is degenerate, so normalization never divides by zero.
     */
    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() < 1.0E-7D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.normalize();
    }

    /**
     * Example: d=4 gives t=0.5 and radius 0.34 + 0.44·0.5 = 0.56. d=13 gives t=0.5, eased = 1 −
     * 0.125 = 0.875, and radius 0.78 + 14.22·0.875 ≈ 13.22. The cubic ease-out makes the wall
     * widen fast just past the thin stream.
     */
    private static double radiusAt(double distance) {
        double d = Math.max(0.0D, Math.min(MAX_RANGE, distance));
        if (d <= THIN_STREAM_LENGTH) {
            double t = d / THIN_STREAM_LENGTH;
            return START_RADIUS + (THIN_STREAM_END_RADIUS - START_RADIUS) * t;
        }
        if (d >= FULL_WALL_DISTANCE) {
            return END_RADIUS;
        }

        double t = (d - THIN_STREAM_LENGTH) / (FULL_WALL_DISTANCE - THIN_STREAM_LENGTH);
        t = Math.max(0.0D, Math.min(1.0D, t));
        double eased = 1.0D - Math.pow(1.0D - t, 3.0D);
        return THIN_STREAM_END_RADIUS + (END_RADIUS - THIN_STREAM_END_RADIUS) * eased;
    }

    /**
     * A cheap box query first collects candidates along the whole segment. The exact volume test
     * and the caster's line of sight then filter them, so walls shield targets.
     */
    private static void affectEntities(ServerPlayer caster, ServerLevel level, State state, Vec3 mouth, Vec3 direction) {
        Vec3 end = mouth.add(direction.scale(state.currentReach));
        AABB search = new AABB(mouth, end).inflate(END_RADIUS + 2.0D);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, search,
                target -> target != caster && target.isAlive() && !target.isSpectator());

        for (LivingEntity target : targets) {
            if (!isInsideFireVolume(mouth, direction, state.currentReach, target) || !caster.hasLineOfSight(target)) {
                continue;
            }

            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), BURN_TICKS));

            // A target not yet in the map defaults to 0, so it is hit on first contact. Example:
            // hit at age 5, next hit no earlier than age 25.
            int nextDamageTick = state.nextDamageTick.getOrDefault(target.getUUID(), 0);
            if (state.ageTicks >= nextDamageTick) {
                hurtIgnoringOrdinaryHitCooldown(caster, target);
                state.nextDamageTick.put(target.getUUID(), state.ageTicks + DAMAGE_INTERVAL_TICKS);
            }
        }
    }

    /**
     * Tests a target's bounding box against the jet rather than a single point. Allowances scale
     * with the entity's width, so larger mobs are caught earlier.
     */
    private static boolean isInsideFireVolume(Vec3 mouth, Vec3 direction, double reach, LivingEntity target) {
        Vec3 targetCenter = target.getBoundingBox().getCenter();
        Vec3 relative = targetCenter.subtract(mouth);
        double forward = relative.dot(direction);
        double longitudinalAllowance = Math.max(0.35D, target.getBbWidth() * 0.55D);
        if (forward < -longitudinalAllowance || forward > reach + longitudinalAllowance) {
            return false;
        }

        double sampledForward = Math.max(0.0D, Math.min(reach, forward));
        Vec3 axisPoint = mouth.add(direction.scale(sampledForward));
        double radius = radiusAt(sampledForward) + Math.max(0.30D, target.getBbWidth() * 0.55D);

        // In the thin cone the box must lie within the radius of the nearest axis point. In the
        // wide wall the cross-section is tested as a square on the right and up axes, which
        // catches corners a circle would miss.
        if (sampledForward <= THIN_STREAM_LENGTH) {
            return distanceToAabbSqr(axisPoint, target.getBoundingBox()) <= radius * radius;
        }

        // A near-vertical jet would make a cross product with world up degenerate, so world X is
        // used as the helper instead.
        Vec3 helper = Math.abs(direction.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();
        Vec3 delta = targetCenter.subtract(axisPoint);
        // Width and height allowances have minimums, so small entities still get a usable margin.
        double halfWidthAllowance = Math.max(target.getBbWidth(), 0.60D) * 0.55D;
        double halfHeightAllowance = Math.max(target.getBbHeight(), 1.0D) * 0.50D;
        return Math.abs(delta.dot(right)) <= radius + halfWidthAllowance
                && Math.abs(delta.dot(up)) <= radius + halfHeightAllowance;
    }

    /**
     * Clamps the point into the box on each axis to find the box's nearest point, then returns the
     * squared distance to it.
     */
    private static double distanceToAabbSqr(Vec3 point, net.minecraft.world.phys.AABB box) {
        double x = Math.max(box.minX, Math.min(point.x, box.maxX));
        double y = Math.max(box.minY, Math.min(point.y, box.maxY));
        double z = Math.max(box.minZ, Math.min(point.z, box.maxZ));
        return point.distanceToSqr(x, y, z);
    }

    /**
     * Clears the target's hurt-immunity frames right before dealing the pulse through the shared
     * fire ninjutsu damage path, then keeps whichever cooldown is longer: the new one or the old one.
     */
    private static void hurtIgnoringOrdinaryHitCooldown(ServerPlayer caster, LivingEntity target) {
        // The old immunity is restored if longer, so this pulse bypasses cooldowns from ordinary
        // hits without shortening them.
        int previousInvulnerableTime = target.invulnerableTime;
        target.invulnerableTime = 0;
        ShinobiAttributeSystem.hurtAsFireNinjutsu(caster, target, DAMAGE_PER_PULSE);
        target.invulnerableTime = Math.max(target.invulnerableTime, previousInvulnerableTime);
    }

    /**
     * Builds a right/up frame across the jet, then emits cross-section slices: dense small ones
     * every 0.9 blocks within 8 blocks, and wall slices every 1.35 blocks from 9.5 blocks to the
     * tip.
     */
    private static void spawnFireSea(ServerLevel level, Vec3 mouth, Vec3 direction, double reach) {
        RandomSource random = level.getRandom();
        Vec3 helper = Math.abs(direction.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();

        // 1) The first 8 blocks are a compact conical blaze.
        for (double distance = 0.70D; distance <= Math.min(reach, THIN_STREAM_LENGTH); distance += 0.90D) {
            // Both loops stop at the current reach, so a jet still growing shows only its extended
            // part.
            Vec3 center = mouth.add(direction.scale(distance));
            double radius = radiusAt(distance);
            spawnMixedFireSlice(level, random, center, direction, right, up, radius, true);
        }

        // 2) Beyond the thin stream each slice is filled with a grid of emitters so the
        //    widening wall keeps a clear silhouette.
        for (double distance = THIN_STREAM_LENGTH + 1.5D; distance <= reach + 0.001D; distance += VISUAL_STEP) {
            Vec3 center = mouth.add(direction.scale(distance));
            double radius = radiusAt(distance);
            spawnMixedFireSlice(level, random, center, direction, right, up, radius, false);
        }
    }

    /**
     * Thin slices emit a small cluster at the center. Wide slices lay a square grid of emitters
     * across the radius, add random banks, and finish with forward-moving wisps.
     */
    private static void spawnMixedFireSlice(ServerLevel level, RandomSource random, Vec3 center, Vec3 direction,
                                            Vec3 right, Vec3 up, double radius, boolean thinStream) {
        if (thinStream) {
            double coreSpread = radius * 0.30D;
            double flameSpread = radius * 0.42D;
            level.sendParticles(ModParticles.GOKAKYU_CORE, center.x, center.y, center.z,
                    2, coreSpread, coreSpread, coreSpread, 0.0D);
            level.sendParticles(ModParticles.FIRE_JUTSU, center.x, center.y, center.z,
                    5, flameSpread, flameSpread, flameSpread, 0.055D);
            level.sendParticles(ModParticles.KATON_FLAME_ARC, center.x, center.y, center.z,
                    2, flameSpread * 0.76D, flameSpread * 0.76D, flameSpread * 0.76D, 0.035D);
            spawnForwardWisps(level, random, center, direction, right, up, radius, true);
            return;
        }

        double fullness = Math.max(0.0D, Math.min(1.0D, radius / END_RADIUS));
        // Example: radius 13 gives gridHalf 3, a 7×7 grid and spacing 12.48 / 3 = 4.16; radius 4
        // gives a 3×3 grid.
        int gridHalf = radius >= 12.0D ? 3 : radius >= 6.0D ? 2 : 1;
        int gridSize = gridHalf * 2 + 1;
        double edge = radius * 0.96D;
        double spacing = gridHalf == 0 ? 0.0D : edge / gridHalf;
        double localSpread = Math.max(0.42D, spacing * 0.62D);
        double longitudinalSpread = Math.max(0.34D, VISUAL_STEP * 0.52D);

        for (int ix = -gridHalf; ix <= gridHalf; ix++) {
            for (int iy = -gridHalf; iy <= gridHalf; iy++) {
                Vec3 cell = center.add(right.scale(ix * spacing)).add(up.scale(iy * spacing));
                int edgeBoost = Math.abs(ix) == gridHalf || Math.abs(iy) == gridHalf ? 1 : 0;
                // Edge cells get extra flame and aura particles, and fuller slices get more flame
                // and core particles, so the rim and the far wall read denser.
                int flameCount = 5 + edgeBoost + (int) Math.round(fullness * 3.0D);
                int coreCount = 2 + (fullness > 0.65D ? 1 : 0);
                int auraCount = 1 + (edgeBoost > 0 ? 1 : 0);

                level.sendParticles(ModParticles.GOKAKYU_CORE, cell.x, cell.y, cell.z,
                        coreCount, localSpread * 0.72D, localSpread * 0.72D, longitudinalSpread, 0.0D);
                level.sendParticles(ModParticles.FIRE_JUTSU, cell.x, cell.y, cell.z,
                        flameCount, localSpread, localSpread, longitudinalSpread * 1.12D, 0.060D);
                level.sendParticles(ModParticles.KATON_FLAME_ARC, cell.x, cell.y, cell.z,
                        auraCount, localSpread * 0.84D, localSpread * 0.84D, longitudinalSpread, 0.042D);
            }
        }

        // Randomly placed banks of core and flame particles, set slightly behind the slice,
        // fill the gaps between grid cells.
        int banks = radius >= 12.0D ? 18 : 10;
        // Banks sit up to 1.25 blocks behind the slice, adding depth between slices as well as
        // between cells.
        for (int i = 0; i < banks; i++) {
            double horizontal = (random.nextDouble() * 2.0D - 1.0D) * radius * 0.98D;
            double vertical = (random.nextDouble() * 2.0D - 1.0D) * radius * 0.98D;
            Vec3 bank = center.add(right.scale(horizontal)).add(up.scale(vertical))
                    .subtract(direction.scale(random.nextDouble() * 1.25D));
            level.sendParticles(ModParticles.GOKAKYU_CORE, bank.x, bank.y, bank.z,
                    3, Math.max(0.45D, radius * 0.075D), Math.max(0.45D, radius * 0.075D), 0.60D, 0.0D);
            level.sendParticles(ModParticles.FIRE_JUTSU, bank.x, bank.y, bank.z,
                    8, Math.max(0.60D, radius * 0.095D), Math.max(0.60D, radius * 0.095D), 0.75D, 0.055D);
        }

        spawnForwardWisps(level, random, center, direction, right, up, radius, false);
    }

    /**
     * With count 0, sendParticles treats the offsets as a velocity scaled by the speed argument,
     * so each wisp flies forward along the jet. Example: a wall slice of radius 15 gets 12 + 32 =
     * 44 wisps, clamped to 14–46.
     */
    private static void spawnForwardWisps(ServerLevel level, RandomSource random, Vec3 center, Vec3 direction,
                                          Vec3 right, Vec3 up, double radius, boolean thinStream) {
        int forwardWisps = thinStream ? 3 : Math.max(14, Math.min(46, 12 + (int) Math.round(radius * 2.1D)));
        for (int i = 0; i < forwardWisps; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // The square root spreads points evenly over the disc instead of bunching them at its
            // center.
            double r = Math.sqrt(random.nextDouble()) * radius * (thinStream ? 0.28D : 0.88D);
            Vec3 lateral = right.scale(Math.cos(angle) * r).add(up.scale(Math.sin(angle) * r));
            Vec3 spawn = center.subtract(direction.scale(thinStream ? 0.35D : 1.1D + random.nextDouble() * 1.65D)).add(lateral);
            Vec3 velocity = direction.scale(0.30D + random.nextDouble() * 0.20D)
                    .add(right.scale((random.nextDouble() - 0.5D) * 0.045D))
                    .add(up.scale((random.nextDouble() - 0.5D) * 0.045D));
            level.sendParticles(ModParticles.FIRE_JUTSU, spawn.x, spawn.y, spawn.z,
                    0, velocity.x, velocity.y, velocity.z, 1.0D);
        }
    }

    /**
     * Places fire at random points inside the jet volume, plus fixed points on the centerline.
     * Example: reach 50 gives 12 + 35 = 47 random samples, clamped to 12–48.
     */
    private static void igniteTerrain(ServerLevel level, Vec3 mouth, Vec3 direction, double reach) {
        if (reach < 1.0D) {
            return;
        }

        RandomSource random = level.getRandom();
        Vec3 helper = Math.abs(direction.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();

        int randomSamples = Math.max(12, Math.min(48, 12 + (int) Math.round(reach * 0.70D)));
        for (int i = 0; i < randomSamples; i++) {
            // Random samples start 1 block past the mouth; the 0.01 floor keeps the range positive
            // near a reach of 1.
            double distance = 1.0D + random.nextDouble() * Math.max(0.01D, reach - 1.0D);
            double radius = radiusAt(distance);
            double side = (random.nextDouble() * 2.0D - 1.0D) * radius * 0.96D;
            double vertical = (random.nextDouble() * 2.0D - 1.0D) * radius * 0.96D;
            Vec3 sample = mouth.add(direction.scale(distance)).add(right.scale(side)).add(up.scale(vertical));
            tryIgniteAround(level, BlockPos.containing(sample.x, sample.y, sample.z));
        }

        // Extra samples along the centerline every 8 blocks, independent of the random scatter.
        for (double distance = 4.0D; distance <= reach; distance += 8.0D) {
            // Centerline samples fall at 4, 12, 20 … blocks.
            Vec3 sample = mouth.add(direction.scale(distance));
            tryIgniteAround(level, BlockPos.containing(sample.x, sample.y, sample.z));
        }
    }

    /**
     * Scans a 3×3 column from 2 blocks above to 3 below the sample, top layer first, and places
     * fire in the first air or replaceable, fluid-free cell where fire can survive. At most one
     * block is set per call.
     */
    private static void tryIgniteAround(ServerLevel level, BlockPos origin) {
        BlockState fire = Blocks.FIRE.defaultBlockState();

        for (int dy = 2; dy >= -3; dy--) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos candidate = origin.offset(dx, dy, dz);
                    BlockState current = level.getBlockState(candidate);
                    if ((current.isAir() || current.canBeReplaced()) && current.getFluidState().isEmpty()
                            && fire.canSurvive(level, candidate)) {
                        level.setBlockAndUpdate(candidate, fire);
                        return;
                    }
                }
            }
        }

        // Otherwise find the first solid block below the sampled point and try to place
        // fire just above it.
        for (int down = 0; down <= 5; down++) {
            // Fallback when no cell fits: walk down up to 5 blocks to the first block with a
            // collision shape and try the cell directly above it.
            BlockPos ground = origin.below(down);
            BlockState groundState = level.getBlockState(ground);
            if (groundState.getCollisionShape(level, ground).isEmpty()) {
                continue;
            }
            BlockPos candidate = ground.above();
            BlockState current = level.getBlockState(candidate);
            if ((current.isAir() || current.canBeReplaced()) && current.getFluidState().isEmpty()
                    && fire.canSurvive(level, candidate)) {
                level.setBlockAndUpdate(candidate, fire);
            }
            // Stops at the first solid block whether or not fire was placed, so the search never
            // continues to lower ground.
            return;
        }
    }

    /**
     * Mutable per-caster jet state, read and written only through the ACTIVE map.
     */
    private static final class State {
        private Vec3 smoothedDirection;
        /**
         * Maps target UUID to the earliest ageTicks at which that target may take another damage
         * pulse.
         */
        private final Map<UUID, Integer> nextDamageTick = new HashMap<>();
        /**
         * Starts at 0 and grows each tick up to MAX_RANGE.
         */
        private double currentReach;
        /**
         * Counts ticks since the last chakra spend and resets at CHAKRA_DRAIN_INTERVAL_TICKS.
         */
        private int drainTicks;
        /**
         * Ticks since activation; drives damage timing and the even-tick and 16-tick schedules.
         */
        private int ageTicks;

        private State(Vec3 smoothedDirection) {
            this.smoothedDirection = smoothedDirection;
        }
    }
}
