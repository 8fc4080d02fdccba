/** Stand-in for Minecraft's Style: the formatting codes applied to a component (colour and decorations). */
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
	public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));

	private final Set<ChatFormatting> formats;

	private Style(Set<ChatFormatting> formats) {
		this.formats = formats;
	}

	/**
	 * RESET is simply stored in the set here, while Minecraft's applyFormat returns EMPTY for it.
	 */
	public Style applyFormat(ChatFormatting format) {
		EnumSet<ChatFormatting> copy = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
		if (format.getColor() != null) {
			copy.removeIf(f -> f.getColor() != null);
		}
		copy.add(format);
		return new Style(copy);
	}

	public Set<ChatFormatting> formats() {
		return formats;
	}
}
