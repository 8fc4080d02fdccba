/*
 * Draws a stone box over the player's main arm while the render state reports
 * shinobi$isKenganActive: submit picks the left or right arm from mainArm, moves into that arm's
 * transform, nudges one pixel sideways and submits the stone_arm part.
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
import net.minecraft.world.entity.HumanoidArm;

public final class DotonStoneFistRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
		"steve_way_of_shinobi",
		"textures/entity/effect/doton_stone_fist.png"
	);

	private final ModelPart stoneArm;

	public DotonStoneFistRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, ModelPart root) {
		super(parent);
		// The root must contain a stone_arm child, as the stone fist model layer defines.
		this.stoneArm = root.getChild("stone_arm");
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float limbAngle, float limbDistance) {
		ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
		if (!access.shinobi$isKenganActive()) {
			return;
		}

		PlayerModel model = this.getParentModel();
		// Follows mainArm, so a left-handed player gets the stone on the left arm.
		ModelPart activeArm = state.mainArm == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
		poseStack.pushPose();
		activeArm.translateAndRotate(poseStack);
		// Shift the stone model one pixel sideways to center it on Steve's arm.
		float steveArmCenterX = state.mainArm == HumanoidArm.LEFT ? 1.0F : -1.0F;
		// Dividing by 16 turns one model pixel into block units: +1/16 for the left arm, -1/16 for
		// the right.
		poseStack.translate(steveArmCenterX / 16.0F, 0.0F, 0.0F);
		collector.submitModelPart(
			this.stoneArm,
			poseStack,
			RenderTypes.entityTranslucent(TEXTURE),
			light,
			OverlayTexture.NO_OVERLAY,
			null,
			ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F),
			null
		);
		// Pops the arm transform so later layers start from the entity pose.
		poseStack.popPose();
	}
}
