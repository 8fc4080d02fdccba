/** Stand-in for Minecraft's SubmitNodeCollector: takes the model-part and custom-geometry submissions; by default drops them. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SubmitNodeCollector {
	default void submitModelPart(ModelPart modelPart, PoseStack poseStack, RenderType renderType, int lightCoords,
			int overlayCoords, TextureAtlasSprite sprite, int tintColor,
			ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
	}

	default void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
	}

	/** Writes vertices for one custom submission. */
	@FunctionalInterface
	interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer vertexConsumer);
	}
}
