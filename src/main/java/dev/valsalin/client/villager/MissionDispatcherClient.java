/*
 * Opens the mission dispatcher screen when the server sends its payload, passing on the entity id,
 * taken-mission mask, board cycle and cooldown seconds. The screen is set through the client's
 * executor.
 */
package dev.valsalin.client.villager;

import dev.valsalin.client.gui.MissionDispatcherScreen;
import dev.valsalin.network.OpenMissionDispatcherPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class MissionDispatcherClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenMissionDispatcherPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().gui.setScreen(
                        new MissionDispatcherScreen(
                                payload.entityId(),
                                payload.takenMask(),
                                payload.boardCycle(),
                                payload.cooldownSeconds()
                        )
                )));
    }
}
