/*
 * Redraws the player's head, body and both arms with their own skin in a translucent water-blue
 * tint while the Tate Eboshi flag is set. submit takes the skin texture from the state and opens
 * one push/pop pair. Inside it, submitPart forces each parent PlayerModel part visible and submits
 * it. The legs are not redrawn.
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

public final class TateEboshiPlayerRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * The offset is zero, so the translate has no effect; a non-zero value would shift all four
     * redrawn parts together.
     */
    private static final double PLAYER_RENDER_Y_OFFSET = 0.0D;
    /**
     * Alpha 0.56 with red 0.45, green 0.76 and blue 1.0 gives a bluish tint just over half opaque.
     */
    private static final int WATER_SKIN_TINT = ARGB.colorFromFloat(0.56F, 0.45F, 0.76F, 1.0F);

    public TateEboshiPlayerRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            AvatarRenderState state,
            float limbAngle,
            float limbDistance
    ) {
        ShinobiAvatarRenderStateAccess shinobi = (ShinobiAvatarRenderStateAccess) state;
        // Without a skin there is no texture path to draw with, so the layer does nothing.
        if (!shinobi.shinobi$isTateEboshiActive() || state.skin == null) {
            return;
        }

        // The player's own skin texture is reused, so the tinted copy keeps their skin's look.
        Identifier skinTexture = state.skin.body().texturePath();
        PlayerModel model = (PlayerModel) this.getParentModel();
        poseStack.pushPose();
        poseStack.translate(0.0D, PLAYER_RENDER_Y_OFFSET, 0.0D);
        // These are the parent model's parts, already posed for this frame, so the copy matches
        // the animated body.
        submitPart(model.head, poseStack, collector, light, skinTexture);
        submitPart(model.body, poseStack, collector, light, skinTexture);
        submitPart(model.rightArm, poseStack, collector, light, skinTexture);
        submitPart(model.leftArm, poseStack, collector, light, skinTexture);
        poseStack.popPose();
    }

    private static void submitPart(
            ModelPart part,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            Identifier skinTexture
    ) {
        // The part is forced visible so it is submitted even if the parent model hid it; the flag
        // is not restored afterwards.
        part.visible = true;
        collector.submitModelPart(
                part,
                poseStack,
                RenderTypes.entityTranslucent(skinTexture),
                light,
                OverlayTexture.NO_OVERLAY,
                null,
                WATER_SKIN_TINT,
                null
        );
    }
}
