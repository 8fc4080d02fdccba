/*
 * Replaces the thrown-item renderer's drawing for the shadow projectile with one faint, dark model
 * part at the entity's origin. It keeps the parent's state type and extraction.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.entity.projectile.KagemaneShadowEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * Renders Kagemane's base silhouette as a translucent shadow model.
 * The throwable item itself is not drawn.
 */
public final class KagemaneShadowRenderer extends ThrownItemRenderer<KagemaneShadowEntity> {
    private static final Identifier TEXTURE = Identifier
            .fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/effect/kagemane_shadow.png");
    /**
     * The part is baked once from the layer definition and shared by every renderer instance.
     */
    private static final ModelPart SHADOW_MODEL = KagemaneShadowModelLayer.createLayerDefinition().bakeRoot()
            .getChild("shadow");

    public KagemaneShadowRenderer(EntityRendererProvider.Context context) {
        // The scale and flag are passed to the parent renderer. The overridden `submit` draws no
        // item.
        super(context, 1.0F, false);
    }

    @Override
    public void submit(ThrownItemRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        // Nothing is applied between push and pop, so the part is drawn unrotated at the entity's
        // origin, whatever direction it travels.
        poseStack.pushPose();
        // An alpha of 0.20 keeps the silhouette faint, and the RGB values make it nearly black.
        collector.submitModelPart(SHADOW_MODEL, poseStack, RenderTypes.entityTranslucent(TEXTURE), state.lightCoords,
                OverlayTexture.NO_OVERLAY, null, ARGB.colorFromFloat(0.20F, 0.055F, 0.055F, 0.060F), null);
        poseStack.popPose();
    }
}
