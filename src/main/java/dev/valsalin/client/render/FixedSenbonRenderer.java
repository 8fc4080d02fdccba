/*
 * Draws the senbon projectile as its item model, turned along the projectile's yaw and pitch plus
 * a fixed quarter-turn about Z. createRenderState supplies a subclass of the thrown-item state.
 * extractRenderState copies the entity's rotations into it, and submit reads them back. The casts
 * in both methods rely on that subclass.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.SenbonProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class FixedSenbonRenderer extends ThrownItemRenderer<SenbonProjectile> {
	/**
	 * Uniform scale of 1.12, drawing the needle 12 percent larger than the plain item.
	 */
	private static final float WORLD_SCALE = 1.12F;

	public FixedSenbonRenderer(EntityRendererProvider.Context context) {
		super(context, 1.0F, false);
	}

	@Override
	public ThrownItemRenderState createRenderState() {
		return new SenbonRenderState();
	}

	@Override
	public void extractRenderState(SenbonProjectile entity, ThrownItemRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		SenbonRenderState senbonState = (SenbonRenderState) state;
		// Raw rotations are taken without partialTicks interpolation.
		senbonState.yRot = entity.getYRot();
		senbonState.xRot = entity.getXRot();
	}

	@Override
	public void submit(
			ThrownItemRenderState state,
			PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector,
			CameraRenderState camera
	) {
		SenbonRenderState senbonState = (SenbonRenderState) state;
		poseStack.pushPose();
		// Yaw minus 90 turns the model onto the heading, and pitch then tilts it about Z within
		// that frame.
		poseStack.mulPose(Axis.YP.rotationDegrees(senbonState.yRot - 90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(senbonState.xRot));
		// The fixed -90 degree Z turn is applied after pitch, so it rotates the item model within
		// the already-pitched frame rather than changing the heading.
		poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
		poseStack.scale(WORLD_SCALE, WORLD_SCALE, WORLD_SCALE);
		state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		poseStack.popPose();
	}

	private static final class SenbonRenderState extends ThrownItemRenderState {
		float yRot;
		float xRot;
	}
}
