/*
 * Launches a wind blade from a fixed origin and frame captured at activation, with a hit front
 * that advances 1.5 blocks per server tick up to 30. activate requires a fan in either hand,
 * spends chakra, builds an orthonormal frame of direction, right and up, stores a BladeState and
 * spawns the crossed crescent particles once. Each end-of-tick pass calls tickBlade, which tests
 * only the slice of path between the previous and the new front. It damages each eligible target
 * and records its UUID so that target is hit at most once per blade. Leaving, respawning or dying
 * drops the blade.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fan-based wind slash whose front advances every tick and hits each target at most once.
 */
public final class KazekiriNoJutsu {
    private static final int CHAKRA_COST = 5;
    private static final float BASE_DAMAGE = 7.0F;
    /**
     * At FRONT_SPEED 1.5, the front reaches this range after 20 ticks.
     */
    private static final double RANGE = 30.0D;
    private static final double FRONT_SPEED = 1.50D;

    /**
     * These are the half-axes of the blade's elliptical cross-section, widened per target by its
     * own size.
     */
    private static final double HALF_WIDTH = 4.80D;
    private static final double HALF_HEIGHT = 1.55D;

    private static final int CRESCENT_PARTICLES = 230;
    private static final double CRESCENT_THICKNESS = 0.055D;
    /**
     * The vertical rise per unit of sideways offset for each arc. At the arc ends, x = plus or
     * minus 4.8 gives about plus or minus 0.85.
     */
    private static final double X_BLADE_SLOPE = 0.1763D;

    /**
     * Holds one blade per player. activate has no active check, so a new cast replaces the stored
     * state, including its hit set.
     */
    private static final Map<UUID, BladeState> ACTIVE = new HashMap<>();

    private KazekiriNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Copies the keys because tickBlade removes finished blades during the loop.
            for (UUID playerId : new HashSet<>(ACTIVE.keySet())) {
                BladeState state = ACTIVE.get(playerId);
                if (state == null) {
                    continue;
                }

                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive()) {
                    ACTIVE.remove(playerId);
                    continue;
                }

                tickBlade(player, state);
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        if (player == null || !ShinobiPlayerData.hasStartedJourney(player)
            || !ShinobiPlayerData.hasTechnique(player, 29)
            || !isHoldingFan(player)
            || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        Vec3 direction = player.getLookAngle();
        if (direction.lengthSqr() < 1.0E-7D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            direction = direction.normalize();
        }

        // World up is used as the helper unless the look's vertical component has magnitude 0.92
        // or more, where its cross product with up would shrink toward zero; world X is used there
        // instead.
        Vec3 helper = Math.abs(direction.y) < 0.92D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 right = direction.cross(helper).normalize();
        // right = direction × helper and up = right × direction, giving three mutually
        // perpendicular unit vectors.
        Vec3 up = right.cross(direction).normalize();

        // Starts one block ahead of the eye, slightly below it.
        Vec3 origin = player.getEyePosition()
            .add(direction.scale(1.00D))
            .add(0.0D, -0.32D, 0.0D);

        ACTIVE.put(player.getUUID(), new BladeState(origin, direction, right, up));
        spawnCrescent(level, origin, direction, right, up);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.08F);
    }

    private static void tickBlade(ServerPlayer player, BladeState state) {
        if (!(player.level() instanceof ServerLevel level)) {
            ACTIVE.remove(player.getUUID());
            return;
        }

        double previousFront = state.frontDistance;
        // The front runs 0 to 1.5, then 1.5 to 3, and so on, until the twentieth tick covers 28.5
        // to 30 and removes the blade.
        double nextFront = Math.min(RANGE, previousFront + FRONT_SPEED);

        // The slice is tested before frontDistance is updated, so the first tick covers distances
        // 0 to 1.5.
        hitTargetsInFrontSegment(player, level, state, previousFront, nextFront);

        state.frontDistance = nextFront;
        if (nextFront >= RANGE - 1.0E-4D) {
            ACTIVE.remove(player.getUUID());
        }
    }

    private static void hitTargetsInFrontSegment(ServerPlayer player, ServerLevel level, BladeState state, double from, double to) {
        Vec3 segmentStart = state.origin.add(state.direction.scale(from));
        Vec3 segmentEnd = state.origin.add(state.direction.scale(to));

        // A world-axis box inflated by 5.8 horizontally and 2.55 vertically acts only as a coarse
        // filter; the exact test below uses the blade's own frame.
        AABB search = new AABB(
            Math.min(segmentStart.x, segmentEnd.x),
            Math.min(segmentStart.y, segmentEnd.y),
            Math.min(segmentStart.z, segmentEnd.z),
            Math.max(segmentStart.x, segmentEnd.x),
            Math.max(segmentStart.y, segmentEnd.y),
            Math.max(segmentStart.z, segmentEnd.z)
        ).inflate(HALF_WIDTH + 1.0D, HALF_HEIGHT + 1.0D, HALF_WIDTH + 1.0D);

        List<LivingEntity> targets = level.getEntitiesOfClass(
            LivingEntity.class,
            search,
            target -> target != player && target.isAlive() && !target.isSpectator() && !state.hitTargets.contains(target.getUUID())
        );

        for (LivingEntity target : targets) {
            Vec3 targetCenter = target.getBoundingBox().getCenter();
            Vec3 relative = targetCenter.subtract(state.origin);
            // Forward distance is measured from the fixed origin. The 0.9 margins make
            // neighbouring slices overlap, but hitTargets prevents a second hit.
            double forwardDistance = relative.dot(state.direction);

            // Only targets within this tick's slice of the path and inside the blade's ellipse are hit.
            if (forwardDistance < from - 0.90D || forwardDistance > to + 0.90D) {
                continue;
            }

            double sideDistance = Math.abs(relative.dot(state.right));
            double verticalDistance = Math.abs(relative.dot(state.up));
            // For example, a target 0.6 wide and 1.8 tall gets allowances of 5.1 sideways and 2.18
            // vertically. At 3 sideways and 1 up, it scores 9/26.01 + 1/4.75 ≈ 0.56, which is
            // within the ellipse.
            double sideAllowance = HALF_WIDTH + target.getBbWidth() * 0.50D;
            double verticalAllowance = HALF_HEIGHT + target.getBbHeight() * 0.35D;

            double ellipse = (sideDistance * sideDistance) / (sideAllowance * sideAllowance)
                + (verticalDistance * verticalDistance) / (verticalAllowance * verticalAllowance);

            // Line of sight is checked from the player's current eyes, not from the blade origin.
            if (ellipse > 1.0D || !player.hasLineOfSight(target)) {
                continue;
            }

            // Recording the UUID makes the entity filter skip this target in every later slice.
            state.hitTargets.add(target.getUUID());
            ShinobiAttributeSystem.hurtAsNinjutsu(player, target, BASE_DAMAGE);
        }
    }

    /**
     * Runs once at activation. Each particle gets the front's per-tick advance as its motion.
     */
    private static void spawnCrescent(ServerLevel level, Vec3 origin, Vec3 direction, Vec3 right, Vec3 up) {
        RandomSource random = level.getRandom();
        Vec3 velocity = direction.scale(FRONT_SPEED);

        // Two arcs tilted in opposite directions form a crossed crescent.
        for (int blade = -1; blade <= 1; blade += 2) {
            for (int i = 0; i < CRESCENT_PARTICLES; i++) {
                // Stratified sampling spreads t across -1 to 1 with jitter inside each of the 230
                // slots.
                double t = -1.0D + 2.0D * ((i + random.nextDouble()) / CRESCENT_PARTICLES);
                double x = t * HALF_WIDTH;

                // Forward bulge, largest at the centre of the arc.
                double forwardArch = (1.0D - t * t) * 1.38D - 0.64D;
                // The arch reaches 0.74 ahead at t = 0 and -0.64 at the tips. blade = ±1 flips the
                // tilt so the two arcs cross at the centre.
                double xHeight = x * X_BLADE_SLOPE * blade;
                double verticalThickness = (random.nextDouble() - 0.5D) * CRESCENT_THICKNESS * 2.0D;
                double depthThickness = (random.nextDouble() - 0.5D) * 0.075D;

                Vec3 spawn = origin
                    .add(right.scale(x))
                    .add(direction.scale(forwardArch + depthThickness))
                    .add(up.scale(xHeight + verticalThickness));

                level.sendParticles(ModParticles.WIND_BLADE, spawn.x, spawn.y, spawn.z, 0, velocity.x, velocity.y, velocity.z, 1.0D);
            }
        }
    }

    private static boolean isHoldingFan(ServerPlayer player) {
        // Either hand holding the fan qualifies.
        return player.getMainHandItem().is(ModItems.GIANT_FOLDING_FAN) || player.getOffhandItem().is(ModItems.GIANT_FOLDING_FAN);
    }

    /**
     * The frame is fixed at launch, frontDistance starts at 0, and hitTargets only grows for the
     * life of the blade.
     */
    private static final class BladeState {
        private final Vec3 origin;
        private final Vec3 direction;
        private final Vec3 right;
        private final Vec3 up;
        private final Set<UUID> hitTargets = new HashSet<>();
        private double frontDistance;

        private BladeState(Vec3 origin, Vec3 direction, Vec3 right, Vec3 up) {
            this.origin = origin;
            this.direction = direction;
            this.right = right;
            this.up = up;
        }
    }
}
