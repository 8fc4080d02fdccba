/*
 * Gives a player a charged water shot: activate spends chakra up front and marks the player ready,
 * then fire uses up that readiness and launches a gravity-free bullet whose speed and lifetime
 * grow with charge time. Two UUID sets track readiness and the charging pose, and their changes
 * are broadcast to players in the same level as a pose payload, using code 6 for the ready visual
 * and 3 for the charge pose. Leaving or respawning calls deactivate so neither set keeps stale
 * entries.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.MizudeppoWaterBulletProjectile;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

public final class MizudeppoNoJutsu {
    public static final int CHAKRA_COST = 15;
    public static final int MAX_CHARGE_TICKS = 20;

    private static final double MIN_PROJECTILE_SPEED = 0.35;
    private static final double MAX_PROJECTILE_SPEED = 2.5;
    /**
     * Lifetime only ranges from 20 to 22 ticks; speed carries most of the charge effect.
     */
    private static final int MIN_LIFETIME_TICKS = 20;
    private static final int MAX_LIFETIME_TICKS = 22;

    private static final Set<UUID> READY = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> CHARGING_POSE = ConcurrentHashMap.newKeySet();

    private MizudeppoNoJutsu() {
    }

    public static void initialize() {
        ServerPlayerEvents.LEAVE.register(MizudeppoNoJutsu::deactivate);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void activate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 15)
                || READY.contains(player.getUUID())) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }
        READY.add(player.getUUID());
        sendVisual(player, true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.08F);
    }

    public static boolean isReady(ServerPlayer player) {
        return player != null && READY.contains(player.getUUID());
    }

    public static void fire(ServerPlayer player, int rawChargeTicks) {
        if (!isReady(player) || !player.isAlive() || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Readiness is consumed before the bullet is built, so every later step runs at most once
        // per activation.
        setChargingPose(player, false);
        READY.remove(player.getUUID());
        sendVisual(player, false);

        // Bow-like draw curve mapped to [0, 1].
        int chargeTicks = Math.max(0, Math.min(MAX_CHARGE_TICKS, rawChargeTicks));
        // Worked case: 10 ticks gives draw 0.5 and power (0.25 + 1.0) / 3 ≈ 0.417, so speed ≈ 0.35
        // + 2.15 × 0.417 ≈ 1.25 and lifetime 20 + round(0.83) = 21; 0 ticks gives 0.35 and 20, and
        // 20 ticks gives 2.5 and 22.
        double draw = chargeTicks / 20.0D;
        double power = (draw * draw + draw * 2.0D) / 3.0D;
        power = Math.max(0.0D, Math.min(1.0D, power));
        double projectileSpeed = MIN_PROJECTILE_SPEED + (MAX_PROJECTILE_SPEED - MIN_PROJECTILE_SPEED) * power;
        int lifetimeTicks = MIN_LIFETIME_TICKS + (int) Math.round((MAX_LIFETIME_TICKS - MIN_LIFETIME_TICKS) * power);

        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() < 1.0e-7D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.normalize();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        // Looking straight up or down leaves no horizontal part, so the side offset falls back to
        // the body yaw.
        if (horizontal.lengthSqr() < 1.0e-7D) {
            double yaw = Math.toRadians(player.getYRot());
            horizontal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        } else {
            horizontal = horizontal.normalize();
        }
        // Horizontal right-hand vector; side mirrors it for a left main arm.
        Vec3 right = new Vec3(-horizontal.z, 0.0D, horizontal.x);
        double side = player.getMainArm() == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        // Starts 0.38 below eye height, 0.30 toward the main arm and 0.48 forward along the look.
        Vec3 origin = player.getEyePosition().add(0.0D, -0.38D, 0.0D)
                .add(right.scale(0.30D * side))
                .add(look.scale(0.48D));

        MizudeppoWaterBulletProjectile bullet = new MizudeppoWaterBulletProjectile(ModEntityTypes.MIZUDEPPO_WATER_BULLET, player, level);
        bullet.setPos(origin.x, origin.y, origin.z);
        // Velocity follows the full look vector, vertical part included; only the spawn offset
        // uses the horizontal vector.
        bullet.setDeltaMovement(look.scale(projectileSpeed));
        bullet.setNoGravity(true);
        bullet.setMaxLifetimeTicks(lifetimeTicks);
        level.addFreshEntity(bullet);
        // Pitch drops from 1.8 when uncharged to 1.4 at full power.
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 0.75F, (float) (1.8D - 0.4D * power));
    }

    public static void setChargingPose(ServerPlayer player, boolean charging) {
        if (player == null) {
            return;
        }
        UUID playerId = player.getUUID();
        if (charging) {
            // The pose can only turn on while the player is alive and ready.
            if (!player.isAlive() || !isReady(player)) {
                return;
            }
            // The payload goes out only when the set actually changes, so repeated calls send
            // nothing.
            if (CHARGING_POSE.add(playerId)) {
                sendChargePose(player, true);
            }
            return;
        }
        if (CHARGING_POSE.remove(playerId)) {
            sendChargePose(player, false);
        }
    }

    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        setChargingPose(player, false);
        // The ready visual is cleared only for a player who was ready.
        if (READY.remove(player.getUUID())) {
            sendVisual(player, false);
        }
    }

    private static void sendChargePose(ServerPlayer player, boolean active) {
        if (player.level().getServer() == null) {
            return;
        }
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 3, active);
        // Only viewers in the caster's own level receive it.
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    private static void sendVisual(ServerPlayer player, boolean active) {
        if (player.level().getServer() == null) {
            return;
        }
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 6, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }
}
