/** Stand-in for Fabric API's HudStatusBarHeightRegistry: the right-side status bars stacked in registration order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public final class HudStatusBarHeightRegistry {
	private static final List<Bar> RIGHT = new ArrayList<>();

	private HudStatusBarHeightRegistry() {
	}

	public static void addRight(Identifier id, StatusBarHeightProvider provider) {
		RIGHT.add(new Bar(id, provider));
	}

	/** The height of the bars stacked below this one, for the current player; 0 if unknown. */
	public static int getHeight(Identifier id) {
		Player player = Minecraft.getInstance().player;
		int height = 0;
		for (Bar bar : RIGHT) {
			if (bar.id().equals(id)) {
				return height;
			}
			height += player == null ? 0 : bar.provider().getStatusBarHeight(player);
		}
		return 0;
	}

	@FunctionalInterface
	public interface StatusBarHeightProvider {
		int getStatusBarHeight(Player player);
	}

	private record Bar(Identifier id, StatusBarHeightProvider provider) {
	}
}
