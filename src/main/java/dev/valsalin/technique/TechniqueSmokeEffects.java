/*
 * Shared effect helpers for the technique classes; both poofs play the same two-sound hiss, then
 * send particles from the server level.
 */
package dev.valsalin.technique;

import dev.valsalin.particle.ModParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side smoke particles and hiss sounds for jutsu poof effects.
 */
public final class TechniqueSmokeEffects {
    private TechniqueSmokeEffects() {
    }

    /**
     * Layers two low-pitched extinguish sounds at the given point.
     */
    public static void playSmokeBombPshh(ServerLevel level, Vec3 center) {
        level.playSound(null, center.x, center.y, center.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.15F, 0.72F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.CANDLE_EXTINGUISH, SoundSource.PLAYERS, 0.80F, 0.58F);
    }

    public static void spawnClonePoof(ServerLevel level, Vec3 center) {
        playSmokeBombPshh(level, center);
        // 12 vanilla poof particles spread taller than they are wide.
        level.sendParticles(ParticleTypes.POOF,
                center.x, center.y + 0.18D, center.z,
                12, 0.28D, 0.52D, 0.28D, 0.018D);
    }

    /**
     * A larger two-layer burst: 42 widely spread smoke puffs, then 14 tighter, faster ones set
     * slightly higher.
     */
    public static void spawnCompactPoof(ServerLevel level, Vec3 center) {
        playSmokeBombPshh(level, center);
        level.sendParticles(ModParticles.SMOKE_PUFF,
                center.x, center.y + 0.55D, center.z,
                42, 0.62D, 0.72D, 0.62D, 0.040D);
        level.sendParticles(ModParticles.SMOKE_PUFF,
                center.x, center.y + 0.75D, center.z,
                14, 0.30D, 0.42D, 0.30D, 0.075D);
    }
}
