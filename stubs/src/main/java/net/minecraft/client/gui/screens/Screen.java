/** Stand-in for Minecraft's Screen: title, size, widgets, the init/tick/draw lifecycle and input routed to the widgets. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	private static final int KEY_ESCAPE = 256;

	protected final Component title;
	public int width;
	public int height;
	protected Minecraft minecraft;
	protected Font font;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private AbstractWidget focused;
	private AbstractWidget pressed;

	/** The font is there from construction, as container screens measure their title in their constructor. */
	protected Screen(Component title) {
		this.title = title;
		this.minecraft = Minecraft.getInstance();
		this.font = minecraft.font;
	}

	/** Opens the screen: sets minecraft, font and size, then builds the widgets in init(). */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		clearWidgets();
		init();
	}

	protected void init() {
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		clearWidgets();
		init();
	}

	public void tick() {
	}

	/** Draws the widgets; the frame draws extractBackground before this. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget widget : widgets) {
			widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	/** Dims and blurs the world behind the screen (one blur per frame). */
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.blurBeforeThisStratum();
		graphics.fill(0, 0, width, height, 0x80101010);
	}

	/** The widgets of the screen, in the order they were added (what input is routed to). */
	public List<AbstractWidget> children() {
		return java.util.Collections.unmodifiableList(widgets);
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	protected void clearWidgets() {
		widgets.clear();
		focused = null;
		pressed = null;
	}

	private void setFocused(AbstractWidget widget) {
		if (focused != null && focused != widget) {
			focused.setFocused(false);
		}
		focused = widget;
		if (widget != null) {
			widget.setFocused(true);
		}
	}

	public boolean keyPressed(KeyEvent event) {
		if (event.key() == KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget widget : List.copyOf(widgets)) {
			if (widget.mouseClicked(event, doubleClick)) {
				setFocused(widget);
				pressed = widget;
				return true;
			}
		}
		setFocused(null);
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		AbstractWidget widget = pressed;
		pressed = null;
		return widget != null && widget.mouseReleased(event);
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return pressed != null && pressed.mouseDragged(event, dragX, dragY);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		for (AbstractWidget widget : widgets) {
			if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
				return true;
			}
		}
		return false;
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		minecraft.gui.setScreen(null);
	}

	public void removed() {
	}

	public boolean isPauseScreen() {
		return true;
	}
}
