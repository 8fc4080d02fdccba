/*
 * Switches the companion dog's clone transformation flag on and off for eligible players, charging
 * chakra once when it is switched on. The UUIDs of owners whose transformation is active are kept
 * in ACTIVE. A server-tick handler removes any owner who left, died or lost eligibility, or whose
 * dog is missing, downed or no longer flagged. In each case it clears the flag and shows smoke
 * wherever a dog still exists. isActive needs both the set entry and the dog's flag to be true.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.sound.ModSounds;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class JujinBunshin {

    private static final int CHAKRA_COST = 2;
    private static final Set<UUID> ACTIVE = new HashSet<>();

    private JujinBunshin() {
    }

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // An explicit iterator allows it.remove() to delete entries while the set is being
            // walked.
            Iterator<UUID> it = ACTIVE.iterator();
            while (it.hasNext()) {
                UUID ownerId = it.next();
                ServerPlayer player = server.getPlayerList().getPlayer(ownerId);
                if (player == null || !player.isAlive() || !canUse(player)) {
                    // When the player is offline there is no dog lookup, so the entry is dropped
                    // and the dog's flag is left as it was.
                    if (player != null) {
                        InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
                        if (dog != null) {
                            spawnBreakSmoke(dog);
                            dog.setJujinBunshinTransformed(false);
                        }
                    }
                    it.remove();
                    continue;
                }
                InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
                // If something else clears the dog's flag, the entry is also dropped on the next
                // tick.
                if (dog == null || dog.isDowned() || !dog.isJujinBunshinTransformed()) {
                    if (dog != null) {
                        spawnBreakSmoke(dog);
                        dog.setJujinBunshinTransformed(false);
                    }
                    it.remove();
                }
            }
        });
        ServerPlayerEvents.LEAVE.register(JujinBunshin::deactivate);
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            deactivate(oldPlayer);
            deactivate(newPlayer);
        });
    }

    /**
     * Works as a toggle on the dog's flag. Chakra is charged only when switching on, and a failed
     * charge leaves the dog unchanged.
     */
    public static void activate(ServerPlayer player) {
        if (!canUse(player)) {
            return;
        }
        InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
        if (dog == null || dog.isDowned()) {
            return;
        }
        if (dog.isJujinBunshinTransformed()) {
            deactivate(player);
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        // The dog is taken off its owner and out of the sitting state before it transforms.
        dog.setPerchedOnOwner(false);
        dog.setOrderedToSit(false);
        dog.setInSittingPose(false);
        dog.setJujinBunshinTransformed(true);
        ACTIVE.add(player.getUUID());
        dog.level().playSound(null, dog.getX(), dog.getY(), dog.getZ(),
                ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    public static void deactivate(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The dog's flag is always cleared, even when ACTIVE held no entry. Smoke appears only if
        // the transformation had actually been on.
        boolean wasActive = ACTIVE.remove(player.getUUID());
        InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
        if (dog != null) {
            if (wasActive || dog.isJujinBunshinTransformed()) {
                spawnBreakSmoke(dog);
            }
            dog.setJujinBunshinTransformed(false);
        }
    }

    private static void spawnBreakSmoke(InuzukaDogEntity dog) {
        if (dog.level() instanceof ServerLevel level) {
            TechniqueSmokeEffects.spawnCompactPoof(level,
                    new Vec3(dog.getX(), dog.getY() + dog.getBbHeight() * 0.5, dog.getZ()));
        }
    }

    public static boolean isActive(ServerPlayer player) {
        if (player == null || !ACTIVE.contains(player.getUUID())) {
            return false;
        }
        InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
        return dog != null && dog.isJujinBunshinTransformed();
    }

    /**
     * Eligibility requires a started journey, technique 25, village index 2 and clan index 2, and
     * it is checked again on every tick.
     */
    private static boolean canUse(ServerPlayer player) {
        return player != null
                && ShinobiPlayerData.hasStartedJourney(player)
                && ShinobiPlayerData.hasTechnique(player, 25)
                && ShinobiPlayerData.getVillageIndex(player) == 2
                && ShinobiPlayerData.getClanIndex(player) == 2;
    }
}
