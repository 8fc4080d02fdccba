/** Stand-in for Minecraft's ChatFormatting: the text colours the mod uses, with their legacy codes and RGB. */
package net.minecraft;

public enum ChatFormatting {
	DARK_GREEN('2', 0x00AA00),
	DARK_RED('4', 0xAA0000),
	GOLD('6', 0xFFAA00),
	GRAY('7', 0xAAAAAA),
	GREEN('a', 0x55FF55),
	AQUA('b', 0x55FFFF),
	RED('c', 0xFF5555),
	WHITE('f', 0xFFFFFF);

	private final char code;
	private final Integer color;

	ChatFormatting(char code, Integer color) {
		this.code = code;
		this.color = color;
	}

	public char getChar() {
		return code;
	}

	public Integer getColor() {
		return color;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
