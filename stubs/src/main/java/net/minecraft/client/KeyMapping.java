/** Stand-in for Minecraft's KeyMapping: name, bound key, category and a settable pressed state. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	private final String name;
	private final InputConstants.Type type;
	private final int key;
	private final Category category;
	private boolean down;

	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.name = name;
		this.type = type;
		this.key = key;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public boolean isDown() {
		return down;
	}

	/** Sets the held state, as a key press or release does. */
	public void setDown(boolean down) {
		this.down = down;
	}

	public Component getTranslatedKeyMessage() {
		if (type == InputConstants.Type.KEYSYM && key > 32 && key < 97) {
			return Component.literal(String.valueOf((char) key));
		}
		return Component.literal(type.name().toLowerCase() + "." + key);
	}

	/** Stand-in for KeyMapping.Category: an id; register keeps the categories in order. */
	public record Category(Identifier id) {
		private static final List<Category> CATEGORIES = new ArrayList<>();
		public static final Category MOVEMENT = register(Identifier.fromNamespaceAndPath("minecraft", "movement"));
		public static final Category GAMEPLAY = register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));
		public static final Category MISC = register(Identifier.fromNamespaceAndPath("minecraft", "misc"));

		public static Category register(Identifier id) {
			Category category = new Category(id);
			CATEGORIES.add(category);
			return category;
		}
	}
}
