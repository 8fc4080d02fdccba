/*
 * Renders the Suiton water dragon projectile with GeckoLib at five times size, with no shadow. A
 * layer on top redraws the model with the vanilla still-water texture. adjustRenderPose tilts the
 * model by the entity pitch that GeckoLib stores in the render state, then stretches it on X.
 * getRenderType and getRenderColor draw the base model translucent, tinted white at 0.6 alpha.
 */
package dev.valsalin.client.render;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.TextureLayerGeoLayer;
import com.mojang.math.Axis;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.SuitonWaterDragonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class SuitonWaterDragonRenderer<R extends EntityRenderState & GeoRenderState> extends GeoEntityRenderer<SuitonWaterDragonEntity, R> {
    private static final float MODEL_ALPHA = 0.6F;
    private static final float BASE_SCALE = 5.0F;
    /**
     * Stretches only the X axis, on top of BASE_SCALE; Y and Z are not scaled by it.
     */
    private static final float WIDTH_SCALE = 1.3F;
    private static final Identifier VANILLA_WATER_OVERLAY = Identifier.fromNamespaceAndPath("minecraft", "textures/block/water_still.png");

    public SuitonWaterDragonRenderer(EntityRendererProvider.Context context) {
        super(context, ModEntityTypes.SUITON_WATER_DRAGON);
        this.shadowRadius = 0.0F;
        this.withScale(BASE_SCALE);
        // The overlay layer draws the geometry again with the water texture in a translucent
        // render type.
        this.withRenderLayer(new TextureLayerGeoLayer<>(this, VANILLA_WATER_OVERLAY, RenderTypes::entityTranslucent));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        // If no pitch data is present, the value falls back to 0 and the model stays level.
        float pitch = renderPassInfo.renderState().getOrDefaultGeckolibData(DataTickets.ENTITY_PITCH, 0.0F);
        // Rotates about X by minus the stored pitch; the width scale is applied after this
        // rotation.
        renderPassInfo.poseStack().mulPose(Axis.XP.rotationDegrees(-pitch));
        renderPassInfo.poseStack().scale(WIDTH_SCALE, 1.0F, 1.0F);
    }

    @Override
    public RenderType getRenderType(R renderState, Identifier texture) {
        return RenderTypes.entityTranslucent(texture);
    }

    @Override
    public int getRenderColor(SuitonWaterDragonEntity animatable, Void relatedObject, float partialTick) {
        // Full white leaves the texture colours unchanged, and the alpha shows only because
        // getRenderType is translucent.
        return ARGB.colorFromFloat(MODEL_ALPHA, 1.0F, 1.0F, 1.0F);
    }

}
