/*
 * Drives a channelled water jet for each player who starts it. activate records a State keyed by
 * player UUID, and a server-tick handler advances each stored State until the player dies, leaves,
 * respawns, loses the technique or runs out of chakra. Each tick the jet's reach grows toward 40
 * blocks and its direction eases toward the player's look. A block trace then shortens the jet at
 * the first solid surface, and that length is shared by the damage, fire-removal, fire-technique
 * and particle passes. Those passes take their radius from radiusAt, which widens with distance,
 * so the jet is thinnest at the mouth.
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

public final class SuitonSuidanha {
    private static final double RANGE = 40.0D;
    private static final double START_RADIUS = 0.055D;
    private static final double END_RADIUS = 0.58D;
    private static final double REACH_GROWTH_PER_TICK = 2.25D;
    private static final double AIM_FOLLOW_FACTOR = 0.31D;
    private static final double BLOCK_TRACE_STEP = 0.24D;
    private static final float DAMAGE = 10.0F;
    private static final int DAMAGE_INTERVAL_TICKS = 20;
    private static final int CHAKRA_DRAIN_INTERVAL_TICKS = 10;
    private static final int CHAKRA_DRAIN_COST = 1;
    private static final int VISUAL_INTERVAL_TICKS = 2;
    private static final double VISUAL_STEP = 0.52D;

    /**
     * One entry per casting player; the presence of a key is what isActive reports and what makes
     * a second activate return early.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private SuitonSuidanha() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates a copy of the key set, so entries removed here or by deactivate inside tick
            // do not disturb the loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // A player who is no longer in the player list, or is dead, loses the jet with no
                // further effects.
                if (player == null || !player.isAlive()) {
                    ACTIVE.remove(playerId);
                    continue;
                }
                tick(player);
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // Both UUIDs are removed after respawn, so a jet never carries over to the new player
        // entity.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        // Refuses when the player lacks the journey flag or technique 42, is not in a server
        // level, already has a jet, or has no chakra; nothing is charged here, because chakra is
        // only drained later in tick.
        if (player == null
                || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 42)
                || !(player.level() instanceof ServerLevel level)
                || ACTIVE.containsKey(player.getUUID())
                || ChakraSystem.getChakra(player) <= 0) {
            return;
        }

        Vec3 direction = normalizedLook(player);
        // currentReach starts at zero, so the jet extends 2.25 blocks per tick and hits the
        // 40-block cap on the 18th tick (17 × 2.25 = 38.25, then 40.5 capped to 40).
        ACTIVE.put(player.getUUID(), new State(direction));
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.05F);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.65F, 1.45F);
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

        // Rechecked every tick because the journey flag or the technique can change while the jet
        // is held.
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 42) || !(player.level() instanceof ServerLevel level)) {
            deactivate(player);
            return;
        }

        state.ageTicks++;
        state.currentReach = Math.min(RANGE, state.currentReach + REACH_GROWTH_PER_TICK);

        state.drainTicks++;
        // One chakra every 10 ticks; when the spend fails the jet stops before any effect runs
        // this tick.
        if (state.drainTicks >= CHAKRA_DRAIN_INTERVAL_TICKS) {
            state.drainTicks = 0;
            if (!ChakraSystem.trySpendChakra(player, CHAKRA_DRAIN_COST)) {
                deactivate(player);
                return;
            }
        }

        Vec3 desired = normalizedLook(player);
        // Exponential smoothing keeps 69% of the old direction and adds 31% of the current look
        // each tick, so the jet lags behind fast turns. Looking exactly opposite can collapse the
        // blend to near zero length, so the look is then taken directly instead of normalizing a
        // zero vector.
        Vec3 blended = state.smoothedDirection.scale(1.0D - AIM_FOLLOW_FACTOR).add(desired.scale(AIM_FOLLOW_FACTOR));
        state.smoothedDirection = blended.lengthSqr() < 0.0000001D ? desired : blended.normalize();

        // The jet starts 0.56 blocks ahead of the eyes along the jet and 0.10 below them.
        Vec3 mouth = player.getEyePosition().add(state.smoothedDirection.scale(0.56D)).add(0.0D, -0.10D, 0.0D);
        // Every later pass uses the traced length, so nothing is damaged, extinguished or drawn
        // beyond the first solid block.
        double actualReach = findSurfaceDistance(level, mouth, state.smoothedDirection, state.currentReach);
        affectEntities(player, level, state, mouth, state.smoothedDirection, actualReach);
        extinguishAlongJet(level, mouth, state.smoothedDirection, actualReach);
        vaporizeKatonAlongJet(level, mouth, state.smoothedDirection, actualReach);

        if (state.ageTicks % VISUAL_INTERVAL_TICKS == 0) {
            spawnJet(level, mouth, state.smoothedDirection, actualReach);
        }

        // The trace stopped short of the grown reach, which means a block was hit, so a splash
        // burst marks the impact point.
        if (actualReach + 0.05D < state.currentReach) {
            Vec3 impact = mouth.add(state.smoothedDirection.scale(actualReach));
            level.sendParticles(ParticleTypes.SPLASH, impact.x, impact.y, impact.z, 16, 0.28D, 0.28D, 0.28D, 0.22D);
        }

        if (state.ageTicks % 14 == 0) {
            // The rain sound sits at 55% of the jet's length, but never more than 12 blocks out.
            Vec3 sound = mouth.add(state.smoothedDirection.scale(Math.min(12.0D, actualReach * 0.55D)));
            level.playSound(null, sound.x, sound.y, sound.z, SoundEvents.WEATHER_RAIN, SoundSource.WEATHER, 1.10F, 1.55F);
        }
    }

    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 direction = player.getLookAngle();
        // A zero look vector falls back to +Z so callers always get a unit vector.
        return direction.lengthSqr() < 0.0000001D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
    }

    /**
     * Smoothstep easing of distance over RANGE: 0 gives 0.055 and 40 or more gives 0.58. For 20
     * blocks, t = 0.5 eases to 0.5, giving a radius of 0.055 + 0.525 × 0.5 = 0.3175.
     */
    private static double radiusAt(double distance) {
        double t = Math.max(0.0D, Math.min(1.0D, distance / RANGE));
        double eased = t * t * (3.0D - (2.0D * t));
        return START_RADIUS + ((END_RADIUS - START_RADIUS) * eased);
    }

    private static double findSurfaceDistance(ServerLevel level, Vec3 origin, Vec3 direction, double maxDistance) {
        // Samples every 0.24 blocks, with the last sample clamped to maxDistance; 40 blocks gives
        // ceil(166.7) = 167 samples, and at least one sample is taken even for a tiny distance.
        int steps = Math.max(1, (int) Math.ceil(maxDistance / BLOCK_TRACE_STEP));
        for (int i = 1; i <= steps; i++) {
            double distance = Math.min(maxDistance, i * BLOCK_TRACE_STEP);
            Vec3 sample = origin.add(direction.scale(distance));
            BlockPos pos = BlockPos.containing(sample.x, sample.y, sample.z);
            BlockState blockState = level.getBlockState(pos);
            if (blockState.isAir()) {
                continue;
            }
            // Non-air blocks with an empty collision shape let the jet pass through; only a block
            // with collision stops it.
            if (!blockState.getCollisionShape(level, pos).isEmpty()) {
                // Stop slightly short of the solid block that was hit
                return Math.max(0.0D, distance - 0.108D);
            }
        }
        return maxDistance;
    }

    private static void affectEntities(ServerPlayer caster, ServerLevel level, State state, Vec3 origin, Vec3 direction, double reach) {
        Vec3 end = origin.add(direction.scale(reach));
        // A coarse prefilter around the jet segment; the exact test against the jet's widening
        // radius follows per target.
        AABB search = new AABB(origin, end).inflate(1.7799999999999998D);

        List<LivingEntity> targets = level.getEntitiesOfClass(
                LivingEntity.class,
                search,
                candidate -> candidate != caster && candidate.isAlive() && !candidate.isSpectator()
        );

        for (LivingEntity target : targets) {
            Vec3 center = target.getBoundingBox().getCenter();
            Vec3 relative = center.subtract(origin);
            // Projects the target's center onto the jet axis; centers behind the mouth or past the
            // traced end are ignored.
            double along = relative.dot(direction);
            if (along < 0.0D || along > reach) {
                continue;
            }

            Vec3 closest = origin.add(direction.scale(along));
            // Hit width is the jet radius at that depth plus 42% of the target's width, at least
            // 0.18. A 0.6-wide target 20 blocks out needs its center within 0.3175 + 0.252 =
            // 0.5695 of the axis.
            double radius = radiusAt(along) + Math.max(0.18D, target.getBbWidth() * 0.42D);
            if (center.distanceToSqr(closest) > (radius * radius)) {
                continue;
            }

            // Per-target cooldown in ageTicks for this jet: a missing entry reads as 0, so the
            // first contact hits at once, and later hits come at most every 20 ticks.
            int nextTick = state.nextDamageTick.getOrDefault(target.getUUID(), 0);
            if (state.ageTicks < nextTick) {
                continue;
            }

            int oldInvulnerableTime = target.invulnerableTime;
            // Invulnerability frames are cleared so this jet's own 20-tick cadence decides whether
            // damage lands. They are then restored to the larger of the new and old values, so a
            // longer earlier window is not shortened.
            target.invulnerableTime = 0;
            ShinobiAttributeSystem.hurtAsNinjutsu(caster, target, DAMAGE);
            target.invulnerableTime = Math.max(target.invulnerableTime, oldInvulnerableTime);
            state.nextDamageTick.put(target.getUUID(), state.ageTicks + DAMAGE_INTERVAL_TICKS);
        }
    }

    private static void extinguishAlongJet(ServerLevel level, Vec3 origin, Vec3 direction, double reach) {
        // Samples every 0.85 blocks from 0.70. The sphere radius is the jet radius plus 0.42, at
        // most 1.0, so blockRadius is always 1 and each sample scans a 3×3×3 cube.
        for (double d = 0.70D; d <= reach; d += 0.85D) {
            Vec3 sample = origin.add(direction.scale(d));
            double radius = radiusAt(d) + 0.42D;
            int blockRadius = Math.max(1, (int) Math.ceil(radius));
            BlockPos center = BlockPos.containing(sample.x, sample.y, sample.z);

            for (int dx = -blockRadius; dx <= blockRadius; dx++) {
                for (int dy = -blockRadius; dy <= blockRadius; dy++) {
                    for (int dz = -blockRadius; dz <= blockRadius; dz++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        BlockState block = level.getBlockState(pos);
                        if (!block.is(Blocks.FIRE) && !block.is(Blocks.SOUL_FIRE)) {
                            continue;
                        }
                        // Only fire or soul fire whose block center lies inside the sphere around
                        // the sample is removed.
                        if (Vec3.atCenterOf(pos).distanceToSqr(sample) > (radius * radius)) {
                            continue;
                        }
                        level.removeBlock(pos, false);
                        level.sendParticles(
                                ParticleTypes.SPLASH,
                                pos.getX() + 0.5D,
                                pos.getY() + 0.45D,
                                pos.getZ() + 0.5D,
                                4,
                                0.18D,
                                0.14D,
                                0.18D,
                                0.08D
                        );
                    }
                }
            }
        }
    }

    private static void vaporizeKatonAlongJet(ServerLevel level, Vec3 origin, Vec3 direction, double reach) {
        // Every 1.6 blocks from 1.0, passes a point and a radius (the jet radius plus 0.32) to the
        // shared elemental handler for fire techniques.
        for (double d = 1.0D; d <= reach; d += 1.60D) {
            double radius = radiusAt(d) + 0.32D;
            ElementalInteractionEffects.vaporizeFireTechnique(level, origin.add(direction.scale(d)), radius);
        }
    }

    private static void spawnJet(ServerLevel level, Vec3 origin, Vec3 direction, double reach) {
        if (reach <= 0.01D) {
            return;
        }

        RandomSource random = level.getRandom();
        // Builds right and up unit vectors across the jet. The helper axis switches to X when the
        // jet is nearly vertical, because a cross product with a near-parallel Y axis would be
        // close to zero.
        Vec3 helper = Math.abs(direction.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();

        // One core particle every 0.52 blocks, chosen at random from three types. The count
        // doubles beyond 10 blocks, and the scatter is 12% of the local radius.
        for (double d = 0.18D; d <= reach; d += VISUAL_STEP) {
            double radius = radiusAt(d);
            Vec3 center = origin.add(direction.scale(d));
            SimpleParticleType base = switch (random.nextInt(3)) {
                case 0 -> ModParticles.SUIDANHA_3;
                case 1 -> ModParticles.SUIDANHA_4;
                default -> ModParticles.SUIDANHA_5;
            };

            double coreScatter = Math.max(0.006D, radius * 0.12D);
            level.sendParticles(
                    base,
                    center.x,
                    center.y,
                    center.z,
                    d < 10.0D ? 1 : 2,
                    coreScatter,
                    coreScatter,
                    coreScatter,
                    0.006D
            );

            if (d < 11.0D) {
                continue;
            }

            // Past 11 blocks spray is added: progress rises linearly from 0 at 11 to 1 at 40, so
            // the spawn chance goes from 0.14 to 0.84 and the extras from 1 to 3. At 30 blocks
            // progress is 19/29 ≈ 0.655, giving a chance of ≈ 0.60 and 2 extras.
            double progress = Math.min(1.0D, (d - 11.0D) / 29.0D);
            double chance = 0.14D + (progress * 0.70D);
            if (random.nextDouble() >= chance) {
                continue;
            }

            int extras = 1 + (progress > 0.62D ? 1 : 0) + (progress > 0.88D ? 1 : 0);
            for (int i = 0; i < extras; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0D;
                // Spray sits on a random point of a ring across the jet, between 10% and 70% of
                // the radius from the axis at full progress.
                double lateralRadius = radius * (0.10D + (random.nextDouble() * (0.38D + (0.22D * progress))));
                Vec3 offset = right.scale(Math.cos(angle) * lateralRadius).add(up.scale(Math.sin(angle) * lateralRadius));
                Vec3 spawn = center.add(offset);
                SimpleParticleType spray = switch (random.nextInt(3)) {
                    case 0 -> ModParticles.SUIDANHA_0;
                    case 1 -> ModParticles.SUIDANHA_1;
                    default -> ModParticles.SUIDANHA_2;
                };
                Vec3 velocity = direction.scale(0.08D + (random.nextDouble() * 0.05D))
                        .add(right.scale((random.nextDouble() - 0.5D) * 0.018D * progress))
                        .add(up.scale((random.nextDouble() - 0.5D) * 0.018D * progress));
                // With a count of 0, the server sends a single particle and uses the three offset
                // values as its motion, scaled by the last argument, so each spray particle drifts
                // forward along the jet.
                level.sendParticles(
                        spray,
                        spawn.x,
                        spawn.y,
                        spawn.z,
                        0,
                        velocity.x,
                        velocity.y,
                        velocity.z,
                        1.0D
                );
            }
        }
    }

    /**
     * Mutable per-jet data, created in activate and updated by tick and affectEntities.
     */
    private static final class State {
        private Vec3 smoothedDirection;
        /**
         * For each target, the ageTicks value from which it may next be damaged.
         */
        private final Map<UUID, Integer> nextDamageTick = new HashMap<>();
        /**
         * The grown reach before the block trace shortens it.
         */
        private double currentReach;
        private int drainTicks;
        /**
         * Ticks since activation; drives the damage cooldown, the visual cadence and the sound
         * interval.
         */
        private int ageTicks;

        private State(Vec3 smoothedDirection) {
            this.smoothedDirection = smoothedDirection;
        }
    }
}
