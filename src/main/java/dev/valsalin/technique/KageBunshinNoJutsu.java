/*
 * Casts the shadow clone technique on the server. The cast goes ahead only if the player is alive,
 * has started the journey, knows technique 52, is in a server level and has at least
 * CHAKRA_PER_CLONE chakra. It then builds a clone owned by the player, places it at a free spot
 * beside them with their facing, and adds it to the world. Chakra is spent only after the clone is
 * added, and the clone is discarded if the spend fails. A successful cast ends with a smoke puff
 * at the clone's mid-height and the activation sound.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.sound.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class KageBunshinNoJutsu {
    /**
     * Chakra taken for each successful cast; each cast adds exactly one clone.
     */
    public static final int CHAKRA_PER_CLONE = 5;
    private KageBunshinNoJutsu() {
    }
    public static void initialize() {
    }
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 52)
                || !(player.level() instanceof ServerLevel level) || ChakraSystem.getChakra(player) < CHAKRA_PER_CLONE) {
            return;
        }
        KageBunshinEntity clone = new KageBunshinEntity(ModEntityTypes.KAGE_BUNSHIN_CLONE, level);
        clone.setCreator(player);
        Vec3 spawnPosition = chooseSpawn(level, player, clone);
        clone.setPos(spawnPosition.x, spawnPosition.y, spawnPosition.z);
        clone.setYRot(player.getYRot());
        clone.setYHeadRot(player.getYHeadRot());
        clone.yBodyRot = player.yBodyRot;
        // If the level refuses the entity, the method returns before any chakra is taken.
        if (!level.addFreshEntity(clone)) {
            return;
        }
        // Remove the clone again if the chakra could not be spent
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_CLONE)) {
            clone.discard();
            return;
        }
        TechniqueSmokeEffects.spawnClonePoof(
                level,
                clone.position().add(0.0D, clone.getBbHeight() * 0.5D, 0.0D));
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS,
                0.9F,
                1.0F);
    }

    // Tries six positions around the player, starting at a random side, and falls back to the player's position
    private static Vec3 chooseSpawn(ServerLevel level, ServerPlayer player, KageBunshinEntity clone) {
        // Converts yaw from degrees to radians for cos and sin. The candidates start a quarter
        // turn to the left or right and step 60 degrees apart round a full circle; the first two
        // sit 1.25 blocks out and the rest 1.55.
        float yaw = player.getYRot() * ((float) Math.PI / 180.0F);
        double angleOffset = player.getRandom().nextBoolean() ? Math.PI * 0.5D : -Math.PI * 0.5D;
        for (int i = 0; i < 6; i++) {
            double angle = yaw + angleOffset + i * (Math.PI / 3.0D);
            double radius = i < 2 ? 1.25D : 1.55D;
            Vec3 candidate = player.position().add(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
            // The clone is moved to each candidate so that noCollision tests its bounding box
            // there; activate sets the final position afterwards.
            clone.setPos(candidate.x, candidate.y, candidate.z);
            if (level.noCollision(clone, clone.getBoundingBox())) {
                return candidate;
            }
        }
        return player.position();
    }
}
