/*
 * Dashes the caster forward and hits the first living entity met. activate spends 13 chakra,
 * pushes the player along the look direction, broadcasts a hand pose and starts a 17-tick
 * countdown in DASHING. Each server tick, the handler moves every dashing player 0.9 blocks along
 * the look, stepping up one block if blocked. The dash ends on a hit, on a blocked step-up or when
 * the count reaches zero, and the pose is then turned off for players still online.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.network.HandTechniquePosePayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RaitonRariatto {
    /**
     * Remaining dash ticks per player UUID.
     */
    private static final Map<UUID, Integer> DASHING = new HashMap<>();

    private RaitonRariatto() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy because entries are removed inside the loop.
            for (UUID id : new HashSet<>(DASHING.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(id);
                if (player == null) {
                    // The player is gone, so there is nobody to reset the pose for.
                    DASHING.remove(id);
                    continue;
                }
                if (DASHING.get(id) <= 0) {
                    DASHING.remove(id);
                    sendPose(player, false);
                    continue;
                }
                // The full look vector is used, so looking up or down moves the player diagonally.
                Vec3 move = player.getLookAngle().normalize().scale(0.90D);
                Vec3 next = player.position().add(move);
                // A blocked step is retried one block higher. If that is blocked as well, the dash
                // stops there.
                if (!player.level().noCollision(player.getBoundingBox().move(move))) {
                    Vec3 up = next.add(0.0D, 1.0D, 0.0D);
                    if (!player.level().noCollision(player.getBoundingBox().move(up.subtract(player.position())))) {
                        DASHING.remove(id);
                        sendPose(player, false);
                        continue;
                    }
                    next = up;
                }
                player.teleportTo(next.x, next.y, next.z);
                // Only the first entity in the box grown by 0.4 takes the 23 damage, and any hit
                // ends the dash.
                AABB hitBox = player.getBoundingBox().inflate(0.40D);
                List<LivingEntity> targets = player.level().getEntitiesOfClass(LivingEntity.class, hitBox, e -> e != player);
                if (!targets.isEmpty()) {
                    LivingEntity target = targets.get(0);
                    ShinobiAttributeSystem.hurtAsNinjutsu(player, target, 23.0F);
                    hitEffect(player.level(), target);
                    DASHING.remove(id);
                    sendPose(player, false);
                } else {
                    // With the initial 17, the player moves on at most 17 ticks before the entry
                    // is removed at 0.
                    DASHING.put(id, DASHING.get(id) - 1);
                }
            }
        });
    }

    public static void activate(ServerPlayer player) {
        if (!ChakraSystem.trySpendChakra(player, 13)) return;
        sendPose(player, true);
        Vec3 look = player.getLookAngle();
        // Upward launch speed is capped at 0.2. hurtMarked makes the server send the new velocity
        // to the client.
        player.setDeltaMovement(look.x * 1.8D, Math.min(look.y * 0.20D, 0.20D), look.z * 1.8D);
        player.hurtMarked = true;
        DASHING.put(player.getUUID(), 17);
        player.level().playSound(null, player.blockPosition(), SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    private static void sendPose(ServerPlayer player, boolean active) {
        // Pose id 1 is sent to every player in the same level as the caster, including the caster.
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 1, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) ServerPlayNetworking.send(viewer, payload);
        }
    }

    private static void hitEffect(ServerLevel level, LivingEntity target) {
        level.playSound(null, target.blockPosition(), SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 1.0F, 0.7F);
        // Dust particles take the texture of the block under the target.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, target.level().getBlockState(target.blockPosition().below())), target.getX(), target.getY(0.5D), target.getZ(), 20, 0.5D, 0.5D, 0.5D, 0.18D);
    }
}
