/** Stand-in for Minecraft's Button: a widget whose click (or onPress) runs its OnPress; draws its message as text. */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
	private final OnPress onPress;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	public void onPress() {
		onPress.onPress(this);
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		onPress();
	}

	/** Enter and space press a focused active button. */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (active && visible && (event.key() == 257 || event.key() == 32 || event.key() == 335)) {
			// Vanilla also plays the click sound before pressing; this stub plays none.
			onPress();
			return true;
		}
		return false;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Vanilla draws a button sprite with the message centred; this stub fills a flat rectangle
		// and puts the text 4 pixels from the left edge.
		graphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF3A3A3A);
		graphics.text(Minecraft.getInstance().font, getMessage(), getX() + 4, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(getMessage());
	}

	/** Stand-in for Button.OnPress: the action of a button. */
	public interface OnPress {
		void onPress(Button button);
	}

	/** Stand-in for Button.Builder: message, action and bounds. */
	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		public Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder bounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Button build() {
			return new Button(x, y, width, height, message, onPress);
		}
	}
}
