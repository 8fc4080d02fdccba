/** Stand-in for Minecraft's Hud (mixin target): each frame the health row passes the heart layout to extractHearts, and the air row asks for its line; draws nothing. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class Hud {
	private final Minecraft minecraft;

	public Hud(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** One frame of the status bars: the health row, then the air row. */
	public void extractStatusBars(GuiGraphicsExtractor graphics) {
		extractPlayerHealth(graphics);
		extractAirBubbles(graphics);
	}

	public void extractPlayerHealth(GuiGraphicsExtractor graphics) {
		Player player = minecraft.player;
		if (player == null) {
			return;
		}
		int x = graphics.guiWidth() / 2 - 91;
		int y = graphics.guiHeight() - 39;
		float maxHealth = player.getMaxHealth();
		int health = (int) Math.ceil(player.getHealth());
		extractHearts(graphics, player, x, y, 10, -1, maxHealth, health, health, 0, false);
	}

	private void extractHearts(GuiGraphicsExtractor graphics, Player player, int x, int y, int rowHeight, int regenIndex,
			float maxHealth, int currentHealth, int displayHealth, int absorption, boolean blinking) {
	}

	private void extractAirBubbles(GuiGraphicsExtractor graphics) {
		Player player = minecraft.player;
		if (player == null) {
			return;
		}
		int vehicleHearts = player.getVehicle() instanceof LivingEntity vehicle ? (int) (vehicle.getMaxHealth() + 0.5F) / 2 : 0;
		getAirBubbleYLine(vehicleHearts, graphics.guiHeight() - 49);
	}

	/** The air bubble row sits one row higher for each row of vehicle hearts. */
	private int getAirBubbleYLine(int vehicleHearts, int yLineAir) {
		int vehicleRows = (vehicleHearts + 9) / 10;
		return yLineAir - vehicleRows * 10;
	}
}
