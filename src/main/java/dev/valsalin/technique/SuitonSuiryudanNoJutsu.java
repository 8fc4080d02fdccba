/*
 * Launches a water dragon projectile owned by the caster, limited to one per player. activate
 * checks the journey flag, technique 40 and a server level, then looks for a live dragon the
 * player already owns before charging chakra and spawning a new one.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.projectile.SuitonWaterDragonEntity;
import dev.valsalin.sound.ModSounds;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class SuitonSuiryudanNoJutsu {
    private static final int CHAKRA_COST = 10;

    private SuitonSuiryudanNoJutsu() {
    }

    public static void initialize() {
    }

    public static void activate(ServerPlayer player) {
        if (player == null
                || !player.isAlive()
                || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 40)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        // Only dragons near the player, within 96 blocks of the bounding box, are found, so a
        // dragon farther away does not block a new cast.
        List<SuitonWaterDragonEntity> existing = level.getEntitiesOfClass(
                SuitonWaterDragonEntity.class,
                player.getBoundingBox().inflate(96.0D),
                dragon -> !dragon.isRemoved() && dragon.getOwner() == player
        );
        if (!existing.isEmpty()) {
            return;
        }

        // Chakra is spent only after the duplicate check, so a refused cast costs nothing, and a
        // failed spend cancels the cast.
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        SuitonWaterDragonEntity dragon = new SuitonWaterDragonEntity(player, level);
        level.addFreshEntity(dragon);

        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.95F);
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.8F, 0.82F);
    }
}
