/*
 * Opens the academy teacher dialogue screen for the entity named in a server payload, scheduling
 * the screen change through the client's executor.
 */
package dev.valsalin.client.villager;

import dev.valsalin.client.gui.AcademyTeacherDialogueScreen;
import dev.valsalin.network.OpenAcademyTeacherPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class AcademyTeacherClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenAcademyTeacherPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().gui.setScreen(
                        new AcademyTeacherDialogueScreen(payload.entityId())
                )));
    }
}
