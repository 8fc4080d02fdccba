/*
 * Overlays a translucent blue head, textured with vanilla still water, while the Suika flag is set
 * and the Tate Eboshi flag is not. The head part comes from a separate player model that
 * TateEboshiPlayerRenderer bakes and passes in. submit aligns it to the parent model's live head
 * pose and submits it with the incoming light.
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

public final class SuikaWaterHeadRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier WATER_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/block/water_still.png");
    private final ModelPart waterHead;

    public SuikaWaterHeadRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, ModelPart root) {
        super(parent);
        // The head belongs to a separately baked player model, so only the pose stack places it;
        // the parent model's animation does not move it directly.
        this.waterHead = root.getChild("head");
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
        // While Tate Eboshi is active, TateEboshiPlayerRenderLayer already draws a tinted head, so
        // skipping here keeps two translucent heads from stacking.
        if (!shinobi.shinobi$isSuikaActive() || shinobi.shinobi$isTateEboshiActive()) {
            return;
        }

        poseStack.pushPose();
        PlayerModel model = (PlayerModel) this.getParentModel();
        // Applying the parent head's transform makes the water head follow the player's head yaw
        // and pitch.
        model.head.translateAndRotate(poseStack);
        collector.submitModelPart(
                this.waterHead,
                poseStack,
                RenderTypes.entityTranslucent(WATER_TEXTURE),
                light,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.52F, 0.42F, 0.72F, 1.0F),
                null
        );
        poseStack.popPose();
    }
}
