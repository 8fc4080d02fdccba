/*
 * Runs a two-phase charged dash for a player from a per-tick server loop over a shared map of
 * per-player State entries. activate spends chakra and inserts a fresh State. Each end-of-tick
 * pass then calls tick, which emits hand wind for the first 40 ticks, locks a direction and hands
 * off to dashTick. dashTick moves the player up to 2.5 blocks per tick, clipped against blocks,
 * and stops at the first living entity in the swept path, which it damages. Dashes end through
 * finish or cancel, which remove the entry, zero motion and broadcast the pose-off payload; leave
 * and respawn events only drop the entry.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Charges wind at the hand, then dashes forward and strikes the first living target in the path.
 */
public final class KazeNoYaiba {
    public static final int CHAKRA_COST = 15;
    public static final float DAMAGE = 24.0F;

    /**
     * The dash starts on the tick where ageTicks reaches this value, so the charge covers ticks 1
     * to 39 plus the first dash tick.
     */
    private static final int CHARGE_TICKS = 40;
    /**
     * With DASH_STEP 2.5, an unobstructed dash finishes after six dash ticks (15 / 2.5).
     */
    private static final double MAX_DASH_DISTANCE = 15.0D;
    private static final double DASH_STEP = 2.5D;
    /**
     * The lateral distance from the dash axis, plus half the target's width, within which an
     * entity counts as in the path.
     */
    private static final double HIT_RADIUS = 1.1D;

    /**
     * An entry exists only from a successful activate until finish or cancel removes it, and its
     * presence is what isActive reports.
     */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private KazeNoYaiba() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy of the keys because tick, finish and cancel remove entries
            // during the loop.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                State state = ACTIVE.get(playerId);
                // A live player with state is advanced. A present but dead player is finished so
                // viewers get the pose-off payload. For a player no longer online the entry is
                // just dropped.
                if (player != null && player.isAlive() && state != null) {
                    tick(player, state);
                } else if (player != null) {
                    finish(player);
                } else {
                    ACTIVE.remove(playerId);
                }
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
        // Removes under both the old and the new player's UUID so no charge or dash carries over a
        // respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE.remove(oldPlayer.getUUID());
            ACTIVE.remove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        // The containsKey check stops a repeated call during charge or dash from spending chakra
        // again. Chakra is spent only after every other condition passes, and the State is stored
        // only if spending succeeds.
        if (player == null
            || !player.isAlive()
            || !ShinobiPlayerData.hasStartedJourney(player)
            || !ShinobiPlayerData.hasTechnique(player, 48)
            || !(player.level() instanceof ServerLevel level)
            || ACTIVE.containsKey(player.getUUID())) {
            return;
        }

        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        ACTIVE.put(player.getUUID(), new State());
        sendPose(player, true);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.06F);
    }

    public static void cancel(ServerPlayer player) {
        // Returns early when nothing was active, so the pose-off payload is sent only when a
        // charge or dash is actually interrupted.
        if (player == null || ACTIVE.remove(player.getUUID()) == null) {
            return;
        }

        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        sendPose(player, false);
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    private static void tick(ServerPlayer player, State state) {
        // Cancels mid-use if the player is no longer in a server level or no longer has technique
        // 48.
        if (!(player.level() instanceof ServerLevel level)
            || !ShinobiPlayerData.hasTechnique(player, 48)) {
            cancel(player);
            return;
        }

        // Counts from 1 on the first tick after activation.
        state.ageTicks++;

        // Particles spawn on every charge tick. On the tick the charge completes, the direction is
        // locked once and the first dash step runs in that same tick.
        if (!state.dashing) {
            spawnArmWind(level, player);
            if (state.ageTicks < CHARGE_TICKS) {
                return;
            }

            state.dashing = true;
            state.direction = dashDirection(player);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 2.15F, 0.72F);
        }

        dashTick(level, player, state);
    }

    /**
     * Clamps the vertical look component to plus or minus 0.24 and then renormalizes. For example,
     * look (0.6, -0.8, 0) becomes (0.6, -0.24, 0), which normalizes to about (0.928, -0.371, 0). A
     * look with no horizontal part still normalizes to straight up or down. A zero vector falls
     * back to +Z.
     */
    private static Vec3 dashDirection(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() < 1.0E-7D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        double y = Math.max(-0.24D, Math.min(0.24D, look.y));
        Vec3 adjusted = new Vec3(look.x, y, look.z);
        return adjusted.lengthSqr() < 1.0E-7D ? new Vec3(0.0D, 0.0D, 1.0D) : adjusted.normalize();
    }

    private static void dashTick(ServerLevel level, ServerPlayer player, State state) {
        double remaining = MAX_DASH_DISTANCE - state.distanceTravelled;
        if (remaining <= 0.0001D) {
            finish(player);
            return;
        }

        // The step shrinks near the cap: after 13.5 travelled, remaining is 1.5, so the step is
        // 1.5.
        double step = Math.min(DASH_STEP, remaining);
        Vec3 from = player.position();
        Vec3 desiredEnd = from.add(state.direction.scale(step));
        // The ray runs at half the bounding-box height, so blocks are tested along the player's
        // middle rather than at the feet.
        BlockHitResult blockHit = level.clip(new ClipContext(
            from.add(0.0D, player.getBbHeight() * 0.50D, 0.0D),
            desiredEnd.add(0.0D, player.getBbHeight() * 0.50D, 0.0D),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));

        Vec3 allowedEnd = desiredEnd;
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            Vec3 hit = blockHit.getLocation();
            // Stops 0.55 short of the block hit. For example, a hit 1.8 from the mid-body point
            // gives safe 1.25, so the move is min(2.5, 1.25) = 1.25.
            double safe = Math.max(0.0D, from.add(0.0D, player.getBbHeight() * 0.50D, 0.0D).distanceTo(hit) - 0.55D);
            allowedEnd = from.add(state.direction.scale(Math.min(step, safe)));
        }

        // Only the allowed segment is searched, so entities beyond a blocking wall are not
        // reached.
        LivingEntity target = findFirstTarget(level, player, from, allowedEnd, state.direction);
        if (target != null) {
            // The player stops 0.75 short of the target's centre along the dash direction, never
            // beyond allowedEnd and never backward. For example, a centre 2.0 ahead gives a move
            // of 1.25.
            double forwardDistance = Math.max(0.0D, target.getBoundingBox().getCenter().subtract(from).dot(state.direction));
            double moveDistance = Math.max(0.0D, Math.min(from.distanceTo(allowedEnd), forwardDistance - 0.75D));
            if (moveDistance > 0.0D) {
                movePlayer(player, state.direction.scale(moveDistance));
                state.distanceTravelled += moveDistance;
            }
            // The dash ends on the first hit, so each dash damages at most one target.
            ShinobiAttributeSystem.hurtAsNinjutsu(player, target, DAMAGE);
            spawnHitBurst(level, target.getBoundingBox().getCenter(), state.direction);
            finish(player);
            return;
        }

        double intended = from.distanceTo(allowedEnd);
        if (intended > 0.0001D) {
            Vec3 before = player.position();
            movePlayer(player, allowedEnd.subtract(from));
            // Distance is credited from the measured displacement rather than the requested one.
            double actual = before.distanceTo(player.position());
            state.distanceTravelled += actual;
            spawnDashTrail(level, player, state.direction);

            // Ends the dash if less than 55% of the intended distance was covered. With intended
            // 2.5, that means any actual movement below 1.375.
            if (actual < intended * 0.55D) {
                finish(player);
                return;
            }
        }

        // A block hit ends the dash after the shortened move. The 0.01 tolerance lets six steps of
        // 2.5 reach the cap despite floating-point sums.
        if (blockHit.getType() == HitResult.Type.BLOCK || state.distanceTravelled >= MAX_DASH_DISTANCE - 0.01D) {
            finish(player);
        }
    }

    /**
     * Moves by teleport rather than velocity, then zeroes motion and fall distance so the dash
     * builds up no fall distance.
     */
    private static void movePlayer(ServerPlayer player, Vec3 delta) {
        Vec3 next = player.position().add(delta);
        player.teleportTo(next.x, next.y, next.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
    }

    private static LivingEntity findFirstTarget(ServerLevel level, ServerPlayer player, Vec3 from, Vec3 to, Vec3 direction) {
        // A coarse box inflated 1.9 sideways and 1.4 vertically around the segment feeds an exact
        // capsule test. The test requires the centre's forward projection to lie between -0.25 and
        // the segment length plus 0.9, and its distance to the clamped axis point to be within
        // HIT_RADIUS plus half the width. Of the matches, the one whose feet are nearest the start
        // is returned, or null if none match.
        AABB swept = new AABB(from, to).inflate(HIT_RADIUS + 0.80D, 1.40D, HIT_RADIUS + 0.80D);
        return level.getEntitiesOfClass(LivingEntity.class, swept,
                entity -> entity != player && entity.isAlive() && !entity.isSpectator()).stream()
            .filter(entity -> {
                Vec3 center = entity.getBoundingBox().getCenter();
                double forward = center.subtract(from).dot(direction);
                if (forward < -0.25D || forward > from.distanceTo(to) + 0.90D) {
                    return false;
                }
                Vec3 axis = from.add(direction.scale(Math.max(0.0D, Math.min(from.distanceTo(to), forward))));
                // For example, an entity 0.6 wide gets a radius of 1.1 + 0.3 = 1.4.
                double radius = HIT_RADIUS + entity.getBbWidth() * 0.5D;
                return center.distanceToSqr(axis) <= radius * radius;
            })
            .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(from)))
            .orElse(null);
    }

    /**
     * Places 10 particles around a point at 0.76 of body height minus 0.12, offset 0.30 along the
     * horizontal perpendicular (-z, 0, x) and 1.08 along the look. Looking along +Z, that
     * perpendicular is (-1, 0, 0).
     */
    private static void spawnArmWind(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        look = look.lengthSqr() < 1.0E-7D ? new Vec3(0.0D, 0.0D, 1.0D) : look.normalize();

        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        horizontal = horizontal.lengthSqr() < 1.0E-7D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
        Vec3 right = new Vec3(-horizontal.z, 0.0D, horizontal.x);

        Vec3 handTip = player.position()
            .add(0.0D, player.getBbHeight() * 0.76D, 0.0D)
            .add(right.scale(0.30D))
            .add(look.scale(1.08D))
            .add(0.0D, -0.12D, 0.0D);

        RandomSource random = level.getRandom();
        for (int i = 0; i < 10; i++) {
            Vec3 spawn = handTip.add(
                (random.nextDouble() - 0.5D) * 0.11D,
                (random.nextDouble() - 0.5D) * 0.11D,
                (random.nextDouble() - 0.5D) * 0.11D
            );
            Vec3 velocity = look.scale(0.035D + random.nextDouble() * 0.035D);
            // With a count of 0, sendParticles treats the three offset arguments as one particle's
            // motion scaled by the final speed argument.
            level.sendParticles(ModParticles.SHINKU_BULLET, spawn.x, spawn.y, spawn.z, 0, velocity.x, velocity.y, velocity.z, 1.0D);
        }
    }

    private static void spawnDashTrail(ServerLevel level, ServerPlayer player, Vec3 direction) {
        RandomSource random = level.getRandom();
        Vec3 center = player.getBoundingBox().getCenter();
        // Spawns 42 particles around the body centre, pushed up to 1.75 behind along the dash
        // direction and moving forward along it.
        for (int i = 0; i < 42; i++) {
            Vec3 spawn = center.add(
                (random.nextDouble() - 0.5D) * 0.75D,
                (random.nextDouble() - 0.5D) * 1.45D,
                (random.nextDouble() - 0.5D) * 0.75D
            ).add(direction.scale(-random.nextDouble() * 1.75D));
            Vec3 velocity = direction.scale(0.35D + random.nextDouble() * 0.35D);
            level.sendParticles(ModParticles.WIND_GUST, spawn.x, spawn.y, spawn.z, 0, velocity.x, velocity.y, velocity.z, 1.0D);
        }
    }

    private static void spawnHitBurst(ServerLevel level, Vec3 center, Vec3 direction) {
        // With a count of 70, the offsets act as a random spread around the target's centre.
        level.sendParticles(ModParticles.WIND_BLADE, center.x, center.y, center.z, 70, 0.70D, 0.90D, 0.70D, 0.26D);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.WIND_CHARGE_BURST, SoundSource.PLAYERS, 1.85F, 0.82F);
    }

    /**
     * Safe to call repeatedly: cleanup and the payload happen only when an entry was actually
     * removed.
     */
    private static void finish(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (ACTIVE.remove(player.getUUID()) != null) {
            player.setDeltaMovement(Vec3.ZERO);
            player.hurtMarked = true;
            sendPose(player, false);
        }
    }

    /**
     * Sends to every player in the same level, including the player, with pose id 11 passed as
     * given.
     */
    private static void sendPose(ServerPlayer player, boolean active) {
        HandTechniquePosePayload payload = new HandTechniquePosePayload(
            player.getId(),
            11,
            active
        );
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * direction stays at zero until the charge completes, and distanceTravelled only grows during
     * the dash.
     */
    private static final class State {
        private int ageTicks;
        private boolean dashing;
        private Vec3 direction = Vec3.ZERO;
        private double distanceTravelled;
    }
}
