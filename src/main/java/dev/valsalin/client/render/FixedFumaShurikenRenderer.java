/*
 * Draws the Fuma shuriken projectile as its item model, turned along the projectile's own yaw and
 * pitch. createRenderState supplies a subclass of the thrown-item state. extractRenderState fills
 * it with the entity's rotations, and submit reads them back. Both casts rely on createRenderState
 * having produced that subclass.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.FumaShurikenProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class FixedFumaShurikenRenderer extends ThrownItemRenderer<FumaShurikenProjectile> {
	/**
	 * Uniform scale applied after rotation; 0.75 draws the item at three quarters of its normal
	 * size.
	 */
	private static final float WORLD_SCALE = 0.75F;

	public FixedFumaShurikenRenderer(EntityRendererProvider.Context context) {
		super(context, 1.0F, false);
	}

	@Override
	public ThrownItemRenderState createRenderState() {
		return new FumaShurikenRenderState();
	}

	@Override
	public void extractRenderState(FumaShurikenProjectile entity, ThrownItemRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		FumaShurikenRenderState fumaState = (FumaShurikenRenderState) state;
		// Rotations are copied as they stand, without interpolation by partialTicks.
		fumaState.yRot = entity.getYRot();
		fumaState.xRot = entity.getXRot();
	}

	@Override
	public void submit(
			ThrownItemRenderState state,
			PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector,
			CameraRenderState camera
	) {
		FumaShurikenRenderState fumaState = (FumaShurikenRenderState) state;
		// The push and pop pair keeps these rotations and the scale from leaking into whatever is
		// drawn next with the same pose stack.
		poseStack.pushPose();
		// Yaw is applied first, offset by 90 degrees so the model's long axis lines up with the
		// heading. The pitch that follows is applied about Z in the already-yawed frame, tilting
		// the item up or down along its flight.
		poseStack.mulPose(Axis.YP.rotationDegrees(fumaState.yRot - 90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(fumaState.xRot));
		poseStack.scale(WORLD_SCALE, WORLD_SCALE, WORLD_SCALE);
		state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		poseStack.popPose();
	}

	private static final class FumaShurikenRenderState extends ThrownItemRenderState {
		float yRot;
		float xRot;
	}
}
