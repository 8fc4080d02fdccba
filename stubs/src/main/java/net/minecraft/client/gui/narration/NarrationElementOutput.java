/** Stand-in for Minecraft's NarrationElementOutput: receives a widget's narration text; keeps nothing. */
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
	void add(Component text);
}
