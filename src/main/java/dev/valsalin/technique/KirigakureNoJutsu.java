/*
 * Runs a toggled mist zone fixed at the caster's position when activated. While a player is in
 * ACTIVE, each server tick drains 1 chakra every 20 ticks, resends mist particles every 5 ticks
 * and gives short invisibility if the player is inside the box. State is an immutable record
 * replaced each tick with the updated counters. The zone ends on leaving, respawning, death,
 * losing the technique, changing dimension, running out of chakra or deactivate.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class KirigakureNoJutsu {
    /**
     * With CHAKRA_COST 1, this drains one chakra per second.
     */
    private static final int CHAKRA_DRAIN_INTERVAL_TICKS = 20;
    private static final int CHAKRA_COST = 1;
    private static final int FOG_REFRESH_INTERVAL_TICKS = 5;
    /**
     * Together with FOG_HALF_HEIGHT, the zone is a 20 by 20 block box, 9 blocks tall, centered on
     * the activation point.
     */
    private static final double FOG_HALF_SIZE = 10.0D;
    private static final double FOG_HALF_HEIGHT = 4.5D;

    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    private KirigakureNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterate over a key copy, because tick and the player check can remove entries.
            for (UUID playerId : new ArrayList<>(ACTIVE.keySet())) {
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null) {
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
     * No chakra is needed up front; the first charge falls due after 20 ticks.
     */
    public static void activate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 38)
                || ACTIVE.containsKey(player.getUUID())) {
            return;
        }
        Vec3 center = player.position();
        // fogTicks starts at the refresh interval, so the first tick counts to 6 and refreshes the
        // mist straight away.
        State state = new State(center, player.level().dimension(), 0,
                FOG_REFRESH_INTERVAL_TICKS);
        ACTIVE.put(player.getUUID(), state);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.9F, 1.05F);
        if (player.level() instanceof ServerLevel level) {
            spawnFog(level, center, true);
        }
    }

    public static void deactivate(ServerPlayer player) {
        if (player != null) {
            ACTIVE.remove(player.getUUID());
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    private static void tick(ServerPlayer player) {
        UUID playerId = player.getUUID();
        State state = ACTIVE.get(playerId);
        if (state == null) {
            return;
        }

        if (!player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 38)
                || !player.level().dimension().equals(state.dimension())) {
            deactivate(player);
            return;
        }

        int drainTicks = state.drainTicks() + 1;
        if (drainTicks >= CHAKRA_DRAIN_INTERVAL_TICKS) {
            drainTicks = 0;
            // Running out of chakra ends the technique before the counters are written back.
            if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
                deactivate(player);
                return;
            }
        }

        int fogTicks = state.fogTicks() + 1;
        if (fogTicks >= FOG_REFRESH_INTERVAL_TICKS) {
            fogTicks = 0;
            if (player.level() instanceof ServerLevel level) {
                spawnFog(level, state.center(), false);
            }
        }

        // The record cannot change, so the new counters are stored by replacing the entry.
        ACTIVE.put(playerId, new State(state.center(), state.dimension(), drainTicks, fogTicks));

        if (isInsideFog(player.position(), state.center())) {
            // The 10-tick invisibility is renewed each tick inside the box and lapses within 10
            // ticks of leaving. Both false flags mark it as non-ambient and hide its particles.
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 10, 0, false, false));
        }
    }

    /**
     * The bounds are inclusive: 10.0 blocks off on x is still inside, 10.1 is outside.
     */
    private static boolean isInsideFog(Vec3 position, Vec3 center) {
        return Math.abs(position.x - center.x) <= FOG_HALF_SIZE
                && Math.abs(position.z - center.z) <= FOG_HALF_SIZE
                && Math.abs(position.y - center.y) <= FOG_HALF_HEIGHT;
    }

    private static void spawnFog(ServerLevel level, Vec3 center, boolean initialBurst) {
        // The activation burst sends larger counts than the periodic refreshes.
        int bodyCount = initialBurst ? 92 : 34;
        int coreCount = initialBurst ? 44 : 16;
        // A wide, higher body layer with a 9.4 spread plus a tighter, lower core layer with a 5.2
        // spread.
        level.sendParticles(ModParticles.KIRIGAKURE_MIST, center.x, center.y + 1.7, center.z,
                bodyCount, 9.4D, 2.8D, 9.4D, 0.004D);
        level.sendParticles(ModParticles.KIRIGAKURE_MIST, center.x, center.y + 1.25, center.z,
                coreCount, 5.2D, 2.2D, 5.2D, 0.0025D);
    }

    private record State(Vec3 center, ResourceKey<Level> dimension, int drainTicks, int fogTicks) {
    }
}
