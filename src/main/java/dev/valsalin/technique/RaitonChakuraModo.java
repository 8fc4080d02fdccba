/*
 * Toggles a per-player mode that adds a movement speed multiplier and flat armor, and drains 1
 * chakra every 120 ticks. ACTIVE marks who has the mode on, and DRAIN_TICKS holds each player's
 * countdown to the next charge. The server tick handler reapplies the buffs, takes the cost when a
 * countdown runs out, and ends the mode for players who are gone, dead, lack the technique or
 * can't pay. Every start or end is broadcast to the level as an animation flag. isActive is what
 * RaigyakuSuihei checks before arming.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.RaitonChakuraModeAnimationPayload;
import dev.valsalin.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class RaitonChakuraModo {
    // ===== 數值區 =====
    public static final int CHAKRA_COST_INTERVAL = 1;
    /**
     * At 20 ticks a second, 120 ticks is 6 seconds, so with a cost of 1 the mode drains 10 chakra
     * a minute.
     */
    public static final int CHAKRA_DRAIN_INTERVAL_TICKS = 120;
    /**
     * Applied as a total multiplier, 0.80 makes the final speed 1.8 times what it would be, e.g.
     * 0.1 becomes 0.18.
     */
    public static final double MOVEMENT_SPEED_BONUS = 0.80D;
    public static final int BONUS_ARMOR = 4;

    /**
     * The fixed ids let the same modifier be added, updated and removed; addOrUpdate replaces the
     * entry for an id instead of stacking a second one.
     */
    private static final Identifier SPEED_MODIFIER_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "raiton_chakura_modo_movement_speed");
    private static final AttributeModifier SPEED_MODIFIER = new AttributeModifier(
            SPEED_MODIFIER_ID,
            MOVEMENT_SPEED_BONUS,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
    );
    private static final Identifier ARMOR_MODIFIER_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "raiton_chakura_modo_armor");
    private static final AttributeModifier ARMOR_MODIFIER = new AttributeModifier(
            ARMOR_MODIFIER_ID,
            BONUS_ARMOR,
            AttributeModifier.Operation.ADD_VALUE
    );
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private static final Map<UUID, Integer> DRAIN_TICKS = new HashMap<>();

    private RaitonChakuraModo() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // An explicit iterator is used because removing from the HashSet any other way during
            // this loop would throw ConcurrentModificationException.
            Iterator<UUID> iterator = ACTIVE.iterator();
            while (iterator.hasNext()) {
                UUID playerId = iterator.next();
                ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 3)) {
                    // An offline player can't have modifiers removed here; transient modifiers are
                    // not saved with the player, so only the entries are dropped.
                    if (player != null) {
                        removeActiveModifiers(player);
                        broadcastVisual(player, false);
                    }
                    DRAIN_TICKS.remove(playerId);
                    iterator.remove();
                    continue;
                }

                // Running this every tick is harmless because addOrUpdate keeps a single modifier
                // per id.
                applyActiveBuffs(player);

                // A missing countdown starts again from 120. For example, a stored 1 becomes 0
                // here and triggers a charge.
                int remaining = DRAIN_TICKS.getOrDefault(playerId, CHAKRA_DRAIN_INTERVAL_TICKS) - 1;
                if (remaining <= 0) {
                    // A failed payment ends the mode without the smoke effect that deactivate
                    // plays.
                    if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST_INTERVAL)) {
                        DRAIN_TICKS.remove(playerId);
                        removeActiveModifiers(player);
                        broadcastVisual(player, false);
                        iterator.remove();
                    } else {
                        // tryActivate stores 120 and each tick takes one away, so the first charge
                        // falls on the 120th tick after activation and then every 120 ticks after
                        // that.
                        remaining = CHAKRA_DRAIN_INTERVAL_TICKS;
                        DRAIN_TICKS.put(playerId, remaining);
                    }
                } else {
                    DRAIN_TICKS.put(playerId, remaining);
                }
            }
        });

        ServerPlayerEvents.LEAVE.register(RaitonChakuraModo::deactivate);
        // Both player objects are reset, so a respawned player starts without the mode or its
        // modifiers.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    public static void tryActivate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 3)) {
            return;
        }
        // Calling this again while active turns the mode off; turning it on costs no chakra at
        // this point.
        if (isActive(player)) {
            deactivate(player);
            return;
        }
        ACTIVE.add(player.getUUID());
        DRAIN_TICKS.put(player.getUUID(), CHAKRA_DRAIN_INTERVAL_TICKS);
        applyActiveBuffs(player);
        broadcastVisual(player, true);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.18F);
    }

    public static void deactivate(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // ACTIVE.remove runs inside the condition. The early return only happens when neither
        // structure had the player, so inactive players get no broadcast or smoke.
        if (!ACTIVE.remove(playerId) && !DRAIN_TICKS.containsKey(playerId)) {
            return;
        }
        DRAIN_TICKS.remove(playerId);
        removeActiveModifiers(player);
        broadcastVisual(player, false);
        if (player.level() instanceof ServerLevel serverLevel) {
            // The smoke plays only on this path; tick-driven ends in initialize skip it.
            TechniqueSmokeEffects.playSmokeBombPshh(serverLevel, player.position());
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.contains(player.getUUID());
    }

    private static void applyActiveBuffs(ServerPlayer player) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.addOrUpdateTransientModifier(SPEED_MODIFIER);
        }
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.addOrUpdateTransientModifier(ARMOR_MODIFIER);
        }
    }

    private static void removeActiveModifiers(ServerPlayer player) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            movementSpeed.removeModifier(SPEED_MODIFIER_ID);
        }
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            armor.removeModifier(ARMOR_MODIFIER_ID);
        }
    }

    private static void broadcastVisual(ServerPlayer player, boolean active) {
        if (player.level() instanceof ServerLevel serverLevel) {
            RaitonChakuraModeAnimationPayload payload = new RaitonChakuraModeAnimationPayload(player.getId(), active);
            // PlayerLookup.level covers every player in that level, the player themselves
            // included.
            for (ServerPlayer viewer : PlayerLookup.level(serverLevel)) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }
}
