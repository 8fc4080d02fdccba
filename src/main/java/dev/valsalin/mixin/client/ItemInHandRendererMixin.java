/*
 * Changes how the first-person hands are drawn while the local player has a technique active. At
 * the start of each submitArmWithItem call the hand being drawn is stored in an instance field.
 * The redirected stack-emptiness check in that same call reads the field, so the capture must run
 * first. A pose injection bends the bubble stick into a drawn posture while it is in use. After
 * submitHandsWithItems finishes, each active Chidori, Kirin, Rasengan and Mizudeppo overlay is
 * drawn on the main-arm side.
 */
package dev.valsalin.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.render.ChidoriHandModelLayer;
import dev.valsalin.client.render.ChidoriHandRenderLayer;
import dev.valsalin.client.render.ChidoriHandTransforms;
import dev.valsalin.client.render.ChidoriLightningGeometry;
import dev.valsalin.client.render.MizudeppoChargeRenderLayer;
import dev.valsalin.client.render.MizudeppoWaterModelLayer;
import dev.valsalin.client.render.RasenganHandRenderLayer;
import dev.valsalin.client.render.RasenganHandTransforms;
import dev.valsalin.client.technique.MizudeppoInput;
import dev.valsalin.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public final class ItemInHandRendererMixin {
    /**
     * Baked once when the class loads and shared by the Chidori, Kirin and Rasengan overlays; only
     * its "chidori" child is kept.
     */
    @Unique
    private static final ModelPart SHINOBI$CHIDORI_MODEL =
            ChidoriHandModelLayer.createLayerDefinition().bakeRoot().getChild("chidori");
    /**
     * Written at the head of every submitArmWithItem call and left set after it returns, so it
     * holds whichever hand was drawn last.
     */
    @Unique
    private InteractionHand shinobi$currentRenderedHand;
    /**
     * The water model is baked once from the "water" child and is used only by the Mizudeppo
     * overlay.
     */
    private static final ModelPart SHINOBI$MIZUDEPPO_WATER_MODEL =
            MizudeppoWaterModelLayer.createLayerDefinition().bakeRoot().getChild("water");

    @Inject(method = "submitArmWithItem", at = @At("HEAD"))
    private void shinobi$captureRenderedHand(
            AbstractClientPlayer player,
            float frameInterp,
            float xRot,
            InteractionHand hand,
            float attack,
            ItemStack itemStack,
            float inverseArmHeight,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            CallbackInfo ci
    ) {
        this.shinobi$currentRenderedHand = hand;
    }

    /**
     * Replaces every ItemStack.isEmpty() call inside submitArmWithItem. With require = 0, a
     * missing target skips the redirect instead of failing the mixin.
     */
    @Redirect(
            method = "submitArmWithItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/ItemStack;isEmpty()Z"
            ),
            require = 0
    )
    private boolean shinobi$hideHeldItemBehindChidori(ItemStack stack) {
        // The check uses the client's own player rather than the player argument of
        // submitArmWithItem.
        LocalPlayer player = Minecraft.getInstance().player;
        if (
                player != null
                        && this.shinobi$currentRenderedHand == InteractionHand.MAIN_HAND
                        && (
                        HandSealInput.isChidoriActive(player.getUUID())
                                || HandSealInput.isJigokuzukiActive(player.getUUID())
                                || HandSealInput.isRasenganActive(player.getUUID())
                                || HandSealInput.isKirinActive(player.getUUID())
                )
        ) {
            // Reporting the stack as empty sends the main hand down the renderer's empty-hand
            // path, so the held item is not drawn while any of the four techniques runs.
            return true;
        }
        // In every other case, including the off hand, the real result is returned.
        return stack.isEmpty();
    }

    /**
     * Runs just after the first pushPose, so these transforms sit inside that pushed pose.
     */
    @Inject(
            method = "submitArmWithItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V",
                    shift = At.Shift.AFTER,
            ordinal = 0
            )
    )
    private void shinobi$homatsuBubbleStickCrossbowDraw(
            AbstractClientPlayer player,
            float frameInterp,
            float xRot,
            InteractionHand hand,
            float attack,
            ItemStack itemStack,
            float inverseArmHeight,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            CallbackInfo ci
    ) {
        // Bubble stick in the main hand, actively in use, and the hand being used is this one;
        // otherwise the vanilla pose is left alone.
        if (
                !itemStack.is(ModItems.BUBBLE_STICK)
                        || hand != InteractionHand.MAIN_HAND
                        || !player.isUsingItem()
                        || player.getUsedItemHand() != hand
        ) {
            return;
        }

        HumanoidArm arm = player.getMainArm();
        // A sign of +1 or -1 mirrors every X offset and every Y/Z rotation for a left main arm.
        int invert = arm == HumanoidArm.RIGHT ? 1 : -1;
        // As inverseArmHeight grows, the arm drops by 0.60 per unit.
        poseStack.translate(
                invert * 0.56F,
                0.02F + inverseArmHeight * -0.60F,
                -0.72F
        );
        poseStack.translate(invert * -0.4785682F, -0.094387F, 0.05731531F);
        // The rotations apply in the order X, Y, Z; reordering them changes the final pose.
        poseStack.mulPose(Axis.XP.rotationDegrees(-11.935F));
        poseStack.mulPose(Axis.YP.rotationDegrees(invert * 65.3F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(invert * -9.785F));
        // Draw power rises linearly over 60 use ticks and is clamped to 0..1. For example, 30
        // ticks gives 0.5, which pushes 0.02 along Z and stretches Z by 1.10.
        float power = Math.max(0.0F, Math.min(1.0F, player.getTicksUsingItem(frameInterp) / 60.0F));
        poseStack.translate(0.0F, 0.0F, power * 0.04F);
        poseStack.scale(1.0F, 1.0F, 1.0F + power * 0.20F);
        // A final counter-turn about Y, mirrored by the same arm sign.
        poseStack.mulPose(Axis.YN.rotationDegrees(invert * 45.0F));
    }

    @Inject(method = "submitHandsWithItems", at = @At("TAIL"))
    private void shinobi$renderFirstPersonTechniqueOverlays(
            float frameInterp,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            LocalPlayer player,
            int light,
            CallbackInfo ci
    ) {
        // Early exit before any technique lookup.
        if (player == null) {
            return;
        }

        // Each flag is read separately, so several overlays can be drawn in one frame in the order
        // Chidori, Kirin, Rasengan, Mizudeppo.
        boolean mizudeppo = HandSealInput.isMizudeppoReady(player.getUUID());
        boolean chidori = HandSealInput.isChidoriActive(player.getUUID());
        boolean rasengan = HandSealInput.isRasenganActive(player.getUUID());
        boolean kirin = HandSealInput.isKirinActive(player.getUUID());
        if (!mizudeppo && !chidori && !rasengan && !kirin) {
            return;
        }

        HumanoidArm arm = player.getMainArm();
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        if (chidori) {
            // tickCount + frameInterp gives a time that is continuous between ticks, so the pulses
            // stay smooth.
            shinobi$renderChidoriFirstPerson(poseStack, collector, arm, player.tickCount + frameInterp);
        }
        if (kirin) {
            shinobi$renderKirinFirstPerson(poseStack, collector, arm, player.tickCount + frameInterp);
        }
        if (rasengan) {
            shinobi$renderRasenganFirstPerson(
                    poseStack,
                    collector,
                    arm,
                    player.tickCount + frameInterp,
                    HandSealInput.getRasenganFormationProgress(player.getUUID()),
                    HandSealInput.isRasenganThrust(player.getUUID())
            );
        }
        if (mizudeppo) {
            shinobi$renderMizudeppoFirstPerson(poseStack, collector, light, side, frameInterp);
        }
    }

    @Unique
    private static void shinobi$renderChidoriFirstPerson(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            HumanoidArm arm,
            float age
    ) {
        // The outer push/pop keeps applyFirstPerson from leaking into later overlays.
        poseStack.pushPose();
        ChidoriHandTransforms.applyFirstPerson(poseStack, arm);

        // Each layer has its own push/pop, so its scale does not compound with the next layer.
        poseStack.pushPose();
        // (sin + 1) spans 0..2, so the core scale pulses between 0.670 and 0.810.
        float corePulse = 0.670F + (Mth.sin(age * 1.42F) + 1.0F) * 0.070F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, corePulse);
        // 0xF000F0 is full block and sky light, so the layer is drawn fully bright whatever the
        // world light.
        collector.submitModelPart(
                SHINOBI$CHIDORI_MODEL,
                poseStack,
                RenderTypes.entityTranslucentEmissive(ChidoriHandRenderLayer.CORE_TEXTURE, true),
                0xF000F0,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.97f, 0.93f, 0.995f, 1.0f),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        // The shell scale swings between 0.965 and 1.035.
        float shellPulse = 1.0F + Mth.sin(age * 0.9F) * 0.035F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, shellPulse);
        collector.submitModelPart(
                SHINOBI$CHIDORI_MODEL,
                poseStack,
                RenderTypes.entityTranslucentEmissive(ChidoriHandRenderLayer.TEXTURE, true),
                0xF000F0,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.84f, 0.92f, 0.985f, 1.0f),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        // The halo scale ranges from 1.105 to 1.215 and is drawn largest, around the shell.
        float halo = 1.16F + Mth.sin(age * 1.31F) * 0.055F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, halo);
        collector.submitModelPart(
                SHINOBI$CHIDORI_MODEL,
                poseStack,
                RenderTypes.entityTranslucentEmissive(ChidoriHandRenderLayer.TEXTURE, true),
                0xF000F0,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.27f, 0.68f, 0.93f, 1.0f),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        // Lightning is drawn from the same model-center point with the scale undone.
        ChidoriHandTransforms.moveToModelCenterAndUnscale(poseStack, 0.48F, 0.50F, 0.40F);
        // The sign is the opposite of the main-arm side.
        float outwardSign = arm == HumanoidArm.RIGHT ? -1.0F : 1.0F;
        ChidoriLightningGeometry.submit(poseStack, collector, age, 0.92F, outwardSign);
        poseStack.popPose();

        poseStack.popPose();
    }

    @Unique
    private static void shinobi$renderKirinFirstPerson(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            HumanoidArm arm,
            float age
    ) {
        poseStack.pushPose();
        ChidoriHandTransforms.applyFirstPerson(poseStack, arm);

        poseStack.pushPose();
        // Kirin uses the Chidori layering but smaller. The core ranges from 0.202 to 0.238.
        float coreScale = 0.220F + Mth.sin(age * 1.70F) * 0.018F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, coreScale);
        collector.submitModelPart(
                SHINOBI$CHIDORI_MODEL,
                poseStack,
                RenderTypes.entityTranslucentEmissive(ChidoriHandRenderLayer.CORE_TEXTURE, true),
                0xF000F0,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.98f, 0.88f, 0.99f, 1.0f),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        // The shell ranges from 0.328 to 0.352.
        float shellScale = 0.340F + Mth.sin(age * 1.10F) * 0.012F;
        ChidoriHandTransforms.scaleAroundModelCenter(poseStack, shellScale);
        collector.submitModelPart(
                SHINOBI$CHIDORI_MODEL,
                poseStack,
                RenderTypes.entityTranslucentEmissive(ChidoriHandRenderLayer.TEXTURE, true),
                0xF000F0,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.92f, 0.86f, 0.99f, 1.0f),
                null
        );
        poseStack.popPose();

        poseStack.pushPose();
        ChidoriHandTransforms.moveToModelCenterAndUnscale(poseStack, 0.48F, 0.50F, 0.40F);
        float outwardSign = arm == HumanoidArm.RIGHT ? -1.0F : 1.0F;
        // Time runs 1.15 times faster here, and 0.22 replaces Chidori's 0.92.
        ChidoriLightningGeometry.submit(poseStack, collector, age * 1.15F, 0.22F, outwardSign);
        poseStack.popPose();

        poseStack.popPose();
    }

    @Unique
    private static void shinobi$renderRasenganFirstPerson(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            HumanoidArm arm,
            float age,
            float formationProgress,
            boolean thrust
    ) {
        poseStack.pushPose();
        RasenganHandTransforms.applyFirstPerson(poseStack, arm);
        // During the thrust the orb shifts down 0.018 and 0.160 further from the camera along -Z.
        if (thrust) {
            poseStack.translate(0.0F, -0.018F, -0.160F);
        }
        // The orb reuses the Chidori model and the same center values passed to
        // moveToModelCenterAndUnscale above.
        RasenganHandRenderLayer.submitOrb(
                SHINOBI$CHIDORI_MODEL,
                poseStack,
                collector,
                age,
                formationProgress,
                0.48F,
                0.50F,
                0.40F
        );
        poseStack.popPose();
    }

    @Unique
    private static void shinobi$renderMizudeppoFirstPerson(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            float side,
            float frameInterp
    ) {
        float charge = MizudeppoInput.getChargeProgress(frameInterp);
        // Maps a charge of 0..1 onto 0..1 while rising faster early on. For example, 0.5 gives
        // (0.25 + 1) / 3 ≈ 0.417.
        float eased = (charge * charge + charge * 2.0F) / 3.0F;

        poseStack.pushPose();
        poseStack.translate(side * 0.49352f, -0.205f, -0.86082f);
        // Only depth grows with charge: at eased 1, Z is 0.78 × 1.8 ≈ 1.40.
        poseStack.scale(0.78f, 0.78f, 0.78f * (1.0f + 0.8f * eased));
        // Unlike the lightning layers, this one passes the scene light, so it darkens in shade.
        collector.submitModelPart(
                SHINOBI$MIZUDEPPO_WATER_MODEL,
                poseStack,
                RenderTypes.entityTranslucent(MizudeppoChargeRenderLayer.WATER_TEXTURE),
                light,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.98f, 0.68f, 0.92f, 1.0f),
                null
        );
        poseStack.popPose();
    }
}
