/*
 * Draws the adult dog as an extra layer over the dog renderer, using its own texture and a
 * separately supplied InuzukaDogAdultModel. It skips dogs that are not adult, that are a
 * jujinBunshin, or that are invisible.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.render.state.InuzukaDogRenderState;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class InuzukaDogAdultRenderLayer extends RenderLayer<InuzukaDogRenderState, InuzukaDogModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
		"steve_way_of_shinobi",
		"textures/entity/inuzuka_dog_adult.png"
	);

	private final InuzukaDogAdultModel adultModel;

	public InuzukaDogAdultRenderLayer(
		RenderLayerParent<InuzukaDogRenderState, InuzukaDogModel> parent,
		InuzukaDogAdultModel adultModel
	) {
		super(parent);
		this.adultModel = adultModel;
	}

	@Override
	public void submit(
		PoseStack poseStack,
		SubmitNodeCollector collector,
		int lightCoords,
		InuzukaDogRenderState state,
		float yRot,
		float xRot
	) {
		if (!state.adult || state.jujinBunshin || state.isInvisible) {
			return;
		}
		// The adult model is posed here from the current state before its root is submitted, so it
		// follows this frame's animation.
		this.adultModel.setupAnim(state);
		collector.submitModelPart(
			this.adultModel.rootPart(),
			poseStack,
			RenderTypes.entityTranslucent(TEXTURE),
			lightCoords,
			OverlayTexture.NO_OVERLAY,
			null,
			ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F),
			null
		);
	}
}
