/*
 * Spawns Raiton hand-aura particles every client tick around the main hand of each living player
 * in the level for whom HandSealInput reports Jigokuzuki active. The local player is included. The
 * aura sits beside the body at hand height. When the technique is in its thrust phase, it moves
 * further forward along the full look direction and uses more, slightly wider-spread particles.
 */
package dev.valsalin.client.technique;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.particle.ModParticles;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

public final class JigokuzukiClient {
    private static final RandomSource RANDOM = RandomSource.create();

    private JigokuzukiClient() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(JigokuzukiClient::tick);
    }

    private static void tick(Minecraft client) {
        if (client.level == null) {
            return;
        }
        // Runs for all players the client knows about, so other players' auras appear too.
        for (var player : client.level.players()) {
            if (player.isAlive() && HandSealInput.isJigokuzukiActive(player.getUUID())) {
                spawnHandAura(client, player, HandSealInput.isJigokuzukiThrust(player.getUUID()));
            }
        }
    }

    private static void spawnHandAura(Minecraft client, AbstractClientPlayer player, boolean thrust) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        // When looking nearly straight up or down, the flattened look vector is close to zero.
        // Forward is then rebuilt from yaw, where yaw 0 gives +Z.
        if (horizontal.lengthSqr() < 0.0000001D) {
            double yaw = Math.toRadians(player.getYRot());
            horizontal = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        } else {
            horizontal = horizontal.normalize();
        }
        // Rotating forward 90 degrees in the horizontal plane gives the player's right; side flips
        // it for left-handed players so the aura follows the main arm.
        Vec3 right = new Vec3(-horizontal.z, 0.0D, horizontal.x);
        double side = player.getMainArm() == HumanoidArm.RIGHT ? 1.0D : -1.0D;
        // Only a thrust follows the pitch of the look; otherwise the aura stays level with the
        // body.
        Vec3 forward = thrust && look.lengthSqr() > 0.0000001D ? look.normalize() : horizontal;
        double baseY = player.getY() + (player.isCrouching() ? 0.96D : 1.10D);
        Vec3 center = new Vec3(player.getX(), baseY, player.getZ())
                .add(right.scale(0.31D * side))
                .add(forward.scale(thrust ? 0.73D : 0.50D));
        // Each tick adds 10 particles during a thrust and 8 otherwise, so the cost scales with the
        // number of active players.
        int count = thrust ? 10 : 8;
        for (int i = 0; i < count; i++) {
            double radius = thrust ? 0.095D : 0.085D;
            double x = center.x + (RANDOM.nextDouble() - 0.5D) * radius * 2.0D;
            // Particles jitter in a box ±radius wide horizontally and ±0.725 × radius vertically.
            double y = center.y + (RANDOM.nextDouble() - 0.5D) * radius * 1.45D;
            double z = center.z + (RANDOM.nextDouble() - 0.5D) * radius * 2.0D;
            double vx = (RANDOM.nextDouble() - 0.5D) * 0.008D;
            // Offsetting by 0.15 instead of 0.5 gives vertical speeds from -0.0009 to 0.0051, so
            // most particles drift upward.
            double vy = (RANDOM.nextDouble() - 0.15D) * 0.006D;
            double vz = (RANDOM.nextDouble() - 0.5D) * 0.008D;
            client.level.addParticle(ModParticles.RAITON_HAND_AURA, x, y, z, vx, vy, vz);
        }
    }
}
