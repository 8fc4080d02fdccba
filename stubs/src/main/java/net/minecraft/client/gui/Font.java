/** Stand-in for Minecraft's Font: a fixed line height and a width of 6 pixels per visible character; draws nothing. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
	public final int lineHeight = 9;

	public int width(String text) {
		if (text == null) {
			return 0;
		}
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u00a7' && i + 1 < text.length()) {
				i++;
				continue;
			}
			width += 6;
		}
		return width;
	}

	public int width(Component text) {
		return width(text.getString());
	}
}
