/*
 * Keeps a server-wide set of players who have readied a strike, and adds a pose and a sound when
 * one is armed. activate arms a player only while RaitonChakuraModo reports the mode active, but
 * it spends no chakra. consume then pays 5 chakra and disarms, or clear disarms without paying.
 * Every change to the set is mirrored to clients through sendPose. hitEffect uses none of this
 * state and can be called on its own for any target.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.network.HandTechniquePosePayload;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

public final class RaigyakuSuihei {
    /**
     * Player UUIDs that are currently armed; being a set, arming twice leaves a single entry.
     */
    private static final Set<UUID> ARMED = new HashSet<>();

    private RaigyakuSuihei() {
    }

    public static void initialize() {
    }

    public static void activate(ServerPlayer player) {
        // At least 7 chakra is required but none is taken here; the 5-chakra cost is taken later
        // in consume. For example, a player with 6 chakra gets no change at all.
        if (!RaitonChakuraModo.isActive(player) || ChakraSystem.getChakra(player) < 7) {
            return;
        }
        ARMED.add(player.getUUID());
        sendPose(player, true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 0.7F, 0.8F);
    }

    /**
     * Returns true only when the player was armed, the mode is still active and 5 chakra was paid.
     */
    public static boolean consume(ServerPlayer player) {
        if (!ARMED.contains(player.getUUID())) {
            return false;
        }
        if (!RaitonChakuraModo.isActive(player)) {
            ARMED.remove(player.getUUID());
            sendPose(player, false);
            return false;
        }
        // If the player can't pay, they stay armed and keep the pose, so a later call can try
        // again.
        if (!ChakraSystem.trySpendChakra(player, 5)) {
            return false;
        }
        ARMED.remove(player.getUUID());
        sendPose(player, false);
        return true;
    }

    public static boolean isArmed(ServerPlayer player) {
        return ARMED.contains(player.getUUID());
    }

    public static void clear(ServerPlayer player) {
        // The pose packet goes out only if the player really was armed, so repeated clears send
        // nothing.
        if (ARMED.remove(player.getUUID())) {
            sendPose(player, false);
        }
    }

    private static void sendPose(ServerPlayer player, boolean active) {
        // The packet is keyed by the player's entity id and goes to every player in the same
        // level, the caster included.
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 2, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    public static void hitEffect(ServerLevel world, LivingEntity target) {
        world.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 1.0F, 0.8F);
        // The particle texture comes from the block state just below the target's block position, and the
        // spread scales with the target's bounding box.
        world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, target.level().getBlockState(target.blockPosition().below())), target.getX(), target.getY(0.5), target.getZ(), 18, target.getBbWidth() * 0.4, target.getBbHeight() * 0.35, target.getBbWidth() * 0.4, 0.15);
    }
}
