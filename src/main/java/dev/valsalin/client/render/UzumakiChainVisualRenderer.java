/*
 * Renders the entity's chain as repeated copies of its thrown-item model laid from a point on the
 * owner back to the entity. createRenderState supplies the ChainRenderState subtype that
 * extractRenderState and submit cast to, so those casts hold for states this renderer creates.
 * Extraction stores the interpolated owner offset, and submit turns it into evenly spaced, rotated
 * and shortened segments.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.UzumakiChainVisualEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Draws the chain from the owner's torso to the entity as a row of
 * oriented item segments.
 */
public final class UzumakiChainVisualRenderer extends ThrownItemRenderer<UzumakiChainVisualEntity> {

	private static final double SEGMENT_LENGTH = 1.4375;

	public UzumakiChainVisualRenderer(EntityRendererProvider.Context context) {
		super(context, 1.0F, false);
	}

	@Override
	public ThrownItemRenderState createRenderState() {
		return new ChainRenderState();
	}

	@Override
	public void extractRenderState(UzumakiChainVisualEntity entity,
			ThrownItemRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		ChainRenderState chain = (ChainRenderState) state;
		Entity owner = entity.getOwner();
		if (owner == null) {
			chain.hasOwner = false;
			return;
		}
		double headX = Mth.lerp(partialTicks, entity.xo, entity.getX());
		double headY = Mth.lerp(partialTicks, entity.yo, entity.getY());
		double headZ = Mth.lerp(partialTicks, entity.zo, entity.getZ());
		double ownerX = Mth.lerp(partialTicks, owner.xo, owner.getX());
		// As in the hook renderer, the target is 52% of the owner's box height, interpolated by
		// partialTicks.
		double ownerY = Mth.lerp(partialTicks, owner.yo, owner.getY()) + owner.getBbHeight() * 0.52;
		double ownerZ = Mth.lerp(partialTicks, owner.zo, owner.getZ());
		chain.toBellyX = ownerX - headX;
		chain.toBellyY = ownerY - headY;
		chain.toBellyZ = ownerZ - headZ;
		chain.hasOwner = true;
	}

	@Override
	public void submit(ThrownItemRenderState state, PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector,
			CameraRenderState camera) {
		ChainRenderState chain = (ChainRenderState) state;
		if (!chain.hasOwner) {
			return;
		}
		double length = Math.sqrt(chain.toBellyX * chain.toBellyX
				+ chain.toBellyY * chain.toBellyY
				+ chain.toBellyZ * chain.toBellyZ);
		if (length < 0.04) {
			return;
		}
		// The direction is negated so it points from the owner point back toward the entity.
		// Segment positions below start at toBelly and step back along it.
		double dirX = -chain.toBellyX / length;
		double dirY = -chain.toBellyY / length;
		double dirZ = -chain.toBellyZ / length;
		double horizontal = Math.sqrt(dirX * dirX + dirZ * dirZ);
		// yRot is the heading and xRot the pitch of that direction. A purely vertical chain gives
		// a heading of atan2(0, 0) = 0 and a pitch of ±90.
		float yRot = (float) Math.toDegrees(Math.atan2(dirX, dirZ));
		float xRot = (float) Math.toDegrees(Math.atan2(dirY, horizontal));

		// Example: an owner 3 blocks toward -Z gives toBelly (0, 0, -3) and direction (0, 0, 1).
		// That yields ceil(3 / 1.4375) = 3 segments with step 1.0, centered at z = -2.5, -1.5 and
		// -0.5 from the entity.
		int segmentCount = Math.max(1, (int) Math.ceil(length / SEGMENT_LENGTH));
		double step = length / segmentCount;
		for (int i = 0; i < segmentCount; i++) {
			double fromBelly = (i + 0.5) * step;
			double offsetX = chain.toBellyX + dirX * fromBelly;
			double offsetY = chain.toBellyY + dirY * fromBelly;
			double offsetZ = chain.toBellyZ + dirZ * fromBelly;
			poseStack.pushPose();
			poseStack.translate(offsetX, offsetY, offsetZ);
			// The extra -90 degrees turns the model's +X axis onto the heading, and the Z rotation
			// then pitches it, so X runs along the chain.
			poseStack.mulPose(Axis.YP.rotationDegrees(yRot - 90.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(xRot));
			float lengthScale = (float) Math.min(1.0, step / SEGMENT_LENGTH);
			// Shortening acts on X, the chain axis after the rotations; in the example above it is
			// 1.0 / 1.4375, about 0.70.
			poseStack.scale(lengthScale, 1.0F, 1.0F);
			state.item.submit(poseStack, submitNodeCollector, state.lightCoords,
					OverlayTexture.NO_OVERLAY, state.outlineColor);
			poseStack.popPose();
		}
	}

	private static final class ChainRenderState extends ThrownItemRenderState {
		boolean hasOwner;
		double toBellyX;
		double toBellyY;
		double toBellyZ;
	}
}
