/*
 * Runs a chargeable bubble volley on the server. activate arms a player holding the bubble stick,
 * and setCharging(true) starts a charge during which the end-of-tick handler takes one chakra
 * every four ticks. Releasing the charge or running out of chakra fires one bubble per four chakra
 * paid. Each bubble is a projectile spawned near the face and given a curved flight path toward an
 * aim point, which locks onto the living entity nearest the look ray when one is close enough.
 * Per-player state lives in UUID-keyed concurrent sets and maps that are cleared on leave and
 * respawn.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.HomatsuBubbleProjectile;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HomatsuNoJutsu {
    /**
     * One chakra is taken per this many ticks of charging, and four paid chakra make one bubble.
     */
    private static final int CHAKRA_INTERVAL_TICKS = 4;
    private static final int CHAKRA_PER_BUBBLE = 4;
    /**
     * The look ray is searched 100 blocks ahead, accepting targets whose body point lies within 5
     * blocks of it.
     */
    private static final double AIM_RANGE = 100.0D;
    private static final double AIM_ASSIST_RADIUS = 5.0D;

    /**
     * READY marks armed players and CHARGING those holding a charge; CHARGE_TICKS counts toward
     * the next chakra payment, and SPENT_CHAKRA totals what the current charge has paid.
     */
    private static final Set<UUID> READY = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> CHARGING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> CHARGE_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SPENT_CHAKRA = new ConcurrentHashMap<>();

    private HomatsuNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Called before the empty check so pending bubble damage is flushed every tick, even
            // when nobody is charging.
            HomatsuBubbleProjectile.flushPendingDamage();

            if (CHARGING.isEmpty()) {
                return;
            }

            for (UUID playerId : new ArrayList<>(CHARGING)) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null) {
                    clearRuntime(playerId);
                    continue;
                }
                if (!player.isAlive() || !isReady(player) || !holdingTubePlaceholder(player)) {
                    deactivate(player);
                    continue;
                }

                // The counter climbs from 1 to 4 and resets, so the first chakra is taken on the
                // fourth tick; 40 ticks of charging pay 10 chakra and fire 2 bubbles, and the
                // leftover 2 chakra yield nothing.
                int ticks = CHARGE_TICKS.getOrDefault(playerId, 0) + 1;
                if (ticks >= CHAKRA_INTERVAL_TICKS) {
                    ticks = 0;
                    // Running dry fires whatever has been paid for so far instead of cancelling.
                    if (!ChakraSystem.trySpendChakra(player, 1)) {
                        finishAndFire(player);
                        continue;
                    }
                    SPENT_CHAKRA.merge(playerId, 1, Integer::sum);
                }
                CHARGE_TICKS.put(playerId, ticks);
            }
        });

        // Leaving or respawning cancels without firing, so chakra paid in an unfinished charge is
        // not turned into bubbles.
        ServerPlayerEvents.LEAVE.register(HomatsuNoJutsu::deactivate);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void activate(ServerPlayer player) {
        // Arming needs enough chakra for at least one bubble, but nothing is spent here; the cost
        // is taken during charging.
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 18) || READY.contains(player.getUUID()) || !holdingTubePlaceholder(player) || ChakraSystem.getChakra(player) < CHAKRA_PER_BUBBLE) {
            return;
        }

        UUID playerId = player.getUUID();
        READY.add(playerId);
        CHARGE_TICKS.put(playerId, 0);
        SPENT_CHAKRA.put(playerId, 0);
        sendReadyVisual(player, true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.08F);
    }

    public static boolean isReady(ServerPlayer player) {
        return player != null && READY.contains(player.getUUID());
    }

    /**
     * A start only begins a new charge when the player is armed, alive and holding the stick, and
     * CHARGING.add returning false keeps a repeated start from resetting the counter; a stop fires
     * only if a charge is running.
     */
    public static void setCharging(ServerPlayer player, boolean charging) {
        if (player == null) {
            return;
        }
        UUID playerId = player.getUUID();
        if (charging) {
            if (!isReady(player) || !player.isAlive() || !holdingTubePlaceholder(player)) {
                return;
            }
            if (CHARGING.add(playerId)) {
                CHARGE_TICKS.put(playerId, 0);
                sendChargePose(player, true);
            }
        } else if (CHARGING.contains(playerId)) {
            finishAndFire(player);
        }
    }

    /**
     * Cancels without firing; pose packets are sent only for the stages the player was actually
     * in.
     */
    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID playerId = player.getUUID();
        boolean wasCharging = CHARGING.remove(playerId);
        if (wasCharging) {
            sendChargePose(player, false);
        }
        CHARGE_TICKS.remove(playerId);
        SPENT_CHAKRA.remove(playerId);
        if (READY.remove(playerId)) {
            sendReadyVisual(player, false);
        }
    }

    /**
     * Ends the charge and disarms in every case, so the player must activate again before the next
     * volley; bubbles spawn only if at least four chakra were paid.
     */
    private static void finishAndFire(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (CHARGING.remove(playerId)) {
            sendChargePose(player, false);
        }

        int spent = SPENT_CHAKRA.getOrDefault(playerId, 0);
        int bubbles = spent / CHAKRA_PER_BUBBLE;
        CHARGE_TICKS.remove(playerId);
        SPENT_CHAKRA.remove(playerId);
        READY.remove(playerId);
        sendReadyVisual(player, false);

        if (bubbles > 0 && player.level() instanceof ServerLevel serverLevel) {
            spawnBubbles(player, serverLevel, bubbles);
        }
    }

    private static void spawnBubbles(ServerPlayer player, ServerLevel level, int count) {
        Vec3 look = player.getLookAngle();
        // A zero-length look vector falls back to +Z so the frame below can still be built.
        if (look.lengthSqr() < 0.0000001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.normalize();

        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        // When looking straight up or down, the horizontal facing is rebuilt from the player's yaw
        // so the right vector is still defined.
        if (horizontal.lengthSqr() < 0.0000001D) {
            double yaw = Math.toRadians(player.getYRot());
            horizontal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        } else {
            horizontal = horizontal.normalize();
        }
        // right is the horizontal vector 90 degrees from the facing, and up = right × look is
        // perpendicular to the look itself, so it tilts as the player looks up or down.
        Vec3 right = new Vec3(-horizontal.z, 0.0D, horizontal.x);
        Vec3 up = right.cross(look).normalize();

        RandomSource random = level.getRandom();
        // Bubbles spawn around a point just in front of the face.
        Vec3 face = player.getEyePosition().add(look.scale(0.68D));

        // Aim from the eye: lock onto a living entity close to the look ray, otherwise aim 100 blocks ahead.
        Vec3 eye = player.getEyePosition();
        Vec3 rawAimTarget = eye.add(look.scale(AIM_RANGE));
        LivingEntity lockedTarget = findAimAssistTarget(player, level, eye, look, AIM_RANGE, AIM_ASSIST_RADIUS);
        Vec3 aimTarget;
        if (lockedTarget != null) {
            // Aim at the body rather than the feet.
            aimTarget = lockedTarget.position().add(0.0D, Math.min(1.35D, lockedTarget.getBbHeight() * 0.55D), 0.0D);
        } else {
            aimTarget = rawAimTarget;
            // Without a target, cap the aim height a few blocks above the player.
            double maxTargetY = player.getY() + 4.0D;
            // For example, a player at y=64 looking steeply upward aims at y=68 at most.
            if (aimTarget.y > maxTargetY) {
                aimTarget = new Vec3(aimTarget.x, maxTargetY, aimTarget.z);
            }
        }

        for (int i = 0; i < count; i++) {
            // Each bubble starts at a random point around the face point: up to 0.375 to either
            // side, up to 0.275 up or down, and 0 to 0.30 further forward.
            double sideJitter = (random.nextDouble() - 0.5D) * 0.75D;
            double verticalJitter = (random.nextDouble() - 0.5D) * 0.55D;
            double forwardJitter = random.nextDouble() * 0.30D;
            Vec3 origin = face.add(right.scale(sideJitter)).add(up.scale(verticalJitter)).add(look.scale(forwardJitter));

            HomatsuBubbleProjectile bubble = new HomatsuBubbleProjectile(ModEntityTypes.HOMATSU_BUBBLE, player, level, new ItemStack(ModItems.BUBBLE));
            bubble.setPos(origin.x, origin.y, origin.z);

            // Pattern: one nearly straight, one curving wide left, one curving wide right.
            int pattern = Math.floorMod(i, 3);
            double offset;
            // Side curves get offsets of 2 to 4 in magnitude, while the straight pattern stays
            // within ±0.225, so bubbles 0, 3, 6 and so on fly nearly straight.
            switch (pattern) {
                case 1 -> offset = -(2.0D + random.nextDouble() * 2.0D); // wide left curve
                case 2 -> offset = 2.0D + random.nextDouble() * 2.0D;    // wide right curve
                default -> offset = (random.nextDouble() - 0.5D) * 0.45D; // narrow jitter only
            }
            double phase = random.nextDouble() * Math.PI * 2.0D;

            // Initial push forward, nudged toward the curve side; the flight path does the rest.
            Vec3 initialVelocity = look.scale(0.22D).add(right.scale(offset * 0.01D));
            // With an offset of 3, the sideways part of the start velocity is 0.03 against 0.22
            // forward.
            bubble.setDeltaMovement(initialVelocity);
            bubble.setNoGravity(true);
            // The offset, random phase, frame vectors and aim target or locked entity are handed
            // to the projectile, which shapes the rest of the flight.
            bubble.configureFlightPath(origin, aimTarget, lockedTarget, right, up, offset, phase);
            level.addFreshEntity(bubble);
        }
    }

    /**
     * Picks the living entity whose body point lies closest to the look ray, within radius of it
     * and between 0 and range blocks ahead of the eye; ties within 1e-6 go to the one nearer along
     * the ray. Example: looking along +Z, a mob whose body point is 10 ahead and 2 off the ray
     * (squared 4) beats one 3 off (9), and one 6 off (36) is rejected.
     */
    private static LivingEntity findAimAssistTarget(ServerPlayer player, ServerLevel level, Vec3 eye, Vec3 look, double range, double radius) {
        Vec3 rayEnd = eye.add(look.scale(range));
        AABB searchBox = new AABB(eye, rayEnd).inflate(radius);
        LivingEntity best = null;
        double bestPerpendicular = radius * radius;
        double bestAlongRay = Double.MAX_VALUE;

        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, searchBox, entity -> entity.isAlive() && entity != player)) {
            // Same body point used as the aim point: 0.55 of the entity's height, capped at 1.35
            // above its feet.
            Vec3 center = candidate.position().add(0.0D, Math.min(1.35D, candidate.getBbHeight() * 0.55D), 0.0D);
            Vec3 fromEye = center.subtract(eye);
            double along = fromEye.dot(look);
            // Points behind the eye or past the range end are rejected even when they fall inside
            // the padded search box.
            if (along < 0.0D || along > range) {
                continue;
            }
            Vec3 closestOnRay = eye.add(look.scale(along));
            double perpendicular = center.distanceToSqr(closestOnRay);
            if (perpendicular <= radius * radius) {
                boolean betterDirection = perpendicular < bestPerpendicular - 0.000001D;
                boolean equallyDirectButCloser = Math.abs(perpendicular - bestPerpendicular) < 0.000001D && along < bestAlongRay;
                if (betterDirection || equallyDirectButCloser) {
                    best = candidate;
                    bestPerpendicular = perpendicular;
                    bestAlongRay = along;
                }
            }
        }
        return best;
    }

    private static boolean holdingTubePlaceholder(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.BUBBLE_STICK);
    }

    private static void sendReadyVisual(ServerPlayer player, boolean active) {
        broadcastPose(player, 9, active);
    }

    private static void sendChargePose(ServerPlayer player, boolean active) {
        broadcastPose(player, 3, active);
    }

    /**
     * Pose ids 9 (ready) and 3 (charge) are broadcast to every player in the caster's level;
     * nothing is sent when the level has no server.
     */
    private static void broadcastPose(ServerPlayer player, int pose, boolean active) {
        if (player.level().getServer() == null) {
            return;
        }
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), pose, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * Used when the player is offline, so it drops the state without sending any pose packets.
     */
    private static void clearRuntime(UUID playerId) {
        READY.remove(playerId);
        CHARGING.remove(playerId);
        CHARGE_TICKS.remove(playerId);
        SPENT_CHAKRA.remove(playerId);
    }
}
