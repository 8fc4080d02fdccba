/*
 * Registers the mod's model layer definitions and then hooks the living-entity render-layer
 * registration event, so extra layers are attached to each entity renderer as it is built.
 * Player-style avatar renderers receive eight layers, some of which bake one of the model layers
 * registered just before. Every other living-entity renderer receives a single generic stone-shell
 * layer instead. The model layers are registered ahead of the callback because the callback bakes
 * them through context.bakeLayer.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class DotonStoneFistRenderer {
	private DotonStoneFistRenderer() {
	}

	public static void initialize() {
		DotonStoneFistModelLayer.initialize();
		DotonHeavyStoneArmorModelLayer.initialize();
		DotonGenericStoneShellModelLayer.initialize();
		MizudeppoWaterModelLayer.initialize();
		HomatsuShieldModelLayer.initialize();
		LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
			if (entityRenderer instanceof AvatarRenderer<?> avatarRenderer) {
				// Assigning to an explicitly typed local fixes the wildcard avatar renderer to the
				// state and model types that every layer constructor below expects.
				RenderLayerParent<AvatarRenderState, PlayerModel> parent = avatarRenderer;
				registrationHelper.register(new DotonStoneFistRenderLayer(parent, context.bakeLayer(DotonStoneFistModelLayer.LAYER)));
				registrationHelper.register(new DotonHeavyStoneArmorRenderLayer(parent, context.bakeLayer(DotonHeavyStoneArmorModelLayer.LAYER)));
				registrationHelper.register(new MizudeppoChargeRenderLayer(parent, context.bakeLayer(MizudeppoWaterModelLayer.LAYER)));
				registrationHelper.register(new HomatsuShieldRenderLayer(parent, context.bakeLayer(HomatsuShieldModelLayer.LAYER)));
				registrationHelper.register(new BubbleStickBeltRenderLayer(parent));
				registrationHelper.register(new KatanaBackRenderLayer(parent));
				registrationHelper.register(new GiantFoldingFanBackRenderLayer(parent));
				registrationHelper.register(new ByakugoSealRenderLayer(parent));
				// Returning here keeps avatar renderers from also falling through to the generic
				// stone-shell layer.
				return;
			}
			// The event hands over any living-entity renderer, so the renderer is cast to a parent
			// over the base living state and model. Generics are erased, so a mismatch would only
			// show up when the layer uses the model.
			@SuppressWarnings("unchecked")
			RenderLayerParent<LivingEntityRenderState, EntityModel<LivingEntityRenderState>> genericParent =
					(RenderLayerParent<LivingEntityRenderState, EntityModel<LivingEntityRenderState>>) entityRenderer;
			registrationHelper.register(new DotonGenericStoneShellRenderLayer(genericParent, context.bakeLayer(DotonGenericStoneShellModelLayer.LAYER)));
		});
	}
}
