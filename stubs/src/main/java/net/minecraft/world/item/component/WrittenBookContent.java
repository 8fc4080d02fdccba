/** Stand-in for Minecraft's WrittenBookContent: title, author and page texts of a written book. */
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record WrittenBookContent(String title, String author, List<Component> pages) {
	public static final WrittenBookContent EMPTY = new WrittenBookContent("", "", List.of());
}
