/** Stand-in for Minecraft's LevelRenderer: holds the level render state (with its camera) and submits the level's entities each frame. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;

public class LevelRenderer {
	private final LevelRenderState levelRenderState = new LevelRenderState();

	/**
	 * One frame of the level: the camera at the player's eyes, then every entity of the client level (but the local
	 * player in first person) extracted into its render state and submitted through its renderer and layers.
	 */
	@SuppressWarnings("unchecked")
	public void renderLevel(Minecraft minecraft, float partialTick, SubmitNodeCollector collector) {
		levelRenderState.cameraRenderState.pos = minecraft.player.getEyePosition();
		for (Entity entity : minecraft.level.getAllEntities()) {
			EntityRenderer<Entity, EntityRenderState> renderer = (EntityRenderer<Entity, EntityRenderState>) minecraft.getEntityRenderDispatcher().getRenderer(entity);
			if (renderer != null && (entity != minecraft.player || !minecraft.options.getCameraType().isFirstPerson())) {
				renderer.submit(renderer.createRenderState(entity, partialTick), new PoseStack(), collector, levelRenderState.cameraRenderState);
			}
		}
	}
}
