/*
 * Gives a caster a timed sensing effect. tryActivate checks progression, the technique and chakra,
 * records a 100-tick countdown under the player's UUID, and immediately sends mark packets for
 * nearby chakra-bearing entities. A server-tick handler counts each entry down, resends marks
 * every 4 ticks, and sends a clear packet when the countdown expires or the player dies or no
 * longer has a started journey. Leaving or respawning just drops the entry. Each mark carries a
 * 7-tick lifetime, longer than the 4-tick refresh spacing.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.genin.GeninEntity;
import dev.valsalin.entity.nukenin.NukeninEntity;
import dev.valsalin.network.KanchiSensorClearPayload;
import dev.valsalin.network.KanchiSensorMarkPayload;
import dev.valsalin.sound.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

public final class KanchiNoJutsu {
    public static final int CHAKRA_COST = 3;
    public static final double RADIUS = 30.0;
    public static final int DURATION_TICKS = 100;

    private static final int REFRESH_INTERVAL_TICKS = 4;
    private static final int CLIENT_MARK_TICKS = 7;
    /**
     * Remaining ticks of the effect, keyed by caster UUID.
     */
    private static final Map<UUID, Integer> ACTIVE_TICKS = new HashMap<>();

    private KanchiNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // An explicit iterator lets expired entries be removed mid-loop with iterator.remove.
            Iterator<Map.Entry<UUID, Integer>> iterator = ACTIVE_TICKS.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Integer> entry = iterator.next();
                ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
                if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)) {
                    // The clear packet goes only to a player still online; offline players are
                    // simply dropped.
                    if (player != null) {
                        ServerPlayNetworking.send(player, KanchiSensorClearPayload.INSTANCE);
                    }
                    iterator.remove();
                    continue;
                }

                // Starting from 100, the first tick leaves 99. Refreshes go out at 96, 92 and so
                // on down to 4, which is 24 refreshes on top of the send at activation; the clear
                // packet is sent on the 100th tick.
                int remaining = entry.getValue() - 1;
                if (remaining <= 0) {
                    ServerPlayNetworking.send(player, KanchiSensorClearPayload.INSTANCE);
                    iterator.remove();
                } else {
                    entry.setValue(remaining);
                    if (remaining % REFRESH_INTERVAL_TICKS == 0) {
                        sendVisibleTargets(player);
                    }
                }
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> ACTIVE_TICKS.remove(player.getUUID()));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE_TICKS.remove(oldPlayer.getUUID());
            ACTIVE_TICKS.remove(newPlayer.getUUID());
        });
    }

    public static void tryActivate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 1)) {
            return;
        }

        // A recast while the effect is active is rejected before any chakra is spent.
        if (ACTIVE_TICKS.containsKey(player.getUUID())) {
            return;
        }

        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        ACTIVE_TICKS.put(player.getUUID(), DURATION_TICKS);
        player.level().playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            ModSounds.JUTSU_ACTIVATE,
            SoundSource.PLAYERS,
            0.85F,
            1.0F
        );
        sendVisibleTargets(player);
    }

    private static void sendVisibleTargets(ServerPlayer caster) {
        if (!(caster.level() instanceof ServerLevel level)) {
            return;
        }

        // The inflated bounding box is a cube, so the squared-distance check trims the results to
        // a sphere of radius 30.
        double radiusSquared = RADIUS * RADIUS;
        List<LivingEntity> targets = level.getEntitiesOfClass(
            LivingEntity.class,
            caster.getBoundingBox().inflate(RADIUS),
            entity -> entity != caster
                && entity.isAlive()
                && entity.distanceToSqr(caster) <= radiusSquared
                && hasChakra(entity)
        );

        for (LivingEntity target : targets) {
            ServerPlayNetworking.send(
                caster,
                new KanchiSensorMarkPayload(target.getId(), CLIENT_MARK_TICKS)
            );
        }
    }

    /**
     * Players count only once their journey has started, Genin and Nukenin entities always count,
     * and any other entity counts only if it implements ChakraBearer and reports having chakra.
     */
    private static boolean hasChakra(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return ShinobiPlayerData.hasStartedJourney(player);
        }
        if (entity instanceof GeninEntity || entity instanceof NukeninEntity) {
            return true;
        }
        return entity instanceof ChakraBearer chakraBearer
            && chakraBearer.shinobi$hasChakra();
    }
}
