/*
 * Shakes the local player's view for a set number of ticks after a Raiton stun. Each tick it
 * removes last tick's offset to recover the player's own yaw and pitch, including any mouse
 * movement since, then adds a new offset built from summed sine waves of the elapsed tick. Because
 * only one offset is applied at a time, the shake never accumulates, and it is removed completely
 * when the run ends or restarts.
 */
package dev.valsalin.client.technique;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class RaitonStunClient {
    private static int remainingTicks;
    private static int totalTicks;
    /**
     * The offsets actually applied on the last tick, kept so they can be subtracted out again.
     */
    private static float lastYawOffset;
    private static float lastPitchOffset;

    private RaitonStunClient() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(RaitonStunClient::tick);
    }

    public static void start(Minecraft client, int durationTicks) {
        if (client.player == null || durationTicks <= 0) {
            return;
        }
        // Removes any shake still in progress before restarting, so the new run begins from a
        // clean rotation.
        removeLastOffset(client);
        remainingTicks = durationTicks;
        totalTicks = durationTicks;
        lastYawOffset = 0.0F;
        lastPitchOffset = 0.0F;
    }

    private static void tick(Minecraft client) {
        if (remainingTicks <= 0) {
            return;
        }
        if (client.player == null || client.level == null) {
            // The player is gone, so there is nothing to restore and the state is just cleared.
            reset();
            return;
        }

        float cleanYaw = client.player.getYRot() - lastYawOffset;
        float cleanPitch = client.player.getXRot() - lastPitchOffset;
        int elapsed = totalTicks - remainingTicks;
        // Two sine terms per axis at mismatched frequencies make the motion irregular. Yaw stays
        // within about ±2.17 degrees and pitch within ±1.43. At elapsed 0, yaw is 0 and pitch is
        // about 0.75.
        float yawShake = (float) (Math.sin(elapsed * 2.41D) * 1.55D + Math.sin(elapsed * 5.17D) * 0.62D);
        float pitchShake = (float) (Math.sin(elapsed * 3.73D + 0.8D) * 1.05D + Math.sin(elapsed * 6.11D) * 0.38D);

        client.player.setYRot(cleanYaw + yawShake);
        client.player.setXRot(Mth.clamp(cleanPitch + pitchShake, -89.5F, 89.5F));
        lastYawOffset = yawShake;
        // Records the pitch offset after clamping, so undoing it later returns exactly to the
        // clean pitch even near ±89.5.
        lastPitchOffset = client.player.getXRot() - cleanPitch;

        remainingTicks--;
        if (remainingTicks <= 0) {
            removeLastOffset(client);
            reset();
        }
    }

    private static void removeLastOffset(Minecraft client) {
        if (client.player == null) {
            return;
        }
        client.player.setYRot(client.player.getYRot() - lastYawOffset);
        client.player.setXRot(Mth.clamp(client.player.getXRot() - lastPitchOffset, -89.5F, 89.5F));
    }

    private static void reset() {
        remainingTicks = 0;
        totalTicks = 0;
        lastYawOffset = 0.0F;
        lastPitchOffset = 0.0F;
    }
}
