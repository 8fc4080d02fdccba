/*
 * Draws the kunai fuda projectile as its item model, turned along the projectile's yaw and pitch
 * plus a fixed extra roll about Z. createRenderState supplies a subclass of the thrown-item state.
 * extractRenderState copies the entity's rotations into it, and submit reads them back. Both casts
 * therefore depend on createRenderState.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.KunaiFudaProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class FixedKunaiFudaRenderer extends ThrownItemRenderer<KunaiFudaProjectile> {
	/**
	 * Uniform scale of 0.34, roughly a third of the item's normal size.
	 */
	private static final float WORLD_SCALE = 0.34F;
	/**
	 * Fixed Z rotation applied after pitch. At -204.25 degrees it exceeds half a turn, so it
	 * matches a 155.75 degree turn the other way.
	 */
	private static final float MODEL_TIP_CORRECTION_Z = -204.25F;

	public FixedKunaiFudaRenderer(EntityRendererProvider.Context context) {
		super(context, 1.0F, false);
	}

	@Override
	public ThrownItemRenderState createRenderState() {
		return new KunaiFudaRenderState();
	}

	@Override
	public void extractRenderState(KunaiFudaProjectile entity, ThrownItemRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		KunaiFudaRenderState kunaiState = (KunaiFudaRenderState) state;
		// Rotations are copied as they stand, without interpolation by partialTicks.
		kunaiState.yRot = entity.getYRot();
		kunaiState.xRot = entity.getXRot();
	}

	@Override
	public void submit(
			ThrownItemRenderState state,
			PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector,
			CameraRenderState camera
	) {
		KunaiFudaRenderState kunaiState = (KunaiFudaRenderState) state;
		poseStack.pushPose();
		// Yaw minus 90 aligns the model with the heading. Pitch and then the fixed correction both
		// turn about Z inside that yawed frame, so their order against yaw matters.
		poseStack.mulPose(Axis.YP.rotationDegrees(kunaiState.yRot - 90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(kunaiState.xRot));
		poseStack.mulPose(Axis.ZP.rotationDegrees(MODEL_TIP_CORRECTION_Z));
		// Scaling comes last, so it shrinks the model without changing where the rotations point
		// it.
		poseStack.scale(WORLD_SCALE, WORLD_SCALE, WORLD_SCALE);
		state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		poseStack.popPose();
	}

	private static final class KunaiFudaRenderState extends ThrownItemRenderState {
		float yRot;
		float xRot;
	}
}
