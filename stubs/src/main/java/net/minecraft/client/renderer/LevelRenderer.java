/** Stand-in for Minecraft's LevelRenderer: holds the level render state (with its camera); draws nothing. */
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class LevelRenderer {
	private final LevelRenderState levelRenderState = new LevelRenderState();
}
