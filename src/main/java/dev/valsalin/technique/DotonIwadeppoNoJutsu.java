/*
 * Fires a single rock-bullet projectile straight along the player's view. The player must have
 * started the journey, hold technique 45, be alive and stand in a server level, and CHAKRA_COST is
 * spent before anything spawns; a failed spend stops the cast.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.DotonRockBulletProjectile;
import dev.valsalin.sound.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class DotonIwadeppoNoJutsu {
    public static final int CHAKRA_COST = 13;

    /**
     * Initial velocity, in blocks per tick.
     */
    private static final double PROJECTILE_SPEED = 2.5;

    private DotonIwadeppoNoJutsu() {
    }

    public static void activate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player)
                || !ShinobiPlayerData.hasTechnique(player, 45)
                || !player.isAlive()
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        Vec3 look = player.getLookAngle();
        // A zero-length look vector falls back to +Z before normalising, so the bullet always gets
        // a direction.
        if (look.lengthSqr() < 1.0E-7) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.normalize();

        // The bullet starts 0.58 blocks ahead of the eyes and 0.08 lower, so it appears in front
        // of the player's face.
        Vec3 origin = player.getEyePosition()
                .add(0.0, -0.08, 0.0)
                .add(look.scale(0.58));
        DotonRockBulletProjectile bullet = new DotonRockBulletProjectile(ModEntityTypes.DOTON_ROCK_BULLET, player, level);
        bullet.setPos(origin.x, origin.y, origin.z);
        bullet.setDeltaMovement(look.scale(PROJECTILE_SPEED));
        // With gravity off, the bullet keeps its launch direction.
        bullet.setNoGravity(true);
        level.addFreshEntity(bullet);

        level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 0.92F);
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 0.85F, 0.82F);
    }
}
