/*
 * Runs a four-wave wind-blade attack for a player holding the giant folding fan. activate checks
 * the player's progress, technique 60, the fan and chakra, fixes an aiming frame and fires the
 * first wave; the server-tick handler registered by initialize advances the cast after that.
 * Per-player cast state lives in the shared ACTIVE map keyed by UUID, and the tick, leave and
 * respawn handlers prune it. Each tick a cast may launch more waves, then pushes every live wave's
 * front 1.5 blocks forward, damaging living entities inside that wave's three blade lanes and
 * clearing leaves and some logs in the swept slab. Without initialize's handlers, a cast fires its
 * first wave and then never advances or leaves the map.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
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

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 風遁・大かまいたちの術。
 * 巨大な折りたたみ扇を持っていると、交差する真空刃を0.5秒間隔で四連発し、
 * 直線上の敵を切り裂き、葉や一部の原木を切り倒す。
 */
public final class FutonOkamaitachiNoJutsu {
    private static final int CHAKRA_COST = 16;
    private static final float DAMAGE_PER_WAVE = 7.0f;
    /**
     * Waves launch at cast ages 0 (in activate), 10, 20 and 30 ticks. At FRONT_SPEED 1.5 a wave
     * needs 20 ticks to reach RANGE 30, so the last wave ends at age 50.
     */
    private static final int WAVE_COUNT = 4;
    private static final int WAVE_INTERVAL_TICKS = 10;              // 0.5秒間隔で連射
    private static final double RANGE = 30.0;
    private static final double FRONT_SPEED = 1.5;                  // 1tickあたりの前進距離
    /**
     * Half extents of each blade's elliptical hit zone before the target's own size is added.
     */
    private static final double HALF_WIDTH = 4.8;
    private static final double HALF_HEIGHT = 1.85;
    private static final double MAX_SIDE_OFFSET = 8.0;
    private static final double MAX_VERTICAL_OFFSET = 3.5;
    private static final double TOTAL_HALF_WIDTH = 12.8;            // HALF_WIDTH + MAX_SIDE_OFFSET
    private static final double TOTAL_HALF_HEIGHT = 5.35;           // HALF_HEIGHT + MAX_VERTICAL_OFFSET
    // 1発は横に3つ並んだ刃。上下段は互い違いで、左右は少しずつ分ける。
    private static final double[][] BLADE_SIDE_OFFSETS = {
            {-7.5, 0.0, 7.5},
            {-6.5, 0.0, 6.5},
            {-8.0, 0.0, 8.0},
            {-7.0, 0.0, 7.0}
    };
    /**
     * Row i gives the up offsets for wave i, paired element by element with the side offsets in
     * BLADE_SIDE_OFFSETS; waveIndex indexes both tables directly, so each needs a row for every
     * one of the WAVE_COUNT waves.
     */
    private static final double[][] BLADE_VERTICAL_OFFSETS = {
            {-2.8, 2.8, -0.4},
            {2.4, -2.4, 2.4},
            {-0.8, 3.5, -1.8},
            {3.0, -2.8, 0.8}
    };
    private static final int CRESCENT_PARTICLES = 100;              // 1本の刃あたり
    private static final double CRESCENT_THICKNESS = 0.055;
    /**
     * Up-per-right ratio of each crossing blade; at the blade tip, x = 4.8, it lifts or drops a
     * particle by about 0.85.
     */
    private static final double X_BLADE_SLOPE = 0.1763;             // 交差する刃の傾き
    /**
     * Forward spacing of the cross-sections cutVegetation samples; a 1.5 front step is sampled at
     * 0, 0.75 and 1.5 past the previous front.
     */
    private static final double BLOCK_SAMPLE_STEP = 0.75;

    /**
     * One cast per player; calling activate again replaces any running cast and drops its
     * remaining waves.
     */
    private static final Map<UUID, CastState> ACTIVE = new HashMap<>();

    private FutonOkamaitachiNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates a copy of the keys because this loop and tickCast remove entries from
            // ACTIVE while it runs.
            for (UUID playerId : new HashSet<>(ACTIVE.keySet())) {
                CastState state = ACTIVE.get(playerId);
                if (state == null) {
                    continue;
                }
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) {
                    ACTIVE.remove(playerId);
                    continue;
                }
                tickCast(player, state);
            }
        });
        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // Both UUIDs are cleared so a cast started before respawn does not keep firing from its
        // old origin.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        if (player == null
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 60)
                || !isHoldingFan(player)
                || !(player.level() instanceof ServerLevel level)
                || !ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        Vec3 direction = player.getLookAngle();
        // A zero look vector cannot be normalized, so it falls back to +Z.
        if (direction.lengthSqr() < 1.0E-7) {
            direction = new Vec3(0.0, 0.0, 1.0);
        } else {
            direction = direction.normalize();
        }
        // The helper axis must not be nearly parallel to direction, or the cross product
        // collapses. World up is used unless the player looks almost straight up or down (|y| ≥
        // 0.92), in which case world X is used. right and up are then unit vectors perpendicular
        // to the aim.
        Vec3 helper = Math.abs(direction.y) < 0.92 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();
        // Waves start one block ahead of the eyes and 0.32 lower; origin and frame are frozen
        // here, so turning afterwards does not steer later waves.
        Vec3 origin = player.getEyePosition().add(direction.scale(1.0)).add(0.0, -0.32, 0.0);

        // The tree seed mixes game time with the UUID's high bits, so each cast picks its own set
        // of log columns.
        CastState state = new CastState(origin, direction, right, up, level.getGameTime() ^ player.getUUID().getMostSignificantBits());
        ACTIVE.put(player.getUUID(), state);
        // This wave does not move until the next tick, whereas waves launched from tickCast move
        // in the same tick they appear.
        launchWave(level, state); // 1発目は即座に発射する
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0f, 0.9f);
    }

    private static void tickCast(ServerPlayer player, CastState state) {
        if (!(player.level() instanceof ServerLevel level)) {
            ACTIVE.remove(player.getUUID());
            return;
        }
        // ageTicks is 1 on the first tick after activate; since launchedWaves is already 1, the
        // loop first fires at age 10 (1 × 10), then at 20 and 30.
        state.ageTicks++;
        while (state.launchedWaves < WAVE_COUNT && state.ageTicks >= state.launchedWaves * WAVE_INTERVAL_TICKS) {
            launchWave(level, state);
        }

        Iterator<WaveState> iterator = state.waves.iterator();
        while (iterator.hasNext()) {
            WaveState wave = iterator.next();
            double previousFront = wave.frontDistance;
            // The front is clamped at RANGE, so the last step may be shorter: from 28.5 it goes to
            // 30.0 and the wave is then removed.
            double nextFront = Math.min(RANGE, previousFront + FRONT_SPEED);
            hitTargetsInFrontSegment(player, level, state, wave, previousFront, nextFront);
            // Vegetation is cleared across the whole cross-section rectangle, not only the blade
            // lanes.
            cutVegetation(level, player, state, previousFront, nextFront);
            wave.frontDistance = nextFront;
            // The tolerance absorbs floating error from repeated 1.5 additions.
            if (nextFront >= RANGE - 0.0001) {
                iterator.remove();
            }
        }
        // The cast ends only after all four waves were launched and each one has reached RANGE.
        if (state.launchedWaves >= WAVE_COUNT && state.waves.isEmpty()) {
            ACTIVE.remove(player.getUUID());
        }
    }

    private static void launchWave(ServerLevel level, CastState state) {
        if (state.launchedWaves >= WAVE_COUNT) {
            return;
        }
        int waveIndex = state.launchedWaves;
        WaveState wave = new WaveState(waveIndex);
        state.waves.add(wave);
        // tickCast's while loop terminates only because this increment happens here.
        state.launchedWaves++;
        // Particles are sent once per wave with the front speed as their velocity, so the visual
        // travels with the wave instead of being re-sent every tick.
        spawnWaveVisual(level, state, waveIndex, 0.0);
    }

    private static void hitTargetsInFrontSegment(ServerPlayer player, ServerLevel level, CastState state, WaveState wave, double from, double to) {
        Vec3 segmentStart = state.origin.add(state.direction.scale(from));
        Vec3 segmentEnd = state.origin.add(state.direction.scale(to));
        // A world-axis box around the segment, widened by the full side and vertical reach plus
        // one block, is only a coarse filter; the lane test below discards the extra entities.
        AABB search = new AABB(
                Math.min(segmentStart.x, segmentEnd.x), Math.min(segmentStart.y, segmentEnd.y), Math.min(segmentStart.z, segmentEnd.z),
                Math.max(segmentStart.x, segmentEnd.x), Math.max(segmentStart.y, segmentEnd.y), Math.max(segmentStart.z, segmentEnd.z)
        ).inflate(TOTAL_HALF_WIDTH + 1.0, TOTAL_HALF_HEIGHT + 1.0, TOTAL_HALF_WIDTH + 1.0);

        // Entities this wave already damaged are excluded, but each wave keeps its own set, so
        // later waves can hit them again.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, search, candidate ->
                candidate != player
                        && candidate.isAlive()
                        && !candidate.isSpectator()
                        && !wave.hitTargets.contains(candidate.getUUID()));
        for (LivingEntity target : targets) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            Vec3 relative = targetCenter.subtract(state.origin);
            double forwardDistance = relative.dot(state.direction);
            // Only targets whose centre projects within 0.9 of this tick's forward segment count,
            // so a target is tested when the front passes it.
            if (forwardDistance < from - 0.90 || forwardDistance > to + 0.90) {
                continue;
            }
            double side = relative.dot(state.right);
            double verticalDistance = relative.dot(state.up);
            // 各刃の位置を中心とした楕円で当たりを判定する
            double sideAllowance = HALF_WIDTH + target.getBbWidth() * 0.5;
            // For a target 0.6 wide and 1.8 tall, the allowances are 4.8 + 0.3 = 5.1 and 1.85 +
            // 0.63 = 2.48.
            double verticalAllowance = HALF_HEIGHT + target.getBbHeight() * 0.35;
            if (!insideAnyBladeLane(wave.waveIndex, side, verticalDistance, sideAllowance, verticalAllowance) || !player.hasLineOfSight(target)) {
                continue;
            }
            // invulnerableTime is zeroed so the wave lands even right after other damage. It is
            // then restored to the larger of the new and old values, so this hit never shortens an
            // existing invulnerability.
            int previousInvulnerableTime = target.invulnerableTime;
            target.invulnerableTime = 0;
            boolean damaged = ShinobiAttributeSystem.hurtAsNinjutsu(player, target, DAMAGE_PER_WAVE);
            target.invulnerableTime = Math.max(target.invulnerableTime, previousInvulnerableTime);
            // A failed hit leaves the target unrecorded, so it may be retried on the next tick
            // while it is still within 0.9 of the front.
            if (damaged) {
                wave.hitTargets.add(target.getUUID()); // 同じ刃で毎tick多段ヒットしないようにする
            }
        }
    }

    /**
     * Tests a side/up position against the three lane ellipses of one wave. Example for wave 0
     * with allowances 5.1 and 2.48: side 10 and up 0 give lane 2 deltas of 2.5 and 0.4, and
     * 6.25/26.01 + 0.16/6.15 ≈ 0.27 ≤ 1, so the target is inside.
     */
    private static boolean insideAnyBladeLane(int waveIndex, double side, double verticalDistance, double sideAllowance, double verticalAllowance) {
        double[] sides = BLADE_SIDE_OFFSETS[waveIndex];
        double[] heights = BLADE_VERTICAL_OFFSETS[waveIndex];
        for (int lane = 0; lane < 3; lane++) {
            double laneSide = side - sides[lane];
            double laneVertical = verticalDistance - heights[lane];
            double ellipse = laneSide * laneSide / (sideAllowance * sideAllowance)
                    + laneVertical * laneVertical / (verticalAllowance * verticalAllowance);
            if (ellipse <= 1.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * At each forward sample, walks a grid of 27 side steps by 13 vertical steps, one block apart
     * (ceil of 12.8 and of 5.35). The checked set stops a block that several points fall into from
     * being looked up twice within one call.
     */
    private static void cutVegetation(ServerLevel level, ServerPlayer player, CastState state, double from, double to) {
        Set<BlockPos> checked = new HashSet<>();
        int sideRadius = (int) Math.ceil(TOTAL_HALF_WIDTH);
        int verticalRadius = (int) Math.ceil(TOTAL_HALF_HEIGHT);
        for (double forward = from; forward <= to + 0.0001; forward += BLOCK_SAMPLE_STEP) {
            Vec3 axis = state.origin.add(state.direction.scale(forward));
            for (int side = -sideRadius; side <= sideRadius; side++) {
                for (int vertical = -verticalRadius; vertical <= verticalRadius; vertical++) {
                    Vec3 sample = axis.add(state.right.scale(side)).add(state.up.scale(vertical));
                    BlockPos pos = BlockPos.containing(sample.x, sample.y, sample.z);
                    if (!checked.add(pos)) {
                        continue;
                    }
                    BlockState blockState = level.getBlockState(pos);
                    if (blockState.is(BlockTags.LEAVES)) {
                        // Leaves are always removed; false means no drops, and the player is
                        // passed as the breaking entity.
                        level.destroyBlock(pos, false, player);
                    } else if (blockState.is(BlockTags.LOGS) && shouldCutTree(state.treeSeed, pos.getX(), pos.getZ())) {
                        level.destroyBlock(pos, false, player);
                    }
                }
            }
        }
    }

    /**
     * Decides by the lowest bit of a mixed hash of seed, x and z. y is not hashed, so every log in
     * one x/z column gets the same answer for a given cast, and a trunk is cut or spared as a
     * whole.
     */
    private static boolean shouldCutTree(long seed, int x, int z) {
        long hash = seed ^ (x * 341873128712L) ^ (z * 132897987541L);
        hash ^= hash >>> 33;
        hash *= -49064778989728563L;
        hash ^= hash >>> 33;
        return (hash & 1L) == 0L;
    }

    /**
     * The only caller passes forwardOffset 0, so blades appear at the cast origin.
     */
    private static void spawnWaveVisual(ServerLevel level, CastState state, int waveIndex, double forwardOffset) {
        double[] sides = BLADE_SIDE_OFFSETS[waveIndex];
        double[] heights = BLADE_VERTICAL_OFFSETS[waveIndex];
        for (int blade = 0; blade < 3; blade++) {
            spawnCrossBlade(level, state, sides[blade], heights[blade], forwardOffset);
        }
    }

    /**
     * Each lane is drawn as two crossing crescents of CRESCENT_PARTICLES each: 200 particles per
     * lane and 600 per wave.
     */
    private static void spawnCrossBlade(ServerLevel level, CastState state, double sideOffset, double verticalOffset, double forwardOffset) {
        RandomSource random = level.getRandom();
        Vec3 bladeOrigin = state.origin.add(state.direction.scale(forwardOffset)).add(state.right.scale(sideOffset)).add(state.up.scale(verticalOffset));
        Vec3 velocity = state.direction.scale(FRONT_SPEED);
        for (int blade = -1; blade <= 1; blade += 2) { // 傾きが逆の2本の刃を交差させる
            for (int i = 0; i < CRESCENT_PARTICLES; i++) {
                // t is stratified: slot i covers [-1 + 2i/100, -1 + 2(i+1)/100) with a random
                // point inside, which spreads the particles evenly along the blade.
                double t = -1.0 + 2.0 * ((i + random.nextDouble()) / CRESCENT_PARTICLES);
                double x = t * HALF_WIDTH;
                // 左右の端より中央が前に出る湾曲
                double forwardArch = (1.0 - t * t) * 1.38 - 0.64;
                double xHeight = x * X_BLADE_SLOPE * blade;
                double verticalThickness = (random.nextDouble() - 0.5) * CRESCENT_THICKNESS * 2.0;
                double depthThickness = (random.nextDouble() - 0.5) * 0.075;

                Vec3 spawn = bladeOrigin
                        .add(state.right.scale(x))
                        .add(state.direction.scale(forwardArch + depthThickness))
                        .add(state.up.scale(xHeight + verticalThickness));
                // With a count of 0, the three offset values act as the motion direction scaled by
                // the last argument, so each particle moves 1.5 per tick like the front.
                level.sendParticles(ModParticles.WIND_BLADE, spawn.x, spawn.y, spawn.z, 0, velocity.x, velocity.y, velocity.z, 1.0);
            }
        }
    }

    private static boolean isHoldingFan(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.GIANT_FOLDING_FAN)
                || player.getOffhandItem().is(ModItems.GIANT_FOLDING_FAN);
    }

    private static final class WaveState {
        private final int waveIndex;
        /**
         * Distance of the front from origin along direction; it starts at 0 and is capped at
         * RANGE.
         */
        private double frontDistance;
        private final Set<UUID> hitTargets = new HashSet<>();

        private WaveState(int waveIndex) {
            this.waveIndex = waveIndex;
        }
    }

    private static final class CastState {
        private final Vec3 origin;
        private final Vec3 direction;
        private final Vec3 right;
        private final Vec3 up;
        /**
         * Seed for shouldCutTree, fixed for the whole cast.
         */
        private final long treeSeed;
        private final List<WaveState> waves = new ArrayList<>();
        private int ageTicks;
        private int launchedWaves;

        private CastState(Vec3 origin, Vec3 direction, Vec3 right, Vec3 up, long treeSeed) {
            this.origin = origin;
            this.direction = direction;
            this.right = right;
            this.up = up;
            this.treeSeed = treeSeed;
        }
    }
}
