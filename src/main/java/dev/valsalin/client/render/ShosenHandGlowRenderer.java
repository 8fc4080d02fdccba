/*
 * Attaches the hand-glow layer to player-style renderers. initialize first registers the glow
 * model layer, then listens for living-entity render-layer registration. Each AvatarRenderer gets
 * a ShosenHandGlowRenderLayer built on a freshly baked glow model, and every other entity renderer
 * is skipped.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class ShosenHandGlowRenderer {
    private ShosenHandGlowRenderer() {
    }

    public static void initialize() {
        ShosenHandGlowModelLayer.initialize();
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof AvatarRenderer<?> avatarRenderer) {
                // This unchecked cast treats the avatar renderer as a parent typed with
                // AvatarRenderState and PlayerModel, the types the layer casts back to in submit.
                @SuppressWarnings("unchecked")
                RenderLayerParent<AvatarRenderState, PlayerModel> parent =
                        (RenderLayerParent<AvatarRenderState, PlayerModel>) avatarRenderer;
                registrationHelper.register(new ShosenHandGlowRenderLayer(
                        parent,
                        context.bakeLayer(ShosenHandGlowModelLayer.LAYER)
                ));
            }
        });
    }
}
