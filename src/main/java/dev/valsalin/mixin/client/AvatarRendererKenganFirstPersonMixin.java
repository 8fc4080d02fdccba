/*
 * Replaces the local player's first-person main arm with a stone-fist model while Kengan is active
 * for that player. Both hand hooks run at HEAD of the vanilla hand render. When the check passes,
 * they submit the stone arm and cancel, so the vanilla arm is not drawn. The off arm, and either
 * arm when Kengan is inactive, render normally.
 */
package dev.valsalin.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.render.DotonStoneFistModelLayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererKenganFirstPersonMixin {
    @Unique
    private static final Identifier SHINOBI$KENGAN_TEXTURE =
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/effect/doton_stone_fist.png");
    /**
     * The layer is baked once when the class loads, and this one static ModelPart is shared by
     * both hand hooks.
     */
    @Unique
    private static final ModelPart SHINOBI$KENGAN_ARM =
        DotonStoneFistModelLayer.createLayerDefinition().bakeRoot().getChild("stone_arm");

    /**
     * Cancellable HEAD injection: cancelling skips the vanilla right-hand render completely, while
     * returning without cancelling leaves it untouched.
     */
    @Inject(
        method = "renderRightHand(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/resources/Identifier;Z)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void shinobi$replaceRightHandWithKengan(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        Identifier skinTexture,
        boolean hasSleeve,
        CallbackInfo ci
    ) {
        // The first-person hand always belongs to the client's own player, so the Kengan state is
        // read for that player rather than for a renderer argument.
        LocalPlayer player = Minecraft.getInstance().player;
        if (!shinobi$shouldReplace(player, HumanoidArm.RIGHT)) {
            return;
        }

        shinobi$submitKenganArm(poseStack, collector, light, HumanoidArm.RIGHT);
        // Cancel comes after the submit, so the vanilla arm is suppressed only once the
        // replacement has been queued.
        ci.cancel();
    }

    @Inject(
        method = "renderLeftHand(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/resources/Identifier;Z)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void shinobi$replaceLeftHandWithKengan(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        Identifier skinTexture,
        boolean hasSleeve,
        CallbackInfo ci
    ) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (!shinobi$shouldReplace(player, HumanoidArm.LEFT)) {
            return;
        }

        shinobi$submitKenganArm(poseStack, collector, light, HumanoidArm.LEFT);
        ci.cancel();
    }

    @Unique
    private static boolean shinobi$shouldReplace(LocalPlayer player, HumanoidArm arm) {
        // The player is null when no world is loaded. Only the arm matching getMainArm is
        // replaced, so a left-handed player gets the stone fist on the left.
        return player != null
            && player.getMainArm() == arm
            && HandSealInput.isKenganActive(player.getUUID());
    }

    @Unique
    private static void shinobi$submitKenganArm(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int light,
        HumanoidArm arm
    ) {
        poseStack.pushPose();
        // The doton hand appears in vanilla Steve's lower arm line, not further outside the body.
        float steveArmCenterX = arm == HumanoidArm.LEFT ? 1.0F : -1.0F;
        // The offset is one model pixel: a left arm shifts by +1/16 = 0.0625 on x, a right arm by
        // -0.0625, and both shift 0.12 on y.
        poseStack.translate(steveArmCenterX / 16.0F, 0.12F, 0.0F);
        // Submitted with a translucent render type, no hurt overlay, and an opaque white tint, so
        // the texture's own colours are used unchanged.
        collector.submitModelPart(
            SHINOBI$KENGAN_ARM,
            poseStack,
            RenderTypes.entityTranslucent(SHINOBI$KENGAN_TEXTURE),
            light,
            OverlayTexture.NO_OVERLAY,
            null,
            ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F),
            null
        );
        // Popping restores the caller's pose stack, so the translate does not leak into later hand
        // rendering.
        poseStack.popPose();
    }
}
