/** Stand-in for GeckoLib's RenderPassInfo: the render state and pose stack of one render pass. */
package com.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, PoseStack poseStack) {
}
