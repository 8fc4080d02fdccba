/** Stand-in for Minecraft's ARGB: packs float channels into a 32-bit ARGB colour. */
package net.minecraft.util;

public final class ARGB {
	private ARGB() {
	}

	public static int color(int alpha, int red, int green, int blue) {
		return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
	}

	public static int colorFromFloat(float alpha, float red, float green, float blue) {
		return color(as8Bit(alpha), as8Bit(red), as8Bit(green), as8Bit(blue));
	}

	private static int as8Bit(float value) {
		return Math.round(Math.min(Math.max(value, 0.0F), 1.0F) * 255.0F);
	}
}
