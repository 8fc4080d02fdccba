/*
 * Hooks the orb layer into rendering: initialize registers a Fabric render-layer callback that
 * adds a RasenganHandRenderLayer to each avatar renderer and skips every other entity renderer.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class RasenganHandRenderer {
    private RasenganHandRenderer() {
    }

    public static void initialize() {
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    // The renderer is first widened to Object so the pattern test against
                    // AvatarRenderer compiles whatever the callback's declared renderer type is.
                    if (!((Object) entityRenderer instanceof AvatarRenderer<?> avatarRenderer)) {
                        return;
                    }

                    final RenderLayerParent<AvatarRenderState, PlayerModel> parent =
                            avatarRenderer;

                    // Bakes the Chidori hand model layer, so the orb reuses that hand geometry.
                    registrationHelper.register(
                            new RasenganHandRenderLayer(
                                    parent,
                                    context.bakeLayer(ChidoriHandModelLayer.LAYER)));
                });
    }
}
