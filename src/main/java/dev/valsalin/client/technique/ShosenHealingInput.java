/*
 * Sends the server the target for Shosen healing while the use key is held. Using a living entity
 * other than yourself records it as the held target, and sneaking targets the player. The tick
 * handler resends the target id at a fixed interval and clears it on key release, when a screen
 * opens or when the target disappears.
 */
package dev.valsalin.client.technique;

import dev.valsalin.network.ShosenHealTargetPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;

public final class ShosenHealingInput {
    private static final int SEND_INTERVAL_TICKS = 2;

    private static int heldTargetEntityId = -1;
    private static int sendTicks;

    private ShosenHealingInput() {
    }

    public static void initialize() {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (level.isClientSide() && entity instanceof LivingEntity && entity != player) {
                heldTargetEntityId = entity.getId();
                sendTicks = 0;
            }
            // Always passes, so normal entity interaction continues after the target is recorded.
            return InteractionResult.PASS;
        });
        ClientTickEvents.END_CLIENT_TICK.register(ShosenHealingInput::tick);
    }

    private static void tick(Minecraft client) {
        if (client.player == null || client.level == null || client.gui.screen() != null) {
            reset();
            return;
        }

        if (!client.options.keyUse.isDown()) {
            reset();
            return;
        }

        if (client.player.isShiftKeyDown()) {
            heldTargetEntityId = client.player.getId();
        } else if (heldTargetEntityId < 0 || client.level.getEntity(heldTargetEntityId) == null) {
            reset();
            return;
        }

        // The post-decrement sends on the first held tick and then skips two ticks. Counts go 0
        // (send, set 2), 2, 1, 0 (send), so one payload goes out every third tick.
        if (sendTicks-- > 0) {
            return;
        }

        sendTicks = SEND_INTERVAL_TICKS;
        ClientPlayNetworking.send(new ShosenHealTargetPayload(heldTargetEntityId));
    }

    private static void reset() {
        heldTargetEntityId = -1;
        sendTicks = 0;
    }
}
