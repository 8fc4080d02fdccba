/*
 * Draws the smoke bomb projectile as its item model, turned by the entity's yaw and a fixed tilt
 * about X. Pitch is neither stored nor used, so the bomb does not tip with its flight angle.
 * createRenderState supplies the subclass that extractRenderState fills and submit reads.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.SmokeBombProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class FixedSmokeBombRenderer extends ThrownItemRenderer<SmokeBombProjectile> {
	/**
	 * Uniform scale of 0.32, about a third of the item's normal size.
	 */
	private static final float WORLD_SCALE = 0.32F;
	/**
	 * Fixed X rotation applied after yaw; -91 degrees is just past a quarter turn.
	 */
	private static final float GROUND_ROTATION_COMPENSATION_X = -91.0F;

	public FixedSmokeBombRenderer(EntityRendererProvider.Context context) {
		super(context, 1.0F, false);
	}

	@Override
	public ThrownItemRenderState createRenderState() {
		return new SmokeBombRenderState();
	}

	@Override
	public void extractRenderState(SmokeBombProjectile entity, ThrownItemRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		((SmokeBombRenderState) state).yRot = entity.getYRot();
	}

	@Override
	public void submit(
			ThrownItemRenderState state,
			PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector,
			CameraRenderState camera
	) {
		SmokeBombRenderState smokeState = (SmokeBombRenderState) state;
		poseStack.pushPose();
		// Unlike the other projectile renderers, yaw is used without a 90-degree offset.
		poseStack.mulPose(Axis.YP.rotationDegrees(smokeState.yRot));
		poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROTATION_COMPENSATION_X));
		poseStack.scale(WORLD_SCALE, WORLD_SCALE, WORLD_SCALE);
		state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		poseStack.popPose();
	}

	private static final class SmokeBombRenderState extends ThrownItemRenderState {
		float yRot;
	}
}
