/*
 * Covers a petrified player with stone by drawing five shell parts, each attached to the matching
 * body part or limb of the parent player model. submit returns early unless the render state
 * reports petrification, then renderAttached applies each player part's transform before
 * submitting its shell, so the stone follows the animated pose.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class DotonHeavyStoneArmorRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
		"steve_way_of_shinobi",
		"textures/entity/effect/doton_stone_fist.png"
	);

	private final ModelPart body;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;

	public DotonHeavyStoneArmorRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, ModelPart root) {
		super(parent);
		// The root passed in must contain all five of these child names.
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float limbAngle, float limbDistance) {
		ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
		if (!access.shinobi$isKajuganPetrified()) {
			return;
		}

		// The parent model's parts supply the transforms each shell follows.
		PlayerModel model = this.getParentModel();
		renderAttached(poseStack, collector, light, model.body, this.body);
		renderAttached(poseStack, collector, light, model.rightArm, this.rightArm);
		renderAttached(poseStack, collector, light, model.leftArm, this.leftArm);
		renderAttached(poseStack, collector, light, model.rightLeg, this.rightLeg);
		renderAttached(poseStack, collector, light, model.leftLeg, this.leftLeg);
	}

	/**
	 * Each call wraps its transform in its own push and pop, so part transforms never stack and
	 * the call order does not matter.
	 */
	private static void renderAttached(PoseStack poseStack, SubmitNodeCollector collector, int light, ModelPart parentPart, ModelPart shellPart) {
		poseStack.pushPose();
		parentPart.translateAndRotate(poseStack);
		// Opaque white color leaves the texture unchanged.
		collector.submitModelPart(
			shellPart,
			poseStack,
			RenderTypes.entityTranslucent(TEXTURE),
			light,
			OverlayTexture.NO_OVERLAY,
			null,
			ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F),
			null
		);
		poseStack.popPose();
	}
}
