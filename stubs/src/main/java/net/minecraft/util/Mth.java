/** Stand-in for Minecraft's Mth: the math helpers the mod calls, computed with java.lang.Math. */
package net.minecraft.util;

public final class Mth {
	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = (float) (Math.PI / 2.0);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	private Mth() {
	}

	/**
	 * Exact Math.sin (and Math.cos below), unlike Minecraft's Mth.sin and cos, which read a
	 * precomputed table, so the values can differ slightly.
	 */
	public static float sin(double value) {
		return (float) Math.sin(value);
	}

	public static float cos(double value) {
		return (float) Math.cos(value);
	}

	/**
	 * Plain Math.atan2 here, while Minecraft's Mth.atan2 uses its own table-based approximation.
	 */
	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public static int floor(float value) {
		return (int) Math.floor(value);
	}

	public static int floor(double value) {
		return (int) Math.floor(value);
	}

	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	public static long clamp(long value, long min, long max) {
		return Math.min(Math.max(value, min), max);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static double clamp(double value, double min, double max) {
		return value < min ? min : Math.min(value, max);
	}

	public static float lerp(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	public static double lerp(double delta, double start, double end) {
		return start + delta * (end - start);
	}

	public static int wrapDegrees(int degrees) {
		int wrapped = degrees % 360;
		if (wrapped >= 180) {
			wrapped -= 360;
		}
		if (wrapped < -180) {
			wrapped += 360;
		}
		return wrapped;
	}

	public static float wrapDegrees(float degrees) {
		float wrapped = degrees % 360.0F;
		if (wrapped >= 180.0F) {
			wrapped -= 360.0F;
		}
		if (wrapped < -180.0F) {
			wrapped += 360.0F;
		}
		return wrapped;
	}

	public static double wrapDegrees(double degrees) {
		double wrapped = degrees % 360.0;
		if (wrapped >= 180.0) {
			wrapped -= 360.0;
		}
		if (wrapped < -180.0) {
			wrapped += 360.0;
		}
		return wrapped;
	}
}
