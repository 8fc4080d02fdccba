/*
 * Wires chidori rendering into the client. It registers the model layer, then adds a
 * ChidoriHandRenderLayer to each living-entity renderer that is an AvatarRenderer, baking its cube
 * from the registration context. Other renderers get no layer.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class ChidoriHandRenderer {
    private ChidoriHandRenderer() {}

    public static void initialize() {
        ChidoriHandModelLayer.initialize();

        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof AvatarRenderer<?> avatarRenderer) {
                // The unchecked cast narrows the wildcard avatar renderer to the parent type the
                // layer constructor takes.
                @SuppressWarnings("unchecked")
                final RenderLayerParent<AvatarRenderState, PlayerModel> parent = (RenderLayerParent<AvatarRenderState, PlayerModel>) avatarRenderer;
                registrationHelper.register(new ChidoriHandRenderLayer(
                        parent,
                        context.bakeLayer(ChidoriHandModelLayer.LAYER)
                ));
            }
        });
    }
}
