/** Stand-in for Minecraft's ComponentContents: the own text of a component, before its siblings. */
package net.minecraft.network.chat;

public interface ComponentContents {
	/** Appends this content's plain text. */
	void appendText(StringBuilder out);
}
