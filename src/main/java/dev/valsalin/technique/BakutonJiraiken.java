/*
 * Casts a forward explosive punch. activate checks the technique, spends chakra, and starts a
 * 12-tick hand pose shown to players in the same level. It then sets off a block-breaking
 * explosion ahead of the hand with fixed scaled damage, puts back the block under the caster,
 * throws nearby living entities away from the caster and sprays burst particles. The end-of-tick
 * handler counts each pose down in ACTIVE_POSES and sends the pose-off message when the count runs
 * out.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.particle.ModParticles;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class BakutonJiraiken {
    private static final int CHAKRA_COST = 11;
    private static final float DAMAGE = 20.0F;
    private static final float EXPLOSION_POWER = 5.0F;
    private static final double DAMAGE_RADIUS = 5.0D;
    private static final double DAMAGE_RADIUS_SQR = DAMAGE_RADIUS * DAMAGE_RADIUS;
    private static final double EXPLOSION_FORWARD_OFFSET = 2.35D;
    private static final double KNOCKBACK_HORIZONTAL = 2.25D;
    private static final double KNOCKBACK_UP = 0.46D;
    private static final int POSE_TICKS = 12;
    private static final int BURST_PARTICLE_COUNT = 26;
    /**
     * Remaining pose ticks per player UUID. A new cast overwrites the count, which restarts the
     * pose.
     */
    private static final Map<UUID, Integer> ACTIVE_POSES = new ConcurrentHashMap<>();

    private BakutonJiraiken() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (ACTIVE_POSES.isEmpty()) {
                return;
            }
            for (UUID playerId : new ArrayList<>(ACTIVE_POSES.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // Offline or dead players are dropped without a pose-off message.
                if (player == null || !player.isAlive()) {
                    ACTIVE_POSES.remove(playerId);
                    continue;
                }
                // getOrDefault covers an entry removed since the snapshot was taken. A cast stored
                // at 12 reaches 0 on the twelfth end-of-tick pass, when the pose is turned off.
                int ticksLeft = ACTIVE_POSES.getOrDefault(playerId, 0) - 1;
                if (ticksLeft <= 0) {
                    ACTIVE_POSES.remove(playerId);
                    sendPose(player, false);
                } else {
                    ACTIVE_POSES.put(playerId, ticksLeft);
                }
            }
        });
    }

    public static void activate(ServerPlayer player) {
        // There is no cooldown and no check for an active pose, so every call with enough chakra
        // casts again.
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 11) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        ACTIVE_POSES.put(player.getUUID(), POSE_TICKS);
        sendPose(player, true);

        // forward keeps the look pitch and decides where the blast lands. horizontalForward is the
        // flat heading used for the hand offset and as the knockback fallback.
        Vec3 forward = player.getLookAngle().normalize();
        Vec3 horizontalForward = new Vec3(forward.x, 0.0D, forward.z);
        // Looking straight up or down flattens the look vector to almost zero, so the heading
        // falls back to the yaw.
        if (horizontalForward.lengthSqr() < 1.0E-6D) {
            double yaw = Math.toRadians(player.getYRot());
            horizontalForward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        } else {
            horizontalForward = horizontalForward.normalize();
        }
        Vec3 right = new Vec3(horizontalForward.z, 0.0D, -horizontalForward.x);
        // The hand sits at 72 percent of body height, 0.34 blocks ahead and 0.42 blocks to the
        // side.
        Vec3 hand = player.position()
                .add(0.0D, player.getBbHeight() * 0.72D, 0.0D)
                .add(horizontalForward.scale(0.34D))
                .add(right.scale(0.42D));
        // The full look vector is used, so pitch moves the blast. For a 1.8-tall player looking
        // straight down, the hand is near y+1.30 and the center lands about 1.05 blocks below the
        // feet.
        Vec3 center = hand.add(forward.scale(EXPLOSION_FORWARD_OFFSET));

        // Only living entities other than the caster within 5 blocks of the center are hit. Each
        // takes DAMAGE after scaling, whatever its exposure or distance.
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return entity instanceof LivingEntity && entity != player && entity.isAlive() && entity.position().distanceToSqr(center) <= DAMAGE_RADIUS_SQR;
            }

            public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
                return ShinobiAttributeSystem.scaleNinjutsuDamage(player, DAMAGE);
            }
        };

        // The block under the feet is recorded before the blast because ExplosionInteraction.TNT
        // lets the explosion break blocks.
        BlockPos protectedFooting = player.blockPosition().below();
        BlockState protectedFootingState = level.getBlockState(protectedFooting);
        ShinobiAttributeSystem.runAsNinjutsuDamage(() -> level.explode(
                player,
                null,
                calculator,
                center.x,
                center.y,
                center.z,
                EXPLOSION_POWER,
                false,
                Level.ExplosionInteraction.TNT
        ));
        // Put back the block under the caster if the blast changed it.
        if (!protectedFootingState.isAir() && !level.getBlockState(protectedFooting).equals(protectedFootingState)) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(protectedFooting, protectedFootingState, 3);
        }

        // For a 1.8-tall caster the center lies about 3.75 blocks from the feet (roughly 1.4 to
        // the hand plus 2.35). The 5-block sphere therefore ends within 8.75 blocks, inside the
        // 9-block box.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(9.0D),
                entity -> entity != player && entity.isAlive() && entity.position().distanceToSqr(center) <= DAMAGE_RADIUS_SQR
        )) {
            // Knockback points away from the caster, not from the blast center. An entity straight
            // above or below the caster is pushed along the caster's heading.
            Vec3 away = target.position().subtract(player.position());
            Vec3 horizontalAway = new Vec3(away.x, 0.0D, away.z);
            if (horizontalAway.lengthSqr() < 1.0E-6D) {
                horizontalAway = horizontalForward;
            } else {
                horizontalAway = horizontalAway.normalize();
            }
            // The horizontal speed is set to 2.25 outright, replacing the blast's sideways push.
            // Vertical speed is at least 0.46, but an existing faster upward motion is kept.
            target.setDeltaMovement(
                    horizontalAway.x * KNOCKBACK_HORIZONTAL,
                    Math.max(target.getDeltaMovement().y, KNOCKBACK_UP),
                    horizontalAway.z * KNOCKBACK_HORIZONTAL
            );
            // Marks the entity so that its changed velocity is sent to clients.
            target.hurtMarked = true;
        }

        spawnForwardBurst(level, hand, forward, right);
    }

    /**
     * Each of the 26 particles moves mostly along the look direction at 0.84 to 1.02, with small
     * side and vertical spread. Each one spawns scattered just in front of the hand.
     */
    private static void spawnForwardBurst(ServerLevel level, Vec3 hand, Vec3 forward, Vec3 right) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        for (int i = 0; i < BURST_PARTICLE_COUNT; i++) {
            double forwardSpeed = random.nextDouble(0.84D, 1.02D);
            double sideSpeed = random.nextDouble(-0.10D, 0.10D);
            double verticalSpeed = random.nextDouble(-0.055D, 0.095D);
            Vec3 velocity = forward.scale(forwardSpeed)
                    .add(right.scale(sideSpeed))
                    .add(up.scale(verticalSpeed));
            Vec3 spawn = hand.add(forward.scale(random.nextDouble(0.03D, 0.16D)))
                    .add(right.scale(random.nextDouble(-0.13D, 0.13D)))
                    .add(0.0D, random.nextDouble(-0.10D, 0.10D), 0.0D);
            level.sendParticles(
                    ModParticles.BAKUTON_JIRAIKEN_BURST,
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

    /**
     * Tells every player in the caster's level, the caster included, to show or hide pose 3 on the
     * caster's entity id. Players in other levels get nothing.
     */
    private static void sendPose(ServerPlayer player, boolean active) {
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 3, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }
}
