/** Stand-in for Fabric API's HudStatusBarHeightRegistry: the right-side status bars stacked from the vanilla food bar up, in registration order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class HudStatusBarHeightRegistry {
	/** The vanilla health and food rows start this many pixels above the bottom of the screen. */
	private static final int DEFAULT_HEIGHT = 39;
	private static final List<Bar> RIGHT = new ArrayList<>(List.of(new Bar(VanillaHudElements.FOOD_BAR, player -> 10)));

	private HudStatusBarHeightRegistry() {
	}

	public static void addRight(Identifier id, StatusBarHeightProvider provider) {
		RIGHT.add(new Bar(id, provider));
	}

	/** How far above the bottom of the screen the bar starts: the vanilla start plus the bars stacked below it, for the current player. */
	public static int getHeight(Identifier id) {
		Player player = Minecraft.getInstance().player;
		int height = DEFAULT_HEIGHT;
		for (Bar bar : RIGHT) {
			if (bar.id().equals(id)) {
				return height;
			}
			height += player == null ? 0 : bar.provider().getStatusBarHeight(player);
		}
		return DEFAULT_HEIGHT;
	}

	@FunctionalInterface
	public interface StatusBarHeightProvider {
		int getStatusBarHeight(Player player);
	}

	private record Bar(Identifier id, StatusBarHeightProvider provider) {
	}
}
