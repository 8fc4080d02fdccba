/*
 * Toggles a movement speed buff that drains chakra over time. tryActivate validates the player and
 * either switches the buff off or adds the player to ACTIVE with fresh countdowns in DRAIN_TICKS
 * and PARTICLE_TICKS. The server-tick handler registered by initialize visits every active player
 * each tick and reapplies the speed modifier. It also spends chakra when the drain countdown runs
 * out and spawns aura particles on a separate countdown. The buff ends when the player no longer
 * qualifies or cannot pay. deactivate clears all three collections and the modifier, and the leave
 * and respawn hooks call it too.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Shikyaku no Jutsu.
 * Toggling grants +25% movement speed while periodically draining chakra.
 */
public final class ShikyakuNoJutsu {
    public static final double MOVEMENT_SPEED_BONUS = 0.25D;
    public static final double ATTACK_REACH_BONUS = 0.5D;
    public static final int CHAKRA_DRAIN_AMOUNT = 1;
    public static final int CHAKRA_DRAIN_INTERVAL_TICKS = 120;
    private static final int PARTICLE_INTERVAL_TICKS = 20;

    private static final Identifier SPEED_MODIFIER_ID = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi",
            "shikyaku_movement_speed");
    /**
     * ADD_MULTIPLIED_TOTAL with 0.25 multiplies the final speed by 1.25, so 0.1 becomes 0.125. The
     * fixed id lets the same modifier be updated, detected by hasReachBonus and removed.
     */
    private static final AttributeModifier SPEED_MODIFIER = new AttributeModifier(
            SPEED_MODIFIER_ID,
            MOVEMENT_SPEED_BONUS,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * These are plain, unsynchronized collections, shared by the tick handler, the player events
     * and the public methods.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private static final Map<UUID, Integer> DRAIN_TICKS = new HashMap<>();
    private static final Map<UUID, Integer> PARTICLE_TICKS = new HashMap<>();

    private ShikyakuNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Iterator<UUID> iterator = ACTIVE.iterator();
            while (iterator.hasNext()) {
                UUID playerId = iterator.next();
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // Eligibility is checked again every tick, so losing the technique, the village or
                // the clan, dying or going offline ends the buff here. An offline player has no
                // entity, so in that case only the maps are cleared.
                if (player == null
                        || !player.isAlive()
                        || !ShinobiPlayerData.hasStartedJourney(player)
                        || !ShinobiPlayerData.hasTechnique(player, 24)
                        || ShinobiPlayerData.getVillageIndex(player) != 2
                        || ShinobiPlayerData.getClanIndex(player) != 2) {
                    if (player != null) {
                        removeSpeed(player);
                    }
                    DRAIN_TICKS.remove(playerId);
                    PARTICLE_TICKS.remove(playerId);
                    iterator.remove();
                    continue;
                }

                // Reapplying every tick restores the modifier if something else removed it;
                // addOrUpdate keeps a single copy.
                applySpeed(player);

                // Activation stores 120, and each tick subtracts 1. At 0, one chakra is spent and
                // the count resets to 120, so one chakra is paid every 120 ticks. A missing entry
                // defaults to 120 and gives the same timing.
                int drainTicks = DRAIN_TICKS.getOrDefault(playerId, CHAKRA_DRAIN_INTERVAL_TICKS) - 1;
                if (drainTicks <= 0) {
                    // Running out of chakra ends the buff without the smoke effect that deactivate
                    // plays.
                    if (!ChakraSystem.trySpendChakra(player, CHAKRA_DRAIN_AMOUNT)) {
                        removeSpeed(player);
                        DRAIN_TICKS.remove(playerId);
                        PARTICLE_TICKS.remove(playerId);
                        iterator.remove();
                        continue;
                    }
                    drainTicks = CHAKRA_DRAIN_INTERVAL_TICKS;
                }
                DRAIN_TICKS.put(playerId, drainTicks);

                // Uses the same countdown pattern for the aura: one burst every 20 ticks.
                int particleTicks = PARTICLE_TICKS.getOrDefault(playerId, PARTICLE_INTERVAL_TICKS) - 1;
                if (particleTicks <= 0) {
                    spawnLightAura(player);
                    particleTicks = PARTICLE_INTERVAL_TICKS;
                }
                PARTICLE_TICKS.put(playerId, particleTicks);
            }
        });

        ServerPlayerEvents.LEAVE.register(ShikyakuNoJutsu::deactivate);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    /**
     * Calling again while the buff is active turns it off. Turning it on needs at least one chakra
     * but charges nothing up front; the first point is drained after one full interval.
     */
    public static void tryActivate(ServerPlayer player) {
        if (player == null
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 24)
                || ShinobiPlayerData.getVillageIndex(player) != 2
                || ShinobiPlayerData.getClanIndex(player) != 2) {
            return;
        }

        if (isActive(player)) {
            deactivate(player);
            return;
        }

        if (ChakraSystem.getChakra(player) <= 0) {
            return;
        }
        UUID id = player.getUUID();
        ACTIVE.add(id);
        DRAIN_TICKS.put(id, CHAKRA_DRAIN_INTERVAL_TICKS);
        PARTICLE_TICKS.put(id, PARTICLE_INTERVAL_TICKS);
        applySpeed(player);
        spawnLightAura(player);
        player.level().playSound(null,
                player.getX(), player.getY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS,
                0.95F,
                1.08F);
    }

    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        UUID id = player.getUUID();
        // wasActive limits the speed removal and smoke effect to players who actually had the
        // buff, so the leave and respawn hooks do nothing otherwise.
        boolean wasActive = ACTIVE.remove(id);
        DRAIN_TICKS.remove(id);
        PARTICLE_TICKS.remove(id);
        if (wasActive) {
            removeSpeed(player);
            if (player.level() instanceof ServerLevel level) {
                TechniqueSmokeEffects.playSmokeBombPshh(level, player.position());
            }
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && ACTIVE.contains(player.getUUID());
    }

    /**
     * True whenever the speed modifier sits on the attribute. It follows the modifier itself
     * rather than ACTIVE, and it accepts any Player.
     */
    public static boolean hasReachBonus(Player player) {
        if (player == null) {
            return false;
        }
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        return movementSpeed != null && movementSpeed.hasModifier(SPEED_MODIFIER_ID);
    }

    private static void applySpeed(ServerPlayer player) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.addOrUpdateTransientModifier(SPEED_MODIFIER);
        }
    }

    private static void removeSpeed(ServerPlayer player) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.removeModifier(SPEED_MODIFIER_ID);
        }
    }

    private static void spawnLightAura(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        RandomSource random = level.getRandom();
        // Sends 7 to 10 particles around the player. For a 0.6-wide, 1.8-tall player, halfWidth is
        // 0.33, the radius falls between about 0.25 and 0.40, and y spans 0.08 to about 1.74 above
        // the feet.
        int count = 7 + random.nextInt(4);
        double halfWidth = Math.max(0.22D, player.getBbWidth() * 0.55D);
        double height = Math.max(0.9D, player.getBbHeight());
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * (Math.PI * 2.0D);
            double radius = halfWidth * (0.75D + random.nextDouble() * 0.45D);
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + 0.08D + random.nextDouble() * height * 0.92D;

            double outward = 0.007D + random.nextDouble() * 0.010D;
            double vx = Math.cos(angle) * outward;
            double vz = Math.sin(angle) * outward;
            double vy = 0.006D + random.nextDouble() * 0.012D;

            // With a count of 0, sendParticles uses vx, vy, vz scaled by the speed 1.0 as one
            // particle's velocity. Each particle therefore drifts outward along its own angle and
            // slightly upward.
            level.sendParticles(
                    ModParticles.SHIKYAKU_CHAKRA,
                    x, y, z,
                    0,
                    vx, vy, vz,
                    1.0D
            );
        }
    }
}
