/*
 * Drives the client side of charging the bubble technique. Each end-of-tick it checks that
 * HandSealInput reports Homatsu ready, that the main hand holds the bubble stick and that no
 * screen is open. A use-key press then starts using the item and tells the server charging began,
 * holding the key counts charge ticks, and releasing it tells the server charging ended. Losing
 * any of those conditions mid-charge cancels the charge the same way. Renderers read progress
 * through getDrawProgress and getTubeDrawProgress.
 */
package dev.valsalin.client.technique;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.HomatsuChargePayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;

public final class HomatsuInput {
    private static boolean useWasDown;
    private static boolean charging;
    /**
     * The previous tick's count, kept so progress can be interpolated between ticks.
     */
    private static int previousChargeTicks;
    private static int chargeTicks;

    private HomatsuInput() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(HomatsuInput::tick);
    }

    private static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            reset();
            // With no world, the key history is cleared too, so the next press in a world starts
            // fresh.
            useWasDown = false;
            return;
        }

        boolean ready = HandSealInput.isHomatsuReady(client.player.getUUID());
        boolean holdingTube = client.player.getMainHandItem().is(ModItems.BUBBLE_STICK);
        boolean useDown = client.options.keyUse.isDown();
        if (!ready || !holdingTube || client.gui.screen() != null) {
            // The server is told charging ended only if a charge was actually running.
            if (charging) {
                ClientPlayNetworking.send(new HomatsuChargePayload(false));
                if (client.player.isUsingItem()) {
                    client.player.stopUsingItem();
                }
            }
            reset();
            // Recording the key here means a key held while not ready won't start a charge the
            // moment conditions are met; a new press is needed.
            useWasDown = useDown;
            return;
        }

        if (useDown && !useWasDown) {
            charging = true;
            previousChargeTicks = 0;
            chargeTicks = 0;
            client.player.startUsingItem(InteractionHand.MAIN_HAND);
            ClientPlayNetworking.send(new HomatsuChargePayload(true));
        }
        // On the press tick this runs too, so chargeTicks is already 1 after the first tick.
        if (useDown && charging) {
            previousChargeTicks = chargeTicks;
            chargeTicks++;
        }
        if (!useDown && useWasDown && charging) {
            ClientPlayNetworking.send(new HomatsuChargePayload(false));
            client.player.stopUsingItem();
            reset();
        }
        useWasDown = useDown;
    }

    public static boolean isCharging() {
        return charging;
    }

    public static float getDrawProgress() {
        // Full after 64 held ticks; at 32 ticks it returns 0.5. It stays 0 when idle because reset
        // zeroes the count.
        return Math.min(1.0F, chargeTicks / 64.0F);
    }

    public static float getTubeDrawProgress(float partialTick) {
        if (!charging) {
            return 0.0F;
        }
        // Blends the last two counts by partialTick and saturates at 16 ticks. With previous 4,
        // current 5 and partialTick 0.5, it returns 4.5 / 16 ≈ 0.28.
        float interpolated = previousChargeTicks + (chargeTicks - previousChargeTicks) * partialTick;
        return Math.max(0.0F, Math.min(1.0F, interpolated / 16.0F));
    }

    private static void reset() {
        charging = false;
        previousChargeTicks = 0;
        chargeTicks = 0;
    }
}
