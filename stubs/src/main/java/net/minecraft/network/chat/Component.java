/** Stand-in for Minecraft's Component: chat text as contents plus siblings; getString gives the plain text. */
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
	ComponentContents getContents();

	List<Component> getSiblings();

	Style getStyle();

	default String getString() {
		StringBuilder out = new StringBuilder();
		appendString(this, out);
		return out.toString();
	}

	private static void appendString(Component component, StringBuilder out) {
		component.getContents().appendText(out);
		for (Component sibling : component.getSiblings()) {
			appendString(sibling, out);
		}
	}

	default MutableComponent copy() {
		MutableComponent copy = new MutableComponent(getContents());
		copy.setStyle(getStyle());
		for (Component sibling : getSiblings()) {
			copy.append(sibling);
		}
		return copy;
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(new PlainTextContents(text));
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(new TranslatableContents(key, new Object[0]));
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(new TranslatableContents(key, args));
	}

	static MutableComponent empty() {
		return new MutableComponent(PlainTextContents.EMPTY);
	}
}
