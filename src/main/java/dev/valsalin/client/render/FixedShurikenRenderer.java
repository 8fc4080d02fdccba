/*
 * Draws the plain shuriken projectile as its item model, turned along the projectile's yaw and
 * pitch instead of the default thrown-item orientation. createRenderState supplies a subclass of
 * the thrown-item state. extractRenderState fills it with the entity's rotations, and submit reads
 * them back, so both casts depend on that subclass.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.ShurikenProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class FixedShurikenRenderer extends ThrownItemRenderer<ShurikenProjectile> {
	/**
	 * At 1.0 the scale call leaves the size unchanged. Editing this constant is enough to resize
	 * the shuriken in the world.
	 */
	private static final float WORLD_SCALE = 1.0F;

	public FixedShurikenRenderer(EntityRendererProvider.Context context) {
		super(context, 1.0F, false);
	}

	@Override
	public ThrownItemRenderState createRenderState() {
		return new ShurikenRenderState();
	}

	@Override
	public void extractRenderState(ShurikenProjectile entity, ThrownItemRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		ShurikenRenderState shurikenState = (ShurikenRenderState) state;
		// Rotations are copied without partialTicks interpolation.
		shurikenState.yRot = entity.getYRot();
		shurikenState.xRot = entity.getXRot();
	}

	@Override
	public void submit(
			ThrownItemRenderState state,
			PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector,
			CameraRenderState camera
	) {
		ShurikenRenderState shurikenState = (ShurikenRenderState) state;
		poseStack.pushPose();
		// Yaw minus 90 aligns the model with the heading, and pitch is applied after it about Z in
		// the yawed frame.
		poseStack.mulPose(Axis.YP.rotationDegrees(shurikenState.yRot - 90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(shurikenState.xRot));
		poseStack.scale(WORLD_SCALE, WORLD_SCALE, WORLD_SCALE);
		// The item is drawn with no hurt overlay, using the light and outline colour that the
		// superclass extracted.
		state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		poseStack.popPose();
	}

	private static final class ShurikenRenderState extends ThrownItemRenderState {
		float yRot;
		float xRot;
	}
}
