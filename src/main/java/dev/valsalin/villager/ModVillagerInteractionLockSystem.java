/*
 * Holds service villagers in place in front of a player while they interact. The use callback
 * records a lock per villager UUID with the player and an expiry tick. At the end of each server
 * tick, every lock stops the villager's navigation, cancels its horizontal motion and turns it
 * toward the player. A lock is removed when the player is offline, the expiry has passed, or the
 * villager is missing, dead or more than nine blocks away. The callback always returns PASS, so
 * other interaction handlers still decide what the click does. Repeat initialize calls do nothing.
 */
package dev.valsalin.villager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Keeps special service villagers facing and close to the player while
 * they are trading or accepting missions.
 */
public final class ModVillagerInteractionLockSystem {
    /**
     * 1200 ticks, which is one minute at the normal 20 ticks per second.
     */
    private static final long MAX_LOCK_TICKS = 20L * 60L;
    /**
     * Stored squared (81) so distanceToSqr can be compared without a square root.
     */
    private static final double RELEASE_DISTANCE_SQR = 9.0D * 9.0D;
    /**
     * Keyed by villager, so a second player interacting with the same villager replaces the first
     * player's lock.
     */
    private static final Map<UUID, LockState> LOCKS = new HashMap<>();
    private static boolean initialized;

    private ModVillagerInteractionLockSystem() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (level.isClientSide()
                    || !(player instanceof ServerPlayer serverPlayer)
                    || !(entity instanceof Villager villager)
                    || !isModServiceVillager(villager)) {
                return InteractionResult.PASS;
            }

            // The expiry is counted from the current game time, so interacting again renews the
            // full minute.
            LOCKS.put(villager.getUUID(), new LockState(
                    villager.getUUID(),
                    serverPlayer.getUUID(),
                    level.getGameTime() + MAX_LOCK_TICKS
            ));
            villager.getNavigation().stop();
            villager.getLookControl().setLookAt(serverPlayer, 35.0F, 35.0F);
            return InteractionResult.PASS;
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // An explicit iterator lets entries be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<UUID, LockState>> iterator = LOCKS.entrySet().iterator();
            while (iterator.hasNext()) {
                LockState lock = iterator.next().getValue();
                ServerPlayer player = server.getPlayerList().getPlayer(lock.playerUuid());
                // Expiry is checked against the game time of the player's level.
                if (player == null || player.level().getGameTime() > lock.expiresAtTick()) {
                    iterator.remove();
                    continue;
                }

                // The villager is looked up in the player's current level, so if the player
                // changes dimension the villager is not found and the lock is dropped.
                var entity = player.level().getEntity(lock.villagerUuid());
                if (!(entity instanceof Villager villager)
                        || !villager.isAlive()
                        || villager.distanceToSqr(player) > RELEASE_DISTANCE_SQR) {
                    iterator.remove();
                    continue;
                }

                villager.getNavigation().stop();
                // Only the horizontal motion is zeroed; the vertical part is kept so the villager
                // can still fall.
                villager.setDeltaMovement(0.0D, villager.getDeltaMovement().y, 0.0D);
                villager.getLookControl().setLookAt(player, 35.0F, 35.0F);
            }
        });
    }

    private static boolean isModServiceVillager(Villager villager) {
        return AcademyTeacherBootstrap.isAcademyTeacher(villager)
                || FoodVendorBootstrap.isFoodVendor(villager)
                || ClothingVendorBootstrap.isClothingVendor(villager)
                || NinjaWeaponsmithBootstrap.isNinjaWeaponsmith(villager)
                || MissionDispatcherBootstrap.isMissionDispatcher(villager)
                || YouthSenseiBootstrap.isYouthSensei(villager);
    }

    private record LockState(UUID villagerUuid, UUID playerUuid, long expiresAtTick) {
    }
}
