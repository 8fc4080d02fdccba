/*
 * Shows a quest-completed notice box near the top right of the screen for a fixed time after show
 * is called. show sets a 70-tick counter, a client end-tick listener counts it down, and the HUD
 * element draws only while the counter is above zero. Calling show again restarts the full time.
 */
package dev.valsalin.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class QuestCompletionHud {

    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "quest_completion_notice");

    private static int ticksRemaining;

    private QuestCompletionHud() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (ticksRemaining > 0) {
                ticksRemaining--;
            }
        });

        HudElementRegistry.attachElementAfter(VanillaHudElements.FOOD_BAR, HUD_ID, (graphics, deltaTracker) -> {
            if (ticksRemaining <= 0) {
                return;
            }
            Component text = Component.translatable("gui.steve_way_of_shinobi.quest.completed_notice");
            int textWidth = Minecraft.getInstance().font.width(text);
            // Adds 9 pixels of padding on each side of the text, matching the text's x offset
            // below.
            int width = textWidth + 18;
            int height = 24;
            int x = graphics.guiWidth() - width - 10;
            int y = 10;

            // The darker outer fill leaves a 1-pixel border around the lighter inner fill drawn
            // over it.
            graphics.fill(x, y, x + width, y + height, 0xD91B1F24);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xD92B333C);
            graphics.text(
                    Minecraft.getInstance().font,
                    text,
                    x + 9,
                    y + (height - Minecraft.getInstance().font.lineHeight) / 2,
                    0xFFF1F4F7,
                    false);
        });
    }

    public static void show() {
        // 70 ticks is 3.5 seconds at the usual 20 ticks per second.
        ticksRemaining = 70;
    }
}
