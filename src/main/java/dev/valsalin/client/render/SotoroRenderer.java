/*
 * Renders SotoroEntity with GeckoLib, bound to the SOTORO entity type. The model is drawn 4.3
 * times its authored size with a shadow radius of 1.55.
 */
package dev.valsalin.client.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.companion.SotoroEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class SotoroRenderer<R extends EntityRenderState & GeoRenderState> extends GeoEntityRenderer<SotoroEntity, R> {
    private static final float MODEL_SCALE = 4.3F;

    public SotoroRenderer(EntityRendererProvider.Context context) {
        super(context, ModEntityTypes.SOTORO);
        this.shadowRadius = 1.55F;
        this.withScale(MODEL_SCALE);
    }
}
