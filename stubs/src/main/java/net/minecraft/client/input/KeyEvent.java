/** Stand-in for Minecraft's KeyEvent: the GLFW key, scancode and modifier bits of a key press. */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
