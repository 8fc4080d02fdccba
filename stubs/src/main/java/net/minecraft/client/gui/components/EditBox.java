/** Stand-in for Minecraft's EditBox: a text value with a maximum length, typed into while focused; draws its value as text. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) {
			value = value.substring(0, maxLength);
		}
	}

	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
	}

	public String getValue() {
		return value;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Types text at the end of the value, up to the maximum length, while active. */
	public void insertText(String text) {
		if (!active) {
			return;
		}
		String joined = value + text;
		value = joined.length() > maxLength ? joined.substring(0, maxLength) : joined;
	}

	/** Backspace removes the last character while active. */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (active && visible && event.key() == 259 && !value.isEmpty()) {
			value = value.substring(0, value.length() - 1);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		setFocused(true);
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
		graphics.text(font, value, getX() + 4, getY() + (height - 8) / 2, active ? 0xFFE0E0E0 : 0xFF707070, true);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(getMessage());
	}
}
