/*
 * Renders the Tate Eboshi entity with GeckoLib at 4.5 times size, with no shadow. A layer redraws
 * the model with the vanilla still-water texture. getRenderType draws the base model translucent
 * with whatever texture it uses, and getRenderColor tints it light blue at 0.78 alpha.
 */
package dev.valsalin.client.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.layer.builtin.TextureLayerGeoLayer;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.TateEboshiEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class TateEboshiRenderer<R extends EntityRenderState & GeoRenderState> extends GeoEntityRenderer<TateEboshiEntity, R> {
    private static final Identifier VANILLA_WATER = Identifier.fromNamespaceAndPath("minecraft", "textures/block/water_still.png");
    private static final float MODEL_SCALE = 4.5F;

    public TateEboshiRenderer(EntityRendererProvider.Context context) {
        super(context, ModEntityTypes.TATE_EBOSHI);
        this.shadowRadius = 0.0F;
        this.withScale(MODEL_SCALE);
        this.withRenderLayer(new TextureLayerGeoLayer<>(this, VANILLA_WATER, RenderTypes::entityTranslucent));
    }

    @Override
    public RenderType getRenderType(R renderState, Identifier texture) {
        return RenderTypes.entityTranslucent(texture);
    }

    @Override
    public int getRenderColor(TateEboshiEntity animatable, Void relatedObject, float partialTick) {
        // Alpha 0.78 with red 0.72, green 0.9 and blue 1.0; the alpha only shows because
        // getRenderType returns a translucent type.
        return ARGB.colorFromFloat(0.78F, 0.72F, 0.9F, 1.0F);
    }
}
