/*
 * Draws a stone shell over a petrified living entity: submit reads the petrification flag and size
 * from the render state, scales the shell part to the entity's width and height, and submits it
 * with the stone texture in opaque white over a translucent render type.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.ShinobiLivingRenderStateAccess;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class DotonGenericStoneShellRenderLayer extends RenderLayer<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
		"steve_way_of_shinobi",
		"textures/entity/effect/doton_stone_fist.png"
	);

	private final ModelPart shell;

	public DotonGenericStoneShellRenderLayer(RenderLayerParent<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> parent, ModelPart root) {
		super(parent);
		// The root must contain a child named shell.
		this.shell = root.getChild("shell");
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, LivingEntityRenderState state, float limbAngle, float limbDistance) {
		ShinobiLivingRenderStateAccess access = (ShinobiLivingRenderStateAccess) state;
		if (!access.shinobi$isKajuganPetrified()) {
			return;
		}

		// Minimums keep small entities visibly covered; e.g. width 0.6 and height 1.8 give 0.66
		// and 1.404, so topY is 0.097.
		float width = Math.max(0.35F, access.shinobi$getKajuganWidth() * 1.10F);
		float bodyHeight = Math.max(0.30F, access.shinobi$getKajuganHeight() * 0.78F);
		float topY = 1.501F - bodyHeight;
		// Push and pop keep the translate and scale from leaking into later layers.
		poseStack.pushPose();
		poseStack.translate(0.0D, topY, 0.0D);
		poseStack.scale(width, bodyHeight, width);
		collector.submitModelPart(
			this.shell,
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
