/** Stand-in for Minecraft's MouseButtonEvent: the gui position and the mouse button of a click. */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
