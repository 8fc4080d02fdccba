/*
 * Spawns a large smoke cloud at a point on the server by sending SMOKE_PUFF particles in two
 * passes: 560 slow puffs that fill a disc-shaped column, then 120 fast ones that burst sideways
 * from near the center.
 */
package dev.valsalin.particle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class SmokeCloud {
    private SmokeCloud() {}

    public static void spawn(ServerLevel level, Vec3 center) {
        RandomSource random = level.getRandom();
        // Dense column of slowly drifting puffs spread over a disc
        for (int i = 0; i < 560; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root keeps puffs evenly dense across the disc instead of crowding the
            // middle: a draw of 0.25 gives 0.5 × 2.55 ≈ 1.28 blocks.
            double radius = Math.sqrt(random.nextDouble()) * 2.55;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            double y = center.y + 0.10 + random.nextDouble() * 3.15;
            double outward = 0.002 + random.nextDouble() * 0.010;
            double vx = Math.cos(angle) * outward + (random.nextDouble() - 0.5) * 0.006;
            double vz = Math.sin(angle) * outward + (random.nextDouble() - 0.5) * 0.006;
            double vy = -0.001 * random.nextDouble();
            // With a count of 0, vx, vy and vz are used as the particle's motion, scaled by the
            // final 1.0, instead of as a random spread.
            level.sendParticles(ModParticles.SMOKE_PUFF, x, y, z, 0, vx, vy, vz, 1.0);
        }
        // Faster puffs bursting outward from the center
        for (int i = 0; i < 120; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double speed = 0.045 + random.nextDouble() * 0.060;
            level.sendParticles(
                    ModParticles.SMOKE_PUFF,
                    center.x + (random.nextDouble() - 0.5) * 0.35,
                    center.y + 0.15 + random.nextDouble() * 2.2,
                    center.z + (random.nextDouble() - 0.5) * 0.35,
                    0,
                    Math.cos(angle) * speed,
                    0.0,
                    Math.sin(angle) * speed,
                    1.0);
        }
    }
}
