/*
 * Draws a wrap entity as one translucent, nearly black model part that is turned to the entity's
 * body yaw and stretched by its width and height scales. Each frame the renderer copies the three
 * values from the entity into a `WrapRenderState` in `extractRenderState`, and `submit` then reads
 * only that state. The model part is baked once into a static field and shared by every instance.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.KageKubishibariWrapEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class KageKubishibariWrapRenderer
        extends EntityRenderer<KageKubishibariWrapEntity, KageKubishibariWrapRenderer.WrapRenderState> {
    private static final Identifier TEXTURE = Identifier
            .fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/effect/kagemane_shadow.png");
    /**
     * Baked once when the class loads rather than through the renderer context, so every renderer
     * draws the same part.
     */
    private static final ModelPart MODEL = KageKubishibariWrapModelLayer.createLayerDefinition().bakeRoot()
            .getChild("wrap");

    public KageKubishibariWrapRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow is drawn under the wrap.
        this.shadowRadius = 0.0F;
    }

    @Override
    public WrapRenderState createRenderState() {
        return new WrapRenderState();
    }

    @Override
    public void extractRenderState(KageKubishibariWrapEntity entity, WrapRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Yaw and both scales are read on each extract without interpolation, so they change in
        // steps between ticks.
        state.bodyYaw = entity.getWrapBodyYaw();
        state.widthScale = entity.getWrapWidthScale();
        state.heightScale = entity.getWrapHeightScale();
    }

    @Override
    public void submit(WrapRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        poseStack.pushPose();
        // The yaw is negated before being applied as a rotation about +Y.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.bodyYaw));
        // The width scale goes to both X and Z and the height scale to Y, so the footprint stays
        // square. A width of 1.5 and height of 2 gives a part 1.5 times as wide and deep and twice
        // as tall.
        poseStack.scale(state.widthScale, state.heightScale, state.widthScale);
        // The tint's first component is alpha, so the wrap is about 78% opaque and close to black.
        collector.submitModelPart(MODEL, poseStack, RenderTypes.entityTranslucent(TEXTURE), state.lightCoords,
                OverlayTexture.NO_OVERLAY, null, ARGB.colorFromFloat(0.78F, 0.018F, 0.018F, 0.022F), null);
        poseStack.popPose();
    }

    @Override
    protected boolean affectedByCulling(KageKubishibariWrapEntity entity) {
        return false;
    }

    public static final class WrapRenderState extends EntityRenderState {
        float bodyYaw;
        float widthScale = 1.0F;
        float heightScale = 1.0F;
    }
}
