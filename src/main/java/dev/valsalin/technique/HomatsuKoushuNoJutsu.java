/*
 * Runs a two-stage shield technique on the server. A player holding the bubble stick first arms
 * it, then holds the use action for 60 ticks to pay the chakra cost, and releasing use raises a
 * shield that can absorb up to 15 damage. The UUID-keyed static sets and map carry each player
 * from prepared, to charged, to active. The end-of-tick handler advances those stages and, for
 * active shields, pushes nearby living entities outside the shield's volume. Damage handling calls
 * tryAbsorbDamage, and leaving, respawning, dying or losing the technique clears the state.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HomatsuKoushuNoJutsu {
    /**
     * Chakra is only compared against this in activate; it is actually spent when the 60-tick
     * charge completes.
     */
    public static final int CHAKRA_COST = 5;
    /**
     * Capacity a freshly cast shield starts with in REMAINING.
     */
    public static final float MAX_SHIELD_DAMAGE = 15.0F;

    /**
     * Ticks of continuous item use needed before the charge completes, which is three seconds at
     * 20 ticks per second.
     */
    private static final int TUBE_CHARGE_TICKS = 60;
    // Horizontal radius of the shield around the player.
    private static final double SHIELD_RADIUS = 1.55D;
    /**
     * The shield volume is centred 0.90 above the player's feet and reaches 1.60 up and down from
     * there, so it spans from 0.70 below the feet to 2.50 above them.
     */
    private static final double SHIELD_CENTER_Y_OFFSET = 0.90D;
    private static final double SHIELD_HALF_HEIGHT = 1.60D;

    /**
     * Remaining absorbable damage per player; the presence of a key is what makes a shield active.
     */
    private static final Map<UUID, Float> REMAINING = new ConcurrentHashMap<>();
    /**
     * Players who armed the technique and are still charging; CHARGED marks those whose chakra is
     * already paid, and CHARGE_TICKS counts use ticks toward the charge.
     */
    private static final Set<UUID> PREPARED = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> CHARGED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Integer> CHARGE_TICKS = new ConcurrentHashMap<>();

    private HomatsuKoushuNoJutsu() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!PREPARED.isEmpty()) {
                // Iterates a copy because clearPrepared, completeCharge and castShield remove
                // entries from these sets during the loop.
                for (UUID playerId : new ArrayList<>(PREPARED)) {
                    ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                    if (player == null) {
                        clearPrepared(playerId);
                        continue;
                    }

                    // Switching away from the stick, dying or losing technique 19 drops the whole
                    // preparation; chakra already taken in completeCharge is not returned.
                    if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 19) || !player.getMainHandItem().is(ModItems.BUBBLE_STICK)) {
                        clearPrepared(playerId);
                        continue;
                    }

                    // Each tick of using the stick adds one to the counter; once charged, counting
                    // stops and the player may keep holding until release.
                    if (player.isUsingItem() && player.getUseItem().is(ModItems.BUBBLE_STICK)) {
                        if (!CHARGED.contains(playerId)) {
                            int ticks = CHARGE_TICKS.getOrDefault(playerId, 0) + 1;
                            CHARGE_TICKS.put(playerId, ticks);
                            if (ticks >= TUBE_CHARGE_TICKS) {
                                completeCharge(player);
                            }
                        }
                    } else {
                        // Releasing only casts if the charge completed; releasing early resets the
                        // count to 0 but keeps the player prepared, so they can start holding
                        // again.
                        if (CHARGED.contains(playerId)) {
                            castShield(player);
                        } else {
                            CHARGE_TICKS.put(playerId, 0);
                        }
                    }
                }
            }

            if (!REMAINING.isEmpty()) {
                // Active shields do not require the stick in hand; only a missing player, death or
                // a lost technique ends them here, and without the burst effect.
                for (UUID playerId : new ArrayList<>(REMAINING.keySet())) {
                    ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                    if (player == null) {
                        REMAINING.remove(playerId);
                        continue;
                    }
                    if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 19)) {
                        deactivate(player, false);
                        continue;
                    }

                    // Push living entities out of the shield.
                    if (player.level() instanceof ServerLevel serverLevel) {
                        keepLivingEntitiesOutside(serverLevel, player);
                    }
                }
            }
        });

        ServerPlayerEvents.LEAVE.register(player -> clearAll(player.getUUID()));
        // Both the old and new player objects are cleared, dropping any charge or active shield on
        // respawn.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            clearAll(oldPlayer.getUUID());
            clearAll(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        // Refuses to arm while a shield is active or a charge is already in progress, so a player
        // cannot re-arm while armed or shielded.
        if (player == null || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 19) || REMAINING.containsKey(player.getUUID()) || PREPARED.contains(player.getUUID()) || !player.getMainHandItem().is(ModItems.BUBBLE_STICK) || ChakraSystem.getChakra(player) < CHAKRA_COST) {
            return;
        }

        UUID playerId = player.getUUID();
        PREPARED.add(playerId);
        CHARGE_TICKS.put(playerId, 0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.04F);
    }

    /**
     * Pays the chakra when the charge ends; if the player can no longer afford it, the whole
     * preparation is dropped. Pinning CHARGE_TICKS at the threshold records the finished charge.
     */
    private static void completeCharge(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!PREPARED.contains(playerId) || CHARGED.contains(playerId)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            clearPrepared(playerId);
            return;
        }
        CHARGED.add(playerId);
        CHARGE_TICKS.put(playerId, TUBE_CHARGE_TICKS);
    }

    /**
     * Moves a charged player out of the preparation sets into REMAINING at full capacity, then
     * shows the shield pose to players in the same level and sprays splash particles.
     */
    private static void castShield(ServerPlayer player) {
        UUID playerId = player.getUUID();
        if (!PREPARED.contains(playerId) || !CHARGED.contains(playerId)) {
            return;
        }
        clearPrepared(playerId);
        REMAINING.put(playerId, MAX_SHIELD_DAMAGE);
        sendVisual(player, true);
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SPLASH, player.getX(), player.getY() + 0.95D, player.getZ(), 22, 0.75D, 0.95D, 0.75D, 0.08D);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return player != null && REMAINING.containsKey(player.getUUID());
    }

    /**
     * Same volume the push-out logic uses: for a player at y=64 it spans x and z ±1.55 around the
     * player and y from 63.3 to 66.5.
     */
    public static AABB getShieldAttackHitbox(ServerPlayer player) {
        double y = player.getY() + SHIELD_CENTER_Y_OFFSET;
        return new AABB(player.getX() - SHIELD_RADIUS, y - SHIELD_HALF_HEIGHT, player.getZ() - SHIELD_RADIUS, player.getX() + SHIELD_RADIUS, y + SHIELD_HALF_HEIGHT, player.getZ() + SHIELD_RADIUS);
    }

    /**
     * Returns true whenever a shield is active and the damage is positive, meaning the whole hit
     * counts as absorbed, even a hit larger than what is left. Example: with 15 remaining, a 6
     * damage hit leaves 9, and a later 10 damage hit takes it to -1, which removes the shield with
     * a burst.
     */
    public static boolean tryAbsorbDamage(ServerPlayer player, DamageSource source, float incomingDamage) {
        if (player == null || incomingDamage <= 0.0F) {
            return false;
        }
        Float remaining = REMAINING.get(player.getUUID());
        if (remaining == null) {
            return false;
        }
        float after = remaining - incomingDamage;
        if (after <= 0.0F) {
            deactivate(player, true);
        } else {
            REMAINING.put(player.getUUID(), after);
        }
        return true;
    }

    /**
     * Drops any charge in progress and, if a shield is up, breaks it with the burst effect.
     */
    public static void interrupt(ServerPlayer player) {
        if (player == null) {
            return;
        }
        clearPrepared(player.getUUID());
        deactivate(player, true);
    }

    private static void keepLivingEntitiesOutside(ServerLevel level, ServerPlayer player) {
        double shieldCenterY = player.getY() + SHIELD_CENTER_Y_OFFSET;
        // The search box is padded beyond the shield (1.25 sideways, 0.75 up and down) so entities
        // whose own width or height reaches into the shield are still found.
        AABB search = new AABB(
                player.getX() - SHIELD_RADIUS - 1.25D,
                shieldCenterY - SHIELD_HALF_HEIGHT - 0.75D,
                player.getZ() - SHIELD_RADIUS - 1.25D,
                player.getX() + SHIELD_RADIUS + 1.25D,
                shieldCenterY + SHIELD_HALF_HEIGHT + 0.75D,
                player.getZ() + SHIELD_RADIUS + 1.25D
        );

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, search,
                candidate -> candidate.isAlive() && candidate != player)) {
            double entityCenterY = entity.getY() + entity.getBbHeight() * 0.50D;
            // Vertical overlap test on centres: the entity is skipped when the gap between centres
            // exceeds the shield half height plus its own half height.
            if (Math.abs(entityCenterY - shieldCenterY) > SHIELD_HALF_HEIGHT + entity.getBbHeight() * 0.50D) {
                continue;
            }

            double dx = entity.getX() - player.getX();
            double dz = entity.getZ() - player.getZ();
            double horizontalDistanceSqr = dx * dx + dz * dz;
            // An entity is inside when its centre is within the shield radius plus half its width;
            // a 0.6-wide mob needs 1.85, so one 1.0 block away is moved out to 1.875.
            double requiredDistance = SHIELD_RADIUS + entity.getBbWidth() * 0.50D;
            if (horizontalDistanceSqr >= requiredDistance * requiredDistance) {
                continue;
            }

            double distance = Math.sqrt(horizontalDistanceSqr);
            double nx;
            double nz;
            // An entity exactly at the player's centre has no direction to be pushed along, so the
            // player's horizontal look is used, falling back to +X when looking straight up or
            // down.
            if (distance < 0.00001D) {
                Vec3 look = player.getLookAngle();
                double horizontalLength = Math.sqrt(look.x * look.x + look.z * look.z);
                if (horizontalLength < 0.00001D) {
                    nx = 1.0D;
                    nz = 0.0D;
                } else {
                    nx = look.x / horizontalLength;
                    nz = look.z / horizontalLength;
                }
            } else {
                nx = dx / distance;
                nz = dz / distance;
            }

            // Keeps the entity's own Y and places it 0.025 beyond the boundary so it sits just
            // outside the shield.
            entity.setPos(player.getX() + nx * (requiredDistance + 0.025D), entity.getY(), player.getZ() + nz * (requiredDistance + 0.025D));

            Vec3 velocity = entity.getDeltaMovement();
            // Only the inward part of the horizontal velocity is cancelled; sideways and outward
            // motion are kept, and then a small 0.025 outward push is added.
            double velocityTowardPlayer = velocity.x * nx + velocity.z * nz;
            if (velocityTowardPlayer < 0.0D) {
                velocity = new Vec3(velocity.x - velocityTowardPlayer * nx, velocity.y, velocity.z - velocityTowardPlayer * nz);
            }
            entity.setDeltaMovement(velocity.x + nx * 0.025D, velocity.y, velocity.z + nz * 0.025D);
            // Flags the entity so the server sends its changed velocity to clients.
            entity.hurtMarked = true;
        }
    }

    private static void deactivate(ServerPlayer player, boolean burst) {
        // Removing from REMAINING first makes repeated calls do nothing, so the pose packet and
        // particles go out at most once per shield.
        if (player == null || REMAINING.remove(player.getUUID()) == null) {
            return;
        }
        sendVisual(player, false);
        if (burst && player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SPLASH, player.getX(), player.getY() + player.getBbHeight() * 0.55D, player.getZ(), 52, 1.35D, 1.45D, 1.35D, 0.18D);
        }
    }

    /**
     * Clears only the charging stage and leaves an active shield in place; clearAll also drops the
     * shield.
     */
    private static void clearPrepared(UUID playerId) {
        PREPARED.remove(playerId);
        CHARGED.remove(playerId);
        CHARGE_TICKS.remove(playerId);
    }

    private static void clearAll(UUID playerId) {
        PREPARED.remove(playerId);
        CHARGED.remove(playerId);
        CHARGE_TICKS.remove(playerId);
        REMAINING.remove(playerId);
    }

    /**
     * Sends the pose packet with pose id 10 to every player in the caster's level, the caster
     * included.
     */
    private static void sendVisual(ServerPlayer player, boolean active) {
        if (player.level().getServer() == null) {
            return;
        }
        HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 10, active);
        for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == player.level()) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }
}
