/** Stand-in for the client's screen holder (Minecraft.gui): the open screen, its size, and opening, closing and ticking it; the hud. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
	private final Minecraft minecraft;
	private final Hud hud;
	private Screen screen;
	private int guiWidth = 427;
	private int guiHeight = 240;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
		this.hud = new Hud(minecraft);
	}

	public Screen screen() {
		return screen;
	}

	/** Closes the current screen (removed) and opens the new one (init with the gui size); null only closes. */
	public void setScreen(Screen screen) {
		Screen old = this.screen;
		if (old != null && old != screen) {
			old.removed();
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(minecraft, guiWidth, guiHeight);
		}
	}

	public int guiWidth() {
		return guiWidth;
	}

	public int guiHeight() {
		return guiHeight;
	}

	/** Changes the gui size; the open screen is resized (its init runs again). */
	public void resize(int width, int height) {
		this.guiWidth = width;
		this.guiHeight = height;
		if (screen != null) {
			screen.resize(width, height);
		}
	}

	/** Called once per client tick: ticks the open screen. */
	public void tick() {
		if (screen != null) {
			screen.tick();
		}
	}

	/**
	 * Called once per frame: in a world, the hud's status bars; then the open screen draws its background, then itself,
	 * into a fresh extractor, which is returned.
	 */
	public GuiGraphicsExtractor extractFrame(int mouseX, int mouseY, float partialTick) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
		if (minecraft.player != null) {
			hud.extractStatusBars(graphics);
		}
		if (screen != null) {
			screen.extractBackground(graphics, mouseX, mouseY, partialTick);
			screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
		return graphics;
	}
}
