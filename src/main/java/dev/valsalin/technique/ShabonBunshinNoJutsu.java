/*
 * Spawns one bubble clone beside a player in exchange for chakra, and tracks at most one clone per
 * player. activate checks eligibility, chakra and any existing clone. It then places the new clone
 * with chooseSpawn, adds it to the world, and only then charges chakra. ACTIVE_CLONES maps the
 * owner's UUID to the clone's UUID. hasActiveClone prunes stale entries, onCloneRemoved clears a
 * mapping on request, and the hooks registered in initialize drop the mapping when the owner
 * leaves or respawns.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.sound.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ShabonBunshinNoJutsu {
    public static final int CHAKRA_COST = 15;
    public static final float CLONE_HEALTH = 3.0f;
    /**
     * Maps owner UUID to clone UUID. Removals use remove(key, value), so a stale clone id can
     * never erase a newer mapping for the same owner.
     */
    private static final Map<UUID, UUID> ACTIVE_CLONES = new ConcurrentHashMap<>();

    private ShabonBunshinNoJutsu() {}

    public static void initialize() {
        // Without these hooks a mapping would outlive its owner's session or life.
        ServerPlayerEvents.LEAVE.register(player -> ACTIVE_CLONES.remove(player.getUUID()));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            ACTIVE_CLONES.remove(oldPlayer.getUUID());
            ACTIVE_CLONES.remove(newPlayer.getUUID());
        });
    }

    public static void activate(ServerPlayer player) {
        if (!canActivate(player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // This chakra check is only a precheck; the actual charge comes after the clone is in the
        // world.
        if (ChakraSystem.getChakra(player) < CHAKRA_COST || hasActiveClone(player, level)) {
            return;
        }
        KageBunshinEntity clone = new KageBunshinEntity(ModEntityTypes.KAGE_BUNSHIN_CLONE, level);
        clone.setBubbleCreator(player);
        Vec3 spawn = chooseSpawn(level, player, clone);
        clone.setPos(spawn.x, spawn.y, spawn.z);
        clone.setYRot(player.getYRot());
        clone.setYHeadRot(player.getYHeadRot());
        clone.yBodyRot = player.yBodyRot;
        // If the level refuses the entity, nothing has been spent and no mapping is stored.
        if (!level.addFreshEntity(clone)) {
            return;
        }
        // Because chakra is spent after the spawn, it is paid only when a clone exists. If the
        // payment fails, the clone is discarded so no unpaid clone remains.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            clone.discard();
            return;
        }
        ACTIVE_CLONES.put(player.getUUID(), clone.getUUID());
        TechniqueSmokeEffects.spawnClonePoof(level,
                clone.position().add(0.0D, clone.getBbHeight() * 0.5D, 0.0D));
        level.playSound(null,
                player.getX(), player.getY(), player.getZ(),
                ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS,
                0.95F,
                1.08F);
    }

    private static boolean hasActiveClone(ServerPlayer player, ServerLevel level) {
        UUID cloneId = ACTIVE_CLONES.get(player.getUUID());
        if (cloneId == null) {
            return false;
        }
        Entity entity = level.getEntity(cloneId);
        // A stored id counts only if its entity is loaded in this level, alive, a bubble clone and
        // created by this player's current entity id. Anything else counts as no clone, and the
        // entry is dropped so the player can cast again.
        if (!(entity instanceof KageBunshinEntity clone)
                || !clone.isAlive()
                || !clone.isBubbleClone()
                || clone.getCreatorEntityId() != player.getId()) {
            ACTIVE_CLONES.remove(player.getUUID(), cloneId);
            return false;
        }
        return true;
    }

    public static void onCloneRemoved(UUID ownerId, UUID cloneId) {
        if (ownerId != null && cloneId != null) {
            ACTIVE_CLONES.remove(ownerId, cloneId);
        }
    }

    private static boolean canActivate(ServerPlayer player) {
        return player != null
                && player.isAlive()
                && ShinobiPlayerData.hasStartedJourney(player)
                && ShinobiPlayerData.hasTechnique(player, 62)
                && TechniqueRegistry.isAvailableForClan(
                62,
                ShinobiPlayerData.getVillageIndex(player),
                ShinobiPlayerData.getClanIndex(player));
    }

    private static Vec3 chooseSpawn(ServerLevel level, ServerPlayer player, KageBunshinEntity clone) {
        // Tries six directions 60 degrees apart, starting at the facing yaw or its opposite,
        // picked at random. For a yaw of 90 degrees, baseAngle is pi/2 or 3pi/2. Candidates 0 and
        // 1 use radius 1.25 and candidates 2 to 5 use 1.55. The clone is moved to each candidate
        // so its bounding box is tested there. The first spot without a collision wins; if none is
        // free, the clone spawns at the player's position.
        float yaw = player.getYRot() * ((float) Math.PI / 180.0F);
        double baseAngle = yaw + (player.getRandom().nextBoolean() ? 0.0D : Math.PI);
        for (int i = 0; i < 6; i++) {
            double angle = baseAngle + (Math.PI / 3.0D) * i;
            double radius = i < 2 ? 1.25D : 1.55D;
            Vec3 candidate = player.position().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            clone.setPos(candidate.x, candidate.y, candidate.z);
            if (level.noCollision(clone, clone.getBoundingBox())) {
                return candidate;
            }
        }
        return player.position();
    }
}
