/*
 * Draws chidori and kirin charge effects at an avatar's main hand. Kirin alone produces a small
 * charging ball; any state with chidori active, including when both flags are set, produces the
 * full effect. Both variants move the pose to the arm, submit the same cube several times at
 * pulsing scales with emissive translucent render types, and then add lightning geometry in
 * unscaled space. Every push is matched by a pop, so the caller's pose stack is unchanged
 * afterward.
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
import net.minecraft.world.entity.HumanoidArm;

public final class ChidoriHandRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi",
            "textures/entity/effect/chidori.png"
    );
    public static final Identifier CORE_TEXTURE = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi",
            "textures/entity/effect/chidori_core.png"
    );
    /**
     * Packed light 0xF000F0 sets both the block and sky halves to their maximum (240), so the
     * effect ignores world lighting.
     */
    public static final int FULL_BRIGHT = 0xF000F0;

    private final ModelPart chidori;

    public ChidoriHandRenderLayer(final RenderLayerParent<AvatarRenderState, PlayerModel> parent, final ModelPart root) {
        super(parent);
        // The root must contain the chidori child, which the layer baked from
        // ChidoriHandModelLayer supplies.
        this.chidori = root.getChild(ChidoriHandModelLayer.CHIDORI);
    }

    @Override
    public void submit(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int light,
            final AvatarRenderState state,
            final float limbAngle,
            final float limbDistance
    ) {
        final ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
        final boolean chidoriActive = access.shinobi$isChidoriActive();
        final boolean kirinActive = access.shinobi$isKirinActive();
        if (!chidoriActive && !kirinActive) {
            return;
        }

        final PlayerModel model = this.getParentModel();
        final HumanoidArm mainArm = state.mainArm;
        // Only the main arm carries the effect, so a left-handed avatar uses the left arm.
        final ModelPart arm = mainArm == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
        final float age = state.ageInTicks;

        if (kirinActive && !chidoriActive) {
            this.submitKirinCharge(poseStack, collector, arm, mainArm, age);
            return;
        }

        // The outer push holds the arm and hand placement that all layers below share; the
        // matching pop comes at the end.
        poseStack.pushPose();
        arm.translateAndRotate(poseStack);
        ChidoriHandTransforms.applyThirdPerson(poseStack, mainArm);

        poseStack.pushPose();
        // (sin + 1) ranges from 0 to 2, so the core scale pulses between 0.67 and 0.80.
        final float corePulse = 0.67F + (Mth.sin(age * 1.34F) + 1.0F) * 0.065F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, corePulse);
        collector.submitModelPart(
                this.chidori,
                poseStack,
                RenderTypes.entityTranslucentEmissive(CORE_TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.96F, 0.92F, 0.99F, 1.0F),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        // The shell pulses between 0.965 and 1.035, around the cube's native size.
        final float shellPulse = 1.0F + Mth.sin(age * 0.82F) * 0.035F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, shellPulse);
        collector.submitModelPart(
                this.chidori,
                poseStack,
                RenderTypes.entityTranslucentEmissive(TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.84F, 0.92F, 0.985F, 1.0F),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        // The halo pulses between 1.105 and 1.215, making it the largest and bluest pass.
        final float halo = 1.16F + Mth.sin(age * 1.13F) * 0.055F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, halo);
        collector.submitModelPart(
                this.chidori,
                poseStack,
                RenderTypes.entityTranslucentEmissive(TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.26F, 0.66F, 0.91F, 1.0F),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        // This moves to the cube's center and undoes the third-person scale (0.42, 0.40, 0.40), so
        // the lightning keeps its own size of 2.05 instead of being shrunk.
        ChidoriHandTransforms.moveToModelCenterAndUnscale(
                poseStack,
                ChidoriHandTransforms.THIRD_SCALE_X,
                ChidoriHandTransforms.THIRD_SCALE_Y,
                ChidoriHandTransforms.THIRD_SCALE_Z
        );
        // The sign is -1 for a right arm and +1 for a left arm, mirroring the direction of the
        // lightning.
        final float outwardSign = mainArm == HumanoidArm.RIGHT ? -1.0F : 1.0F;
        ChidoriLightningGeometry.submit(poseStack, collector, age, 2.05F, outwardSign);
        poseStack.popPose();

        poseStack.popPose();
    }

    private void submitKirinCharge(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final ModelPart arm,
            final HumanoidArm mainArm,
            final float age
    ) {
        poseStack.pushPose();
        arm.translateAndRotate(poseStack);
        ChidoriHandTransforms.applyThirdPerson(poseStack, mainArm);

        poseStack.pushPose();
        // Kirin's core stays between 0.202 and 0.238, and its shell below between 0.328 and 0.352.
        // Both are far smaller than the chidori passes.
        final float coreScale = 0.22F + Mth.sin(age * 1.7F) * 0.018F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, coreScale);
        collector.submitModelPart(
                this.chidori,
                poseStack,
                RenderTypes.entityTranslucentEmissive(CORE_TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.98F, 0.88F, 0.99F, 1.0F),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        final float shellScale = 0.34F + Mth.sin(age * 1.15F) * 0.012F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, shellScale);
        collector.submitModelPart(
                this.chidori,
                poseStack,
                RenderTypes.entityTranslucentEmissive(TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.92F, 0.86F, 0.99F, 1.0F),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        ChidoriHandTransforms.moveToModelCenterAndUnscale(
                poseStack,
                ChidoriHandTransforms.THIRD_SCALE_X,
                ChidoriHandTransforms.THIRD_SCALE_Y,
                ChidoriHandTransforms.THIRD_SCALE_Z
        );
        final float outwardSign = mainArm == HumanoidArm.RIGHT ? -1.0F : 1.0F;
        // Multiplying age by 1.15 speeds up the lightning animation, while a size of 0.34 keeps
        // the bolts short to match the small ball.
        ChidoriLightningGeometry.submit(poseStack, collector, age * 1.15F, 0.34F, outwardSign);
        poseStack.popPose();

        poseStack.popPose();
    }

}
