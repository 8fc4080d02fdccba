/*
 * Handles two server payloads for sensei interactions, applying each through the client's
 * executor. The Youth Sensei payload always replaces the current screen with a new
 * YouthSenseiScreen, which gets training progress plus the chakra paper and nature flags. The
 * jutsu scroll payload instead updates an already open JutsuScrollScreen in place and only opens a
 * new one when none is showing.
 */
package dev.valsalin.client.villager;

import dev.valsalin.client.gui.JutsuScrollScreen;
import dev.valsalin.client.gui.YouthSenseiScreen;
import dev.valsalin.network.OpenJutsuScrollPayload;
import dev.valsalin.network.OpenYouthSenseiPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.Screen;

public final class YouthSenseiClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(OpenYouthSenseiPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().gui.setScreen(
                        new YouthSenseiScreen(
                                payload.entityId(),
                                payload.sprintBlocks(),
                                payload.chakraRestored(),
                                payload.damageDealt(),
                                payload.completedMissions(),
                                payload.chakraPaperClaimed(),
                                payload.chakraNatureRevealed()
                        )
                )));
        // Updating the open screen keeps its existing screen instance rather than rebuilding it.
        // This lets the server push fresh technique and progress values while the scroll is being
        // viewed.
        ClientPlayNetworking.registerGlobalReceiver(OpenJutsuScrollPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    Screen currentScreen = context.client().gui.screen();
                    if (currentScreen instanceof JutsuScrollScreen screen) {
                        screen.applyServerState(
                                payload.activeTechniqueId(),
                                payload.sprintBlocks(),
                                payload.chakraRestored(),
                                payload.damageDealt(),
                                payload.completedMissions()
                        );
                    } else {
                        // No scroll screen is open, so whatever is showing is replaced with a new
                        // one built from the same five values.
                        context.client().gui.setScreen(new JutsuScrollScreen(
                                payload.activeTechniqueId(),
                                payload.sprintBlocks(),
                                payload.chakraRestored(),
                                payload.damageDealt(),
                                payload.completedMissions()
                        ));
                    }
                }));
    }
}
