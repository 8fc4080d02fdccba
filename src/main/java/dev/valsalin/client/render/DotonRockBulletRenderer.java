/*
 * Renders the rock bullet projectile as a stone-textured part taken from the water bullet model
 * layer, turned to face its flight direction. extractRenderState turns the entity's velocity into
 * yaw and pitch stored in RockBulletRenderState, and submit reads them back to rotate the part.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.DotonRockBulletProjectile;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.Vec3;

public final class DotonRockBulletRenderer extends EntityRenderer<DotonRockBulletProjectile, DotonRockBulletRenderer.RockBulletRenderState> {
	private static final Identifier STONE_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/block/stone.png");

	private final ModelPart rock;

	public DotonRockBulletRenderer(EntityRendererProvider.Context context) {
		super(context);
		// Reuses the water part's geometry; only the texture makes it stone.
		this.rock = context.bakeLayer(MizudeppoWaterModelLayer.LAYER).getChild("water");
		this.shadowRadius = 0.0F;
	}

	@Override
	public RockBulletRenderState createRenderState() {
		return new RockBulletRenderState();
	}

	@Override
	public void extractRenderState(DotonRockBulletProjectile entity, RockBulletRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		Vec3 velocity = entity.getDeltaMovement();
		// Near-zero velocity leaves the angles as they are instead of taking atan2 of a zero
		// vector. Example: velocity (1, 0, 0) gives yRot 90 and xRot 0; straight up gives xRot 90.
		if (velocity.lengthSqr() > 1.0E-7D) {
			state.yRot = (float) Math.toDegrees(Math.atan2(velocity.x, velocity.z));
			state.xRot = (float) Math.toDegrees(Math.atan2(velocity.y, velocity.horizontalDistance()));
		}
	}

	@Override
	public void submit(RockBulletRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		poseStack.pushPose();
		// Yaw then negated pitch point the model's +Z axis along the velocity: +Z becomes (sin
		// yRot cos xRot, sin xRot, cos yRot cos xRot).
		poseStack.mulPose(Axis.YP.rotationDegrees(state.yRot));
		poseStack.mulPose(Axis.XP.rotationDegrees(-state.xRot));
		collector.submitModelPart(
			this.rock,
			poseStack,
			RenderTypes.entityTranslucent(STONE_TEXTURE),
			state.lightCoords,
			OverlayTexture.NO_OVERLAY,
			null,
			ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F),
			null
		);
		poseStack.popPose();
	}

	/**
	 * Angles in degrees, written by extractRenderState and read by submit.
	 */
	public static final class RockBulletRenderState extends EntityRenderState {
		float yRot;
		float xRot;
	}
}
