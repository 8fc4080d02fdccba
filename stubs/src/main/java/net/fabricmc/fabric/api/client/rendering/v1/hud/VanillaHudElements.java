/** Stand-in for Fabric API's VanillaHudElements: the ids of the vanilla HUD elements the mod anchors to. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
	public static final Identifier FOOD_BAR = Identifier.fromNamespaceAndPath("minecraft", "food_bar");

	private VanillaHudElements() {
	}
}
