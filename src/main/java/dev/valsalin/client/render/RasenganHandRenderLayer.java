/*
 * Draws a glowing orb on the avatar's main hand whenever the render state reports it as active.
 * submit casts the state to the shinobi access interface and moves the pose stack onto the main
 * arm and hand offset. It then calls the static submitOrb, which other callers can use with their
 * own scales. submitOrb grows the whole orb with formation progress and submits three layers of
 * one model part: an outer shell, a spinning core and a halo. It adds the orbit arcs from
 * RasenganOrbitGeometry only once formation is complete, and every push is matched by a pop, so
 * the caller's stack is returned unchanged.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public final class RasenganHandRenderLayer
        extends RenderLayer<AvatarRenderState, PlayerModel> {
    public static final Identifier SHELL_TEXTURE =
            Identifier.fromNamespaceAndPath(
                    "steve_way_of_shinobi",
                    "textures/entity/effect/rasengan_shell.png");
    public static final Identifier CORE_TEXTURE =
            Identifier.fromNamespaceAndPath(
                    "steve_way_of_shinobi",
                    "textures/entity/effect/rasengan_core.png");
    /**
     * Packed light value passed to every orb layer instead of packedLight, so the orb is drawn at
     * one fixed light level wherever the avatar stands.
     */
    public static final int FULL_BRIGHT = 15_728_880;

    /**
     * Baked from the root's "chidori" child; the same cube is submitted three times per orb with
     * different textures, scales and tints.
     */
    private final ModelPart rasengan;

    public RasenganHandRenderLayer(
            final RenderLayerParent<AvatarRenderState, PlayerModel> parent,
            final ModelPart root) {
        super(parent);
        rasengan = root.getChild("chidori");
    }

    @Override
    public void submit(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int packedLight,
            final AvatarRenderState state,
            final float yawDegrees,
            final float partialTicks) {
        final ShinobiAvatarRenderStateAccess access =
                (ShinobiAvatarRenderStateAccess) state;
        // Returning before any push means nothing has to be popped on this path.
        if (!access.shinobi$isRasenganActive()) {
            return;
        }

        final PlayerModel model = getParentModel();
        final HumanoidArm arm = state.mainArm;
        // Any arm value other than LEFT uses the right arm.
        final ModelPart armPart = arm == HumanoidArm.LEFT
                ? model.leftArm
                : model.rightArm;

        // The arm and hand transforms stay inside this push, so they do not leak into layers
        // rendered after this one.
        poseStack.pushPose();
        armPart.translateAndRotate(poseStack);
        RasenganHandTransforms.applyThirdPerson(poseStack, arm);
        // The three free scales do not affect the cube layers; they only reach
        // RasenganOrbitGeometry once the orb is fully formed.
        submitOrb(
                rasengan,
                poseStack,
                collector,
                state.ageInTicks,
                access.shinobi$getRasenganFormationProgress(),
                0.42F,
                0.4F,
                0.4F);
        poseStack.popPose();
    }

    /**
     * Expects the pose stack to be positioned at the hand already; formationProgress may be any
     * float and is clamped for sizing.
     */
    public static void submitOrb(
            final ModelPart cube,
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final float age,
            final float formationProgress,
            final float freeScaleX,
            final float freeScaleY,
            final float freeScaleZ) {
        final float formed = Mth.clamp(formationProgress, 0.0F, 1.0F);
        // Smoothstep easing with zero slope at both ends; for example, 0.5 stays 0.5 and 0.25
        // becomes 0.0625 × 2.5 = 0.15625.
        final float eased = formed * formed * (3.0F - 2.0F * formed);
        // Scale runs from 0.055 when just started to 1.0 when formed; progress 0.25 gives 0.055 +
        // 0.15625 × 0.945 ≈ 0.203.
        final float formationScale = 0.055F + eased * 0.945F;

        // This outer push holds the formation scale, so the shell, core, halo and orbit arcs all
        // shrink and grow together.
        poseStack.pushPose();
        ChidoriHandTransforms.scaleAroundModelCenter(
                poseStack,
                formationScale);

        poseStack.pushPose();
        // The shell breathes by at most ±1.8% around its formed size.
        final float shellPulse = 1.0F + Mth.sin(age * 0.44F) * 0.018F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, shellPulse);
        collector.submitModelPart(
                cube,
                poseStack,
                RenderTypes.entityTranslucentEmissive(SHELL_TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.34F, 0.34F, 0.82F, 1.0F),
                null);
        poseStack.popPose();

        poseStack.pushPose();
        // Moving up 0.875, rotating and scaling, then moving back turns and shrinks the core about
        // that point rather than about the origin.
        poseStack.translate(0.0F, 0.875F, 0.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 61.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(age * 46.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(age * 34.0F));
        // The core is about 57.5% of the shell size with a ±0.6% flicker, so it stays inside the
        // shell while it tumbles on three axes at different rates.
        final float coreScale = 0.575F + Mth.sin(age * 1.62F) * 0.006F;
        poseStack.scale(coreScale, coreScale, coreScale);
        poseStack.translate(0.0F, -0.875F, 0.0F);
        collector.submitModelPart(
                cube,
                poseStack,
                RenderTypes.entityTranslucentEmissive(CORE_TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.95F, 0.52F, 0.91F, 1.0F),
                null);
        poseStack.popPose();

        poseStack.pushPose();
        // The halo ranges from 1.033 to 1.057 times the shell size, so it always sits just outside
        // the shell.
        final float halo = 1.045F + Mth.sin(age * 0.73F) * 0.012F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, halo);
        collector.submitModelPart(
                cube,
                poseStack,
                RenderTypes.entityTranslucentEmissive(SHELL_TEXTURE, true),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.16F, 0.25F, 0.76F, 1.0F),
                null);
        poseStack.popPose();

        // Tests the unclamped progress, so any value from 0.999 upward, including values above 1,
        // shows the arcs.
        if (formationProgress >= 0.999F) {
            RasenganOrbitGeometry.submit(
                    poseStack,
                    collector,
                    age,
                    freeScaleX,
                    freeScaleY,
                    freeScaleZ);
        }
        // Pops the formation scale pushed at the start of submitOrb.
        poseStack.popPose();
    }
}
