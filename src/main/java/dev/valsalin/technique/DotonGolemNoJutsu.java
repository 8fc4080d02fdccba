/*
 * Charges a stone-golem summon in up to three stages, then spawns a golem tamed to the caster.
 * activate spends chakra for stage 1, records a ChargeState in CHARGING and shows a held-seal pose
 * to players in the same level. Each server tick advances the charge and spends chakra again every
 * STAGE_INTERVAL_TICKS. The charge ends with a summon on release, on reaching stage 3 or when
 * chakra runs out. Losing the technique, death, leaving or respawning cancel it without a summon.
 * summon places the golem on the surface ahead of the player, farther away at higher stages.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.companion.StoneGolemEntity;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class DotonGolemNoJutsu {
    /**
     * A full charge costs 21 chakra: 7 on activation and 7 for each of the two advances.
     */
    public static final int CHAKRA_PER_STAGE = 7;
    /**
     * Stage 2 is reached 60 ticks after activation, and stage 3, which summons at once, after 120.
     */
    public static final int STAGE_INTERVAL_TICKS = 60;

    /**
     * Holds one entry per charging player. Its presence also blocks a second activation while a
     * charge is running.
     */
    private static final Map<UUID, ChargeState> CHARGING = new ConcurrentHashMap<>();

    private DotonGolemNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The loop walks a copy of the keys. Entries for players no longer on the server are
            // just removed, since there is no player to send the pose to.
            for (UUID playerId : new ArrayList<>(CHARGING.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null) {
                    CHARGING.remove(playerId);
                    continue;
                }
                if (!player.isAlive()) {
                    cancelCharge(player);
                    continue;
                }
                tickCharge(player);
            }
        });

        ServerPlayerEvents.LEAVE.register(DotonGolemNoJutsu::cancelCharge);
        // A respawn yields a new player object. Clearing the old player's entry and cancelling for
        // the new one means no charge survives a respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            CHARGING.remove(oldPlayer.getUUID());
            cancelCharge(newPlayer);
        });
    }

    /**
     * Rejecting a player who is already charging means a repeated activation never spends chakra a
     * second time.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive()
                || !(player.level() instanceof ServerLevel level)
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 56)
                || CHARGING.containsKey(player.getUUID())) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_STAGE)) {
            return;
        }

        CHARGING.put(player.getUUID(), new ChargeState(1, 0));
        sendHeldSealPose(player, true);
        level.playSound(null, player.blockPosition(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.85F);
        level.playSound(null, player.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0F, 0.66F);
    }

    public static boolean isCharging(ServerPlayer player) {
        return player != null && CHARGING.containsKey(player.getUUID());
    }

    /**
     * The entry is removed and the pose cleared even if no charge was running. A summon follows
     * only for a live, charging player, at the stage reached, with no further chakra. Ticks
     * gathered within a stage are lost, so releasing 59 ticks in still summons stage 1.
     */
    public static void release(ServerPlayer player) {
        if (player == null) return;
        ChargeState state = CHARGING.remove(player.getUUID());
        sendHeldSealPose(player, false);
        if (state == null || !player.isAlive()) return;
        summon(player, state.stage());
    }

    public static void cancelCharge(ServerPlayer player) {
        if (player == null) return;
        CHARGING.remove(player.getUUID());
        sendHeldSealPose(player, false);
    }

    /**
     * ChargeState is immutable, so every tick stores a new record with the incremented tick count.
     * Losing technique 56 mid-charge cancels with no summon.
     */
    private static void tickCharge(ServerPlayer player) {
        ChargeState state = CHARGING.get(player.getUUID());
        if (state == null) return;
        if (!ShinobiPlayerData.hasTechnique(player, 56)) {
            cancelCharge(player);
            return;
        }

        int ticks = state.stageTicks() + 1;
        if (ticks < STAGE_INTERVAL_TICKS) {
            CHARGING.put(player.getUUID(), new ChargeState(state.stage(), ticks));
            return;
        }

        if (state.stage() >= 3) {
            CHARGING.remove(player.getUUID());
            sendHeldSealPose(player, false);
            summon(player, 3);
            return;
        }

        // Running out of chakra ends the charge and summons at the stage reached so far.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_STAGE)) {
            CHARGING.remove(player.getUUID());
            sendHeldSealPose(player, false);
            summon(player, state.stage());
            return;
        }

        int nextStage = state.stage() + 1;
        if (player.level() instanceof ServerLevel level) {
            // The pitch drops as the stage rises, giving 0.64 on reaching stage 2.
            level.playSound(null, player.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.1F, 0.72F - nextStage * 0.04F);
        }
        // Reaching stage 3 summons straight away instead of storing stage 3 for later ticks.
        if (nextStage >= 3) {
            CHARGING.remove(player.getUUID());
            sendHeldSealPose(player, false);
            summon(player, 3);
        } else {
            CHARGING.put(player.getUUID(), new ChargeState(nextStage, 0));
        }
    }

    /**
     * Sent to every player in the caster's level, the caster included. Nothing is sent when the
     * level has no server.
     */
    private static void sendHeldSealPose(ServerPlayer player, boolean active) {
        if (player == null || player.level().getServer() == null) return;
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 19, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() != player.level()) continue;
            ServerPlayNetworking.send(viewer, payload);
        }
    }

    /**
     * Distance grows with stage: 3.5 blocks for stage 1 or any other value, 5 for stage 2, 7.5 for
     * stage 3. For a player at x 10.2 facing +X with stage 2, x is floor(15.2) = 15. The heightmap
     * gives the first height above the top motion-blocking block, leaves ignored, so the golem
     * stands on the surface, centred in its block. Facing straight up or down falls back to +Z.
     */
    private static void summon(ServerPlayer player, int stage) {
        if (player.level() instanceof ServerLevel level) {
            Vec3 look = player.getLookAngle();
            Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
            if (horizontal.lengthSqr() < 1.0E-6) {
                horizontal = new Vec3(0.0, 0.0, 1.0);
            } else {
                horizontal = horizontal.normalize();
            }
            double distance = switch (stage) {
                case 2 -> 5.0;
                case 3 -> 7.5;
                default -> 3.5;
            };
            int x = (int) Math.floor(player.getX() + horizontal.x * distance);
            int z = (int) Math.floor(player.getZ() + horizontal.z * distance);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos spawn = new BlockPos(x, y, z);
            StoneGolemEntity golem = new StoneGolemEntity(ModEntityTypes.STONE_GOLEM, level);
            golem.tame(player);
            golem.setGolemStage(stage);
            golem.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            golem.setYRot(player.getYRot());
            golem.yRotO = player.getYRot();
            golem.setYBodyRot(player.getYRot());
            golem.setYHeadRot(player.getYRot());
            golem.beginEmergence();
            level.addFreshEntity(golem);
            level.playSound(null, spawn.getX() + 0.5, spawn.getY() + 0.5, spawn.getZ() + 0.5, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.25F + stage * 0.18F, 0.55F);
        }
    }

    /**
     * Holds the current stage and the ticks spent in it. Only stages 1 and 2 are ever stored.
     */
    private record ChargeState(int stage, int stageTicks) {
    }
}
