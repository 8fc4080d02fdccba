/*
 * Makes each snowball impact release a smoke cloud. At the start of Snowball.onHit, on the server
 * only, it sends SMOKE_PUFF particles in two passes: 210 slowly drifting puffs that fill a
 * disc-shaped column, and 54 faster puffs that burst out from the centre. The handler does not
 * cancel, so the normal hit still runs.
 */
package dev.valsalin.mixin;

import dev.valsalin.particle.ModParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Snowball.class)
public abstract class SnowballSmokeMixin {

    @Inject(method = "onHit", at = @At("HEAD"))
    private void valsaLin$spawnSmokeCloud(HitResult hitResult, CallbackInfo ci) {
        Snowball snowball = (Snowball) (Object) this;
        // Particles are sent only from the server level; on a client level the handler returns
        // without spawning anything.
        if (!(snowball.level() instanceof ServerLevel level)) {
            return;
        }

        Vec3 hit = hitResult.getLocation();
        RandomSource random = level.getRandom();
        for (int i = 0; i < 210; i++) {
            double yaw = random.nextDouble() * Math.PI * 2.0;
            // Taking the square root of a uniform value spreads points evenly over the disc area
            // instead of bunching them at the centre; the radius runs from 0 to 2.45 blocks.
            double radius = Math.sqrt(random.nextDouble()) * 2.45;
            double x = hit.x + Math.cos(yaw) * radius;
            double z = hit.z + Math.sin(yaw) * radius;
            double y = hit.y + 0.12 + random.nextDouble() * 2.25;
            double outward = 0.004 + random.nextDouble() * 0.013;
            double vx = Math.cos(yaw) * outward + (random.nextDouble() - 0.5) * 0.008;
            double vy = 0.002 + random.nextDouble() * 0.010;
            double vz = Math.sin(yaw) * outward + (random.nextDouble() - 0.5) * 0.008;
            // A count of 0 makes sendParticles use vx, vy, vz as the puff's own velocity, scaled
            // by 1.0, rather than as a random spread.
            level.sendParticles(ModParticles.SMOKE_PUFF, x, y, z, 0, vx, vy, vz, 1.0);
        }
        for (int i = 0; i < 54; i++) {
            double yaw = random.nextDouble() * Math.PI * 2.0;
            double y = hit.y + 0.25 + random.nextDouble() * 1.25;
            double speed = 0.055 + random.nextDouble() * 0.060;
            level.sendParticles(ModParticles.SMOKE_PUFF,
                    hit.x + (random.nextDouble() - 0.5) * 0.35,
                    y,
                    hit.z + (random.nextDouble() - 0.5) * 0.35,
                    0,
                    Math.cos(yaw) * speed,
                    0.008 + random.nextDouble() * 0.020,
                    Math.sin(yaw) * speed,
                    1.0);
        }
    }
}
