/** Stand-in for Fabric API's HudElement: one piece of the HUD, drawn into the gui graphics each frame. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

@FunctionalInterface
public interface HudElement {
	void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
}
