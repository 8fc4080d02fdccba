/*
 * Draws a pulsing, translucent green cube on both of the player's arms while the Shosen flag on
 * the render state is set. The constructor keeps the glow child of the root baked from
 * ShosenHandGlowModelLayer. submit checks the flag and derives one scale and one colour from the
 * entity's age. renderOnHand then places the cube on each arm under its own push/pop pair.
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
import net.minecraft.util.Mth;

public final class ShosenHandGlowRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/effect/shosen_hand_glow.png");
    /**
     * The packed light value is fixed, so the glow ignores the light passed into submit.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private final ModelPart glowPart;

    public ShosenHandGlowRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, ModelPart root) {
        super(parent);
        this.glowPart = root.getChild(ShosenHandGlowModelLayer.GLOW_PART);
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
        // The cast relies on the avatar render state also implementing the shinobi accessor
        // interface.
        ShinobiAvatarRenderStateAccess shinobi = (ShinobiAvatarRenderStateAccess) state;
        if (!shinobi.shinobi$isShosenActive()) {
            return;
        }

        // The pulse is sin(age * 0.28), in -1..1, with a period of about 22.4 ticks. At age 0 it
        // is 0, giving scale 0.92 and alpha 0.78. At the peak the scale is 0.955 and alpha 0.82,
        // and at the trough 0.885 and 0.74.
        float pulse = Mth.sin(state.ageInTicks * 0.28F);
        float glowScale = 0.92F + pulse * 0.035F;
        float alpha = 0.78F + pulse * 0.04F;
        int glowColor = ARGB.colorFromFloat(alpha, 0.42F, 1.0F, 0.68F);
        PlayerModel model = (PlayerModel) this.getParentModel();
        renderOnHand(poseStack, collector, model.rightArm, glowScale, glowColor);
        renderOnHand(poseStack, collector, model.leftArm, glowScale, glowColor);
    }

    private void renderOnHand(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            ModelPart arm,
            float glowScale,
            int glowColor
    ) {
        poseStack.pushPose();
        // Applies the arm's current animated pose, so the cube follows the swinging arm.
        arm.translateAndRotate(poseStack);
        // Offsets 0.5 along the arm's local Y before scaling, moving the cube away from the arm's
        // pivot.
        poseStack.translate(0.0D, 0.5D, 0.0D);
        // Scaling after the translate keeps the offset fixed, so only the cube's size pulses.
        poseStack.scale(glowScale, glowScale, glowScale);
        collector.submitModelPart(
                this.glowPart,
                poseStack,
                RenderTypes.entityTranslucent(TEXTURE),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                glowColor,
                null
        );
        // Popping restores the caller's pose, so the second arm starts from the same transform as
        // the first.
        poseStack.popPose();
    }
}
