/** Stand-in for Blaze3D's InputConstants: the key codes (GLFW values) and input types the mod names. */
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
	public static final int KEY_B = GLFW.GLFW_KEY_B;
	public static final int KEY_C = GLFW.GLFW_KEY_C;
	public static final int KEY_V = GLFW.GLFW_KEY_V;

	private InputConstants() {
	}

	/** Kind of input a key code belongs to. */
	public enum Type {
		KEYSYM,
		SCANCODE,
		MOUSE
	}
}
