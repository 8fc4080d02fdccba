/*
 * Adds a translucent water model to the player's main-hand arm while the render state reports the
 * water-gun charge as ready. The state is cast to ShinobiAvatarRenderStateAccess to read that
 * flag, so every AvatarRenderState passed here must implement it. The model follows the arm's
 * current pose, and it is offset and turned in the arm's own frame.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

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
import net.minecraft.world.entity.HumanoidArm;

public final class MizudeppoChargeRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Uses the water_still block texture from the minecraft namespace.
     */
    public static final Identifier WATER_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/block/water_still.png");

    private final ModelPart water;

    public MizudeppoChargeRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, ModelPart root) {
        super(parent);
        this.water = root.getChild("water");
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float limbAngle, float limbDistance) {
        ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
        if (!access.shinobi$isMizudeppoReady()) {
            return;
        }

        PlayerModel model = getParentModel();
        // Picks the arm from the state's main-arm setting, so left-handed players get the model on
        // the left arm.
        ModelPart activeArm = state.mainArm == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
        poseStack.pushPose();
        // Applies the arm's pivot and rotation first, so the offsets below are in the arm's own
        // space and follow its swing.
        activeArm.translateAndRotate(poseStack);
        // Moves 0.8125 blocks (13/16) along the arm's local Y from its pivot, then turns the model
        // -90 degrees about X.
        poseStack.translate(0.0F, 0.8125F, 0.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        collector.submitModelPart(
                water,
                poseStack,
                RenderTypes.entityTranslucent(WATER_TEXTURE),
                light,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.88F, 0.72F, 0.92F, 1.0F),
                null
        );
        poseStack.popPose();
    }
}
