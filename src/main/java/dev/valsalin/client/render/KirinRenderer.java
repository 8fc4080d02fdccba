/*
 * Draws the sky projectile entity with GeckoLib at 8.4 times model size and casts no shadow. Each
 * frame uses a translucent emissive render type, so the texture is drawn lit regardless of world
 * light. A fixed pale tint is applied with alpha 0.96.
 */
package dev.valsalin.client.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KirinSkyEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class KirinRenderer<R extends EntityRenderState & GeoRenderState> extends GeoEntityRenderer<KirinSkyEntity, R> {
    public KirinRenderer(EntityRendererProvider.Context context) {
        super(context, ModEntityTypes.KIRIN_SKY);
        this.shadowRadius = 0.0F;
        this.withScale(8.4F);
    }

    @Override
    public RenderType getRenderType(R renderState, Identifier texture) {
        return RenderTypes.entityTranslucentEmissive(texture, true);
    }

    @Override
    public int getRenderColor(KirinSkyEntity animatable, Void relatedObject, float partialTick) {
        // Arguments are alpha, red, green, blue: nearly opaque, with red slightly reduced and
        // green and blue near full.
        return ARGB.colorFromFloat(0.96F, 0.9F, 0.995F, 1.0F);
    }
}
