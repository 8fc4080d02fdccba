/*
 * Runs a held wind stream that continues each tick until it is deactivated, runs out of chakra or
 * meets a fire technique. activate checks the caster, pays the first chakra and stores a State
 * under the player's UUID. The end-of-tick handler from initialize then calls tick, which charges
 * chakra once per second and eases the stream direction toward the player's aim. It also pushes
 * living entities inside the cone and, on its own intervals, scans for fire, strips leaves, sends
 * particles and plays sound. radiusAt defines the cone shape used by the push, fire and leaf
 * tests.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A continuous cone of compressed air emitted from the shinobi. It pushes
 * entities away, strips leaves, and ignites when it meets a fire technique.
 */
public final class FutonDaitoppa {
    /**
     * Charged on activation and again every CHAKRA_INTERVAL_TICKS ticks, so holding the stream for
     * 60 ticks costs 1 + 3 = 4.
     */
    public static final int CHAKRA_PER_SECOND = 1;

    private static final double RANGE = 30.0;
    private static final double START_RADIUS = 2.15;
    private static final double END_RADIUS = 9.15;

    // Fraction of the caster's current aim blended into the stream direction each tick.
    private static final double AIM_FOLLOW_FACTOR = 0.22;

    /**
     * Velocity set on each caught entity on every tick it is inside the stream; its vertical part
     * is raised to at least MIN_UPWARD_SPEED.
     */
    private static final double PUSH_SPEED = 3.65;
    private static final double MIN_UPWARD_SPEED = 0.34;
    private static final int CHAKRA_INTERVAL_TICKS = 20;
    private static final int VISUAL_INTERVAL_TICKS = 2;
    /**
     * Periods are tested against ageTicks, so the leaf scan runs on multiples of 5 and the fire
     * scan on even ticks.
     */
    private static final int LEAF_SCAN_INTERVAL_TICKS = 5;
    private static final int FIRE_SCAN_INTERVAL_TICKS = 2;
    /**
     * Caps removals per leaf scan; the scan returns as soon as the cap is reached.
     */
    private static final int MAX_LEAVES_PER_SCAN = 96;
    private static final int PARTICLES_PER_BURST = 190;

    /**
     * At most one stream per player, since activate refuses while an entry exists.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private FutonDaitoppa() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy of the keys because tick and the checks here remove entries
            // while looping.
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
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    /**
     * A call while the stream is already running does nothing; stopping it is left to deactivate.
     */
    public static void activate(ServerPlayer player) {
        if (player == null
                || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 46)
                || !(player.level() instanceof ServerLevel level)
                || ACTIVE.containsKey(player.getUUID())) {
            return;
        }

        // The first second is paid up front; chakraTicks starts at 0, so the next charge falls on
        // the twentieth tick.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_SECOND)) {
            return;
        }

        Vec3 direction = normalizedLook(player);
        ACTIVE.put(player.getUUID(), new State(direction));

        level.playSound(
                null,
                player.getX(), player.getEyeY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS,
                1.0F,
                1.08F
        );
        // Vanilla wind charge sound as an additional wind cue.
        level.playSound(
                null,
                player.getX(), player.getEyeY(), player.getZ(),
                SoundEvents.WIND_CHARGE_THROW,
                SoundSource.PLAYERS,
                1.55F,
                0.82F
        );

    }

    /**
     * Removing the entry is all it takes to stop the stream, and tick uses the same path for every
     * failure.
     */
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
        // The technique is rechecked each tick, so losing it stops a running stream.
        if (!ShinobiPlayerData.hasTechnique(player, 46)
                || !(player.level() instanceof ServerLevel level)) {
            deactivate(player);
            return;
        }

        state.ageTicks++;
        state.chakraTicks++;

        if (state.chakraTicks >= CHAKRA_INTERVAL_TICKS) {
            state.chakraTicks = 0;
            if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_SECOND)) {
                deactivate(player);
                return;
            }
        }

        Vec3 desired = normalizedLook(player);
        // Each tick the stream keeps 78% of its old direction and takes 22% of the current aim, so
        // a sudden turn is followed gradually over several ticks.
        Vec3 blended = state.direction.scale(1.0 - AIM_FOLLOW_FACTOR).add(desired.scale(AIM_FOLLOW_FACTOR));
        state.direction = blended.lengthSqr() < 1.0E-7 ? desired : blended.normalize();

        // Stream origin just in front of and slightly below the player's eyes.
        Vec3 mouth = player.getEyePosition().add(state.direction.scale(0.62)).add(0.0, -0.12, 0.0);
        // Pushing happens every tick before the fire check, so entities are still pushed on the
        // tick the stream ignites.
        pushTargets(player, level, mouth, state.direction);

        // The fire check runs before the leaf and visual steps and returns early, so an ignited
        // tick sends only the flame burst.
        if (state.ageTicks % FIRE_SCAN_INTERVAL_TICKS == 0 && touchesKatonTechnique(level, mouth, state.direction)) {
            // Contact with fire ignites the stream once and ends it.
            spawnStream(level, mouth, state.direction, true);
            level.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.65F, 0.68F);
            deactivate(player);
            return;
        }

        if (state.ageTicks % LEAF_SCAN_INTERVAL_TICKS == 0) {
            stripLeaves(level, mouth, state.direction);
        }
        if (state.ageTicks % VISUAL_INTERVAL_TICKS == 0) {
            spawnStream(level, mouth, state.direction, false);
        }

        // Every 18 ticks a wind sound plays 10 blocks down the stream.
        if (state.ageTicks % 18 == 0) {
            Vec3 sound = mouth.add(state.direction.scale(10.0));
            level.playSound(null, sound.x, sound.y, sound.z, SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 0.9F, 0.72F);
        }
    }

    private static Vec3 normalizedLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        return look.lengthSqr() < 1.0E-7 ? new Vec3(0.0, 0.0, 1.0) : look.normalize();
    }

    /**
     * The ease-out curve widens the cone quickly near the mouth. Example: at 15 blocks, t = 0.5
     * and eased ≈ 1 − 0.366 = 0.634, giving a radius of about 2.15 + 7 × 0.634 ≈ 6.59 instead of
     * 5.65 with a straight line.
     */
    private static double radiusAt(double distance) {
        double t = Math.max(0.0, Math.min(1.0, distance / RANGE));
        double eased = 1.0 - Math.pow(1.0 - t, 1.45);
        return START_RADIUS + (END_RADIUS - START_RADIUS) * eased;
    }

    /**
     * There is no hit set, so an entity inside the cone has its velocity overwritten on every tick
     * it stays there.
     */
    private static void pushTargets(ServerPlayer caster, ServerLevel level, Vec3 mouth, Vec3 direction) {
        Vec3 end = mouth.add(direction.scale(RANGE));
        // 10.65 is END_RADIUS plus 1.5, leaving room for the per-target width margin.
        AABB search = new AABB(mouth, end).inflate(10.65);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, search, entity ->
                entity != caster && entity.isAlive() && !entity.isSpectator()
        );
        for (LivingEntity target : targets) {
            Vec3 center = target.getBoundingBox().getCenter();
            Vec3 relative = center.subtract(mouth);
            double forward = relative.dot(direction);
            // Centres slightly behind the mouth or past the range are accepted; sampled clamps
            // them back onto the cone's ends.
            if (forward < -0.5 || forward > RANGE + 1.0) {
                continue;
            }
            double sampled = Math.max(0.0, Math.min(RANGE, forward));
            Vec3 axis = mouth.add(direction.scale(sampled));
            double radius = radiusAt(sampled) + Math.max(0.35, target.getBbWidth() * 0.55);
            // Measures from the axis point to the nearest point of the target's box, so a large
            // entity counts once its edge enters the cone.
            if (distanceToAabbSqr(axis, target.getBoundingBox()) > radius * radius) {
                continue;
            }
            if (!caster.hasLineOfSight(target)) {
                continue;
            }
            Vec3 push = direction.scale(PUSH_SPEED);
            double y = Math.max(push.y, MIN_UPWARD_SPEED);
            target.setDeltaMovement(push.x, y, push.z);
            target.hurtMarked = true;
            target.fallDistance = 0.0F;
        }
    }

    /**
     * Clamping each coordinate into the box gives the box's closest point to the given point; the
     * result is 0 when the point is inside.
     */
    private static double distanceToAabbSqr(Vec3 point, AABB box) {
        double x = Math.max(box.minX, Math.min(point.x, box.maxX));
        double y = Math.max(box.minY, Math.min(point.y, box.maxY));
        double z = Math.max(box.minZ, Math.min(point.z, box.maxZ));
        return point.distanceToSqr(x, y, z);
    }

    /**
     * Tests 15 axis points, at 1, 3, …, 29 blocks, each with the cone radius at that distance, and
     * stops at the first hit.
     */
    private static boolean touchesKatonTechnique(ServerLevel level, Vec3 mouth, Vec3 direction) {
        // Sample the stream axis every two blocks over the full range for a fire technique.
        for (double distance = 1.0; distance <= RANGE; distance += 2.0) {
            Vec3 center = mouth.add(direction.scale(distance));
            if (ElementalInteractionEffects.isFireTechniqueAt(
                    level, center, radiusAt(distance))) {
                return true;
            }
        }
        return false;
    }

    private static void stripLeaves(ServerLevel level, Vec3 mouth, Vec3 direction) {
        Vec3 end = mouth.add(direction.scale(RANGE));
        // The box around the whole stream is scanned block by block; a stream along X spans
        // roughly 50 × 20 × 20 positions per scan.
        AABB box = new AABB(mouth, end).inflate(END_RADIUS);
        int minX = (int) Math.floor(box.minX);
        int minY = (int) Math.floor(box.minY);
        int minZ = (int) Math.floor(box.minZ);
        int maxX = (int) Math.floor(box.maxX);
        int maxY = (int) Math.floor(box.maxY);
        int maxZ = (int) Math.floor(box.maxZ);

        int removed = 0;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.is(BlockTags.LEAVES)) {
                        continue;
                    }
                    // Only leaves whose block centre is within the cone radius plus 0.8 are
                    // removed.
                    if (!insideStream(Vec3.atCenterOf(pos), mouth, direction, 0.8)) {
                        continue;
                    }
                    // The false argument means broken leaves drop nothing.
                    level.destroyBlock(pos, false);
                    removed++;
                    if (removed >= MAX_LEAVES_PER_SCAN) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * True when the point lies between the mouth and RANGE along the axis and within radiusAt plus
     * allowance of the axis.
     */
    private static boolean insideStream(Vec3 point, Vec3 mouth, Vec3 direction, double allowance) {
        Vec3 relative = point.subtract(mouth);
        double forward = relative.dot(direction);
        if (forward < 0.0 || forward > RANGE) {
            return false;
        }
        Vec3 axis = mouth.add(direction.scale(forward));
        double radius = radiusAt(forward) + allowance;
        return point.distanceToSqr(axis) <= radius * radius;
    }

    private static void spawnStream(ServerLevel level, Vec3 mouth, Vec3 direction, boolean ignited) {
        RandomSource random = level.getRandom();
        Vec3 helper = Math.abs(direction.y) < 0.92 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 right = direction.cross(helper).normalize();
        Vec3 up = right.cross(direction).normalize();

        for (int i = 0; i < PARTICLES_PER_BURST; i++) {
            // An exponent below 1 skews spawn distances toward the far end of the 0.35–2.35 band.
            double distanceBias = Math.pow(random.nextDouble(), 0.78);
            double distance = 0.35 + distanceBias * 2.0;
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads start points evenly over the 1.55-radius disk.
            double startRadius = Math.sqrt(random.nextDouble()) * 1.55;
            Vec3 offset = right.scale(Math.cos(angle) * startRadius).add(up.scale(Math.sin(angle) * startRadius));

            double lateralSpeed = 0.075 + random.nextDouble() * 0.245;
            double spreadAngle = random.nextDouble() * Math.PI * 2.0;
            Vec3 lateral = right.scale(Math.cos(spreadAngle) * lateralSpeed)
                    .add(up.scale(Math.sin(spreadAngle) * lateralSpeed));
            double forwardSpeed = 1.35 + random.nextDouble() * 0.45;
            Vec3 velocity = direction.scale(forwardSpeed).add(lateral);
            Vec3 spawn = mouth.add(direction.scale(distance)).add(offset);

            if (!ignited) {
                level.sendParticles(ModParticles.WIND_GUST, spawn.x, spawn.y, spawn.z, 0,
                        velocity.x, velocity.y, velocity.z, 1.0);
            } else if ((i & 3) == 0) {
                level.sendParticles(ModParticles.KATON_FLAME_ARC, spawn.x, spawn.y, spawn.z, 0,
                        velocity.x, velocity.y, velocity.z, 1.0);
            } else {
                level.sendParticles(ModParticles.FIRE_JUTSU, spawn.x, spawn.y, spawn.z, 0,
                        velocity.x, velocity.y, velocity.z, 1.0);
            }
        }
    }

    /**
     * Per-stream state: direction is rewritten each tick by the aim blend, and the two counters
     * drive the interval checks and chakra charges.
     */
    private static final class State {
        private Vec3 direction;
        private int ageTicks;
        private int chakraTicks;

        private State(Vec3 direction) {
            this.direction = direction;
        }
    }
}
