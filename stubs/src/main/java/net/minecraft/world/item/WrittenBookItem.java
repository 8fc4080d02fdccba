/** Stand-in for Minecraft's WrittenBookItem: a plain item (pages live in the WRITTEN_BOOK_CONTENT component). */
package net.minecraft.world.item;

public class WrittenBookItem extends Item {
	public WrittenBookItem(Properties properties) {
		super(properties);
	}
}
