/*
 * Adds a translucent bubble shield around a player model whenever the avatar render state, read
 * through ShinobiAvatarRenderStateAccess, reports Homatsu Koushu active. The shield part is taken
 * once from the root given to the constructor and drawn in its own pushed pose with the player's
 * light.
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

public final class HomatsuShieldRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
        "steve_way_of_shinobi",
        "textures/item/bubble.png"
    );

    private final ModelPart shield;

    public HomatsuShieldRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, ModelPart root) {
        super(parent);
        // The root must contain a child named shield, since getChild throws when the name is
        // absent.
        this.shield = root.getChild("shield");
    }

    @Override
    public void submit(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int lightCoords,
        AvatarRenderState state,
        float yRot,
        float xRot
    ) {
        // The cast requires every AvatarRenderState reaching this layer to implement the access
        // interface.
        ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
        if (!access.shinobi$isHomatsuKoushuActive()) {
            return;
        }

        poseStack.pushPose();
        // The lift comes before the scale, so it is measured in the player's unscaled units and
        // the shield grows 3.2 times around that raised point.
        poseStack.translate(0.0F, 0.5F, 0.0F);
        poseStack.scale(3.2F, 3.2F, 3.2F);
        collector.submitModelPart(
            this.shield,
            poseStack,
            RenderTypes.entityTranslucent(TEXTURE),
            lightCoords,
            OverlayTexture.NO_OVERLAY,
            null,
            ARGB.colorFromFloat(0.62F, 0.72F, 0.92F, 1.0F),
            null
        );
        poseStack.popPose();
    }
}
