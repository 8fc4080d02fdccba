/*
 * When living-entity render layers are registered, adds the Tate Eboshi body layer and the Suika
 * water-head layer to each AvatarRenderer. The head layer gets its own baked copy of the vanilla
 * player model, while the body layer reuses the parent model's parts. Renderers that are not
 * avatars are skipped.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class TateEboshiPlayerRenderer {
    private TateEboshiPlayerRenderer() {
    }

    public static void initialize() {
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, entityRenderer, registrationHelper, context) -> {
            if (entityRenderer instanceof AvatarRenderer<?> avatarRenderer) {
                @SuppressWarnings("unchecked")
                RenderLayerParent<AvatarRenderState, PlayerModel> parent =
                        (RenderLayerParent<AvatarRenderState, PlayerModel>) avatarRenderer;
                // Registered before the Suika head layer, so that is the order the two are added
                // to the renderer.
                registrationHelper.register(new TateEboshiPlayerRenderLayer(parent));
                // Baking ModelLayers.PLAYER here gives each avatar renderer's head layer a
                // separate vanilla player model.
                registrationHelper.register(new SuikaWaterHeadRenderLayer(parent, context.bakeLayer(ModelLayers.PLAYER)));
            }
        });
    }
}
