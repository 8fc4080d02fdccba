/*
 * Casts a dragon-head fire technique. After the usual eligibility checks and a chakra charge, it
 * spawns one KatonDragonHeadProjectile ahead of the caster's eyes, aimed along the normalized look
 * direction, and plays an activation sound and a launch sound. All later movement and hits belong
 * to that projectile entity.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.projectile.KatonDragonHeadProjectile;
import dev.valsalin.sound.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class KatonGoryukaNoJutsu {
    private static final int CHAKRA_COST = 10;

    private KatonGoryukaNoJutsu() {
    }

    public static void initialize() {
    }

    /**
     * Chakra is requested only after all checks pass, so an ineligible player is never charged.
     */
    public static void activate(ServerPlayer player) {
        if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 37)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }
        Vec3 direction = player.getLookAngle();
        // A near-zero look vector falls back to +Z before normalizing.
        if (direction.lengthSqr() < 1.0E-7D) {
            direction = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            direction = direction.normalize();
        }
        // The projectile spawns 3.25 blocks ahead of the eyes and 0.18 higher.
        Vec3 origin = player.getEyePosition().add(direction.scale(3.25D)).add(0.0D, 0.18D, 0.0D);
        KatonDragonHeadProjectile dragon = new KatonDragonHeadProjectile(player, level, direction);
        // The position is set before addFreshEntity, so the projectile enters the level at the
        // computed origin.
        dragon.setPos(origin.x, origin.y, origin.z);
        level.addFreshEntity(dragon);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 1.45F, 0.78F);
    }
}
