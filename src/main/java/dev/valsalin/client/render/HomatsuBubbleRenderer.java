/*
 * Renders a bubble projectile as its thrown item, tumbling about two axes and sized by the
 * entity's own visual scale. extractRenderState stores the scale and a time-based spin in a
 * private BubbleRenderState. submit casts back to that type to apply them, in place of the
 * inherited drawing.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.HomatsuBubbleProjectile;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public final class HomatsuBubbleRenderer extends ThrownItemRenderer<HomatsuBubbleProjectile> {
    public HomatsuBubbleRenderer(EntityRendererProvider.Context context) {
        // Item scale is 1.0 and full brightness is not forced, so the bubble takes the world
        // light.
        super(context, 1.0F, false);
    }

    @Override
    public ThrownItemRenderState createRenderState() {
        return new BubbleRenderState();
    }

    @Override
    public void extractRenderState(
        HomatsuBubbleProjectile entity,
        ThrownItemRenderState state,
        float partialTick
    ) {
        super.extractRenderState(entity, state, partialTick);
        BubbleRenderState bubbleState = (BubbleRenderState) state;
        bubbleState.scale = entity.getVisualScale();
        // Spin in degrees grows by 1.8 per tick and is smoothed by partialTick. At tickCount 100
        // and partialTick 0.5 it is 180.9, and the X tilt applied in submit is 0.35 of that, about
        // 63.3.
        bubbleState.spin = (entity.tickCount + partialTick) * 1.8F;
    }

    @Override
    public void submit(
        ThrownItemRenderState state,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        CameraRenderState cameraRenderState
    ) {
        // The cast holds because this renderer's createRenderState returns a BubbleRenderState.
        BubbleRenderState bubbleState = (BubbleRenderState) state;
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(bubbleState.spin));
        poseStack.mulPose(Axis.XP.rotationDegrees(bubbleState.spin * 0.35F));
        poseStack.scale(bubbleState.scale, bubbleState.scale, bubbleState.scale);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }

    private static final class BubbleRenderState extends ThrownItemRenderState {
        float scale;
        float spin;
    }
}
