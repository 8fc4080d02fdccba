/** Stand-in for Minecraft's GuiGraphicsExtractor: keeps the text drawn with its position (readable by a run) and the scissor stack; drops the rest. */
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
	private final int guiWidth;
	private final int guiHeight;
	private final List<Text> drawnText = new ArrayList<>();
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private boolean blurred;

	public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
		this.guiWidth = guiWidth;
		this.guiHeight = guiHeight;
	}

	public int guiWidth() {
		return guiWidth;
	}

	public int guiHeight() {
		return guiHeight;
	}

	/** The text drawn so far, in drawing order. */
	public List<String> drawnText() {
		return drawnText.stream().map(Text::text).toList();
	}

	/** The text drawn so far with the gui position it was drawn at, in drawing order. */
	public List<Text> drawnTextAt() {
		return List.copyOf(drawnText);
	}

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		drawnText.add(new Text(text, x, y));
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		drawnText.add(new Text(text.getString(), x, y));
	}

	/** One piece of text drawn, at its top-left gui position. */
	public record Text(String text, int x, int y) {
	}

	public void fill(int x0, int y0, int x1, int y1, int color) {
	}

	public void outline(int x, int y, int width, int height, int color) {
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int uWidth, int vHeight, int textureWidth, int textureHeight) {
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) {
	}

	public void item(ItemStack stack, int x, int y) {
	}

	public void enableScissor(int x0, int y0, int x1, int y1) {
		scissors.push(new int[] {x0, y0, x1, y1});
	}

	public void disableScissor() {
		if (scissors.isEmpty()) {
			throw new IllegalStateException("Scissor stack underflow");
		}
		scissors.pop();
	}

	public void nextStratum() {
	}

	/** The blur may run once per frame, as on the host. */
	public void blurBeforeThisStratum() {
		if (blurred) {
			throw new IllegalStateException("Can only blur once per frame");
		}
		blurred = true;
	}
}
