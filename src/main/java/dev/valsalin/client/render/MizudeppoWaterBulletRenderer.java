/*
 * Renders the water bullet as one baked model part turned to face its direction of travel.
 * extractRenderState converts the entity's velocity into yaw and pitch in degrees on a per-frame
 * render state. submit reads those angles back to rotate the pose before it submits the part with
 * a translucent water texture and a fixed tint, so it relies on extraction having filled the same
 * state first.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.MizudeppoWaterBulletProjectile;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

public final class MizudeppoWaterBulletRenderer
		extends EntityRenderer<MizudeppoWaterBulletProjectile, MizudeppoWaterBulletRenderer.WaterBulletRenderState> {
	private final ModelPart water;

	public MizudeppoWaterBulletRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.water = context.bakeLayer(MizudeppoWaterModelLayer.LAYER).getChild(MizudeppoWaterModelLayer.WATER);
		this.shadowRadius = 0.0F;
	}

	@Override
	public WaterBulletRenderState createRenderState() {
		return new WaterBulletRenderState();
	}

	@Override
	public void extractRenderState(MizudeppoWaterBulletProjectile entity, WaterBulletRenderState renderState, float partialTicks) {
		super.extractRenderState(entity, renderState, partialTicks);
		Vec3 velocity = entity.getDeltaMovement();
		// Squared speeds of 1.0E-7 or less are skipped because atan2 would give an arbitrary
		// heading there; the state then keeps the angles it already holds.
		if (velocity.lengthSqr() > 1.0E-7) {
			// atan2(x, z) turns the box's long Z axis toward travel: velocity (1, 0, 0) gives 90
			// degrees and (0, 0, 1) gives 0.
			renderState.yRot = (float) Math.toDegrees(Math.atan2(velocity.x, velocity.z));
			renderState.xRot = (float) Math.toDegrees(Math.atan2(velocity.y, velocity.horizontalDistance()));
		}
	}

	@Override
	public void submit(WaterBulletRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		poseStack.pushPose();
		poseStack.mulPose(Axis.YP.rotationDegrees(renderState.yRot));
		// The angle is negated because a positive turn about +X tilts +Z downward; velocity (0, 1,
		// 1) gives xRot 45, which lifts the front 45 degrees.
		poseStack.mulPose(Axis.XP.rotationDegrees(-renderState.xRot));
		// The tint is alpha 0.88, red 0.72, green 0.90 and blue 1.0.
		submitNodeCollector.submitModelPart(
				this.water,
				poseStack,
				RenderTypes.entityTranslucent(MizudeppoChargeRenderLayer.WATER_TEXTURE),
				renderState.lightCoords,
				OverlayTexture.NO_OVERLAY,
				null,
				ARGB.colorFromFloat(0.88F, 0.72F, 0.90F, 1.0F),
				null
		);
		poseStack.popPose();
	}

	public static final class WaterBulletRenderState extends EntityRenderState {
		float yRot;
		float xRot;
	}
}
