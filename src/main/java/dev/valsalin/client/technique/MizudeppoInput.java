/*
 * Tracks a hold-and-release charge for the Mizudeppo technique on the client and reports it to the
 * server. A tick handler runs at the end of each client tick and watches the use key for press and
 * release edges, but only while the player holds the Mizudeppo seal and no screen is open. A press
 * starts a charge and sends a pose-on payload, holding counts up to the cap, and release sends
 * pose-off and then a fire payload carrying the tick count. The charge fields are shared static
 * state that the two progress getters read for rendering.
 */
package dev.valsalin.client.technique;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.network.MizudeppoChargePosePayload;
import dev.valsalin.network.MizudeppoFirePayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

public final class MizudeppoInput {
    /**
     * Charge cap in client ticks, and also the divisor that turns ticks into a 0 to 1 progress
     * value.
     */
    public static final int MAX_CHARGE_TICKS = 20;

    private static boolean useWasDown;
    private static boolean charging;
    private static int previousChargeTicks;
    private static int chargeTicks;

    private MizudeppoInput() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(MizudeppoInput::tick);
    }

    private static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            resetCharge();
            useWasDown = false;
            return;
        }

        boolean holdingMizudeppoSeal = HandSealInput.isMizudeppoReady(client.player.getUUID());
        boolean useDown = client.options.keyUse.isDown();
        // Losing the seal or opening a screen cancels the charge without firing. useWasDown still
        // copies the key here, so a key that was held through a screen does not register as a new
        // press when the screen closes.
        if (!holdingMizudeppoSeal || client.gui.screen() != null) {
            if (charging) {
                ClientPlayNetworking.send(new MizudeppoChargePosePayload(false));
            }
            resetCharge();
            useWasDown = useDown;
            return;
        }

        // Snapshot the count before it can change so getChargeProgress(float) can blend from last
        // tick to this one.
        previousChargeTicks = chargeTicks;
        if (useDown && !useWasDown) {
            charging = true;
            previousChargeTicks = 0;
            chargeTicks = 0;
            ClientPlayNetworking.send(new MizudeppoChargePosePayload(true));
        }

        // Stops counting at the cap. The press tick already counts as 1, so holding for 30 ticks
        // leaves chargeTicks at 20.
        if (useDown && charging && chargeTicks < MAX_CHARGE_TICKS) {
            chargeTicks++;
        }

        // A release fires only if a charge began under the current conditions. A press that
        // started while a screen was open never set charging, so its release sends nothing.
        if (!useDown && useWasDown && charging) {
            ClientPlayNetworking.send(new MizudeppoChargePosePayload(false));
            ClientPlayNetworking.send(new MizudeppoFirePayload(chargeTicks));
            resetCharge();
        }

        useWasDown = useDown;
    }

    public static boolean isCharging() {
        return charging;
    }

    public static float getChargeProgress() {
        return Math.min(1.0F, chargeTicks / (float) MAX_CHARGE_TICKS);
    }

    public static float getChargeProgress(float partialTick) {
        if (!charging) {
            return 0.0F;
        }

        // Interpolates between ticks, for example with previous 4, current 5 and partialTick 0.5
        // this gives 4.5 / 20 = 0.225.
        float smoothedTicks = previousChargeTicks + (chargeTicks - previousChargeTicks) * partialTick;
        return Math.max(0.0F, Math.min(1.0F, smoothedTicks / (float) MAX_CHARGE_TICKS));
    }

    private static void resetCharge() {
        charging = false;
        previousChargeTicks = 0;
        chargeTicks = 0;
    }
}
