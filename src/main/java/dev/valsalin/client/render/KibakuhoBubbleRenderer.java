/*
 * Draws the bubble projectile's item at four times its size, spinning about Y and X.
 * extractRenderState stores the spin angle in a private render-state subclass, and submit reads it
 * back, so createRenderState must return that subclass for both casts to hold. super.submit is not
 * called, so only the rotations and scale here orient the item.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.KibakuhoBubbleProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class KibakuhoBubbleRenderer extends ThrownItemRenderer<KibakuhoBubbleProjectile> {
    private static final float HEAD_SIZE_SCALE = 4.00F;

    public KibakuhoBubbleRenderer(final EntityRendererProvider.Context context) {
        // Item scale 1.0, and the flag is off, so the item is drawn with the state's normal light.
        super(context, 1.00F, false);
    }

    @Override
    public ThrownItemRenderState createRenderState() {
        return new BubbleRenderState();
    }

    @Override
    public void extractRenderState(
        final KibakuhoBubbleProjectile entity,
        final ThrownItemRenderState state,
        final float partialTicks
    ) {
        super.extractRenderState(entity, state, partialTicks);
        BubbleRenderState bubble = (BubbleRenderState) state;
        // The spin advances 2.2 degrees per tick, smoothed by partialTicks. At tick 100 it is
        // 220°, which gives 61.6° about X below.
        bubble.spin = (entity.tickCount + partialTicks) * 2.2F;
    }

    @Override
    public void submit(
        final ThrownItemRenderState state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final CameraRenderState camera
    ) {
        BubbleRenderState bubble = (BubbleRenderState) state;
        poseStack.pushPose();
        // Y spin first, then a slower X tumble at 0.28 of the angle, then uniform scaling.
        poseStack.mulPose(Axis.YP.rotationDegrees(bubble.spin));
        poseStack.mulPose(Axis.XP.rotationDegrees(bubble.spin * 0.28F));
        poseStack.scale(HEAD_SIZE_SCALE, HEAD_SIZE_SCALE, HEAD_SIZE_SCALE);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }

    /**
     * Render state that adds the spin angle in degrees.
     */
    private static final class BubbleRenderState extends ThrownItemRenderState {
        float spin;
    }
}
