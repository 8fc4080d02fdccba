/*
 * Holds a player on top of water. apply asks findSurfaceY for the water surface below the feet.
 * When the feet lie within a band around it, apply snaps the player to that height, cancels
 * downward speed and marks them grounded, not swimming, with no fall distance.
 */
package dev.valsalin.chakra;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ChakraWaterWalkPhysics {
    private static final int MAX_SURFACE_SCAN_UP = 6;
    private static final double FEET_PROBE = 0.08;
    private static final double MAX_ABOVE_SURFACE = 0.34;
    private static final double MAX_BELOW_SURFACE = 1.10;

    private ChakraWaterWalkPhysics() {
    }

    public static void apply(Player player) {
        if (player == null || !player.isAlive() || player.isPassenger()) {
            return;
        }

        Vec3 motion = player.getDeltaMovement();
        double surfaceY = findSurfaceY(player);
        if (Double.isNaN(surfaceY)) {
            return;
        }

        double feetY = player.getY();
        double delta = feetY - surfaceY;
        // Rising faster than 0.05 while no more than 0.10 below the surface lets jumps leave the
        // water.
        if (motion.y > 0.05 && delta >= -0.10) {
            return; // jumping/rising out of water
        }
        // Acts only with feet from 1.10 below to 0.34 above the surface. Example: surface 63.9,
        // feet 63.5 gives delta -0.4, so the player is lifted.
        if (delta > MAX_ABOVE_SURFACE || delta < -MAX_BELOW_SURFACE) {
            return;
        }

        if (Math.abs(delta) > 0.0005) {
            player.setPos(player.getX(), surfaceY, player.getZ());
        }
        if (motion.y < 0.0) {
            player.setDeltaMovement(motion.x, 0.0, motion.z);
        }
        player.setOnGround(true);
        player.setSwimming(false);
        player.fallDistance = 0.0;
    }

    /**
     * Probes 0.08 below the feet and returns NaN if that block is not water. It then climbs
     * through at most 6 more water blocks and adds the top block's fluid height to its Y.
     */
    private static double findSurfaceY(Player player) {
        Level level = player.level();
        BlockPos probe = BlockPos.containing(player.getX(), player.getY() - FEET_PROBE, player.getZ());
        if (!level.getFluidState(probe).is(FluidTags.WATER)) {
            return Double.NaN;
        }

        BlockPos topWater = probe;
        for (int i = 0; i < MAX_SURFACE_SCAN_UP; i++) {
            BlockPos above = topWater.above();
            if (!level.getFluidState(above).is(FluidTags.WATER)) {
                break;
            }
            topWater = above;
        }

        return topWater.getY() + level.getFluidState(topWater).getHeight(level, topWater);
    }
}
