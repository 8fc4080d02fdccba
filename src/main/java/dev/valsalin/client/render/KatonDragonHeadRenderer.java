/*
 * GeckoLib renderer for the dragon-head projectile. It draws the model at 2.2× scale with no
 * shadow and adds a pitch from the render state's ENTITY_PITCH data on top of the base pose. The
 * model uses a cutout render type, and the render colour is opaque white, so the texture is shown
 * untinted.
 */
package dev.valsalin.client.render;

import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.math.Axis;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.KatonDragonHeadProjectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class KatonDragonHeadRenderer<R extends EntityRenderState & GeoRenderState>
    extends GeoEntityRenderer<KatonDragonHeadProjectile, R> {
    /**
     * Alpha fed into getRenderColor; at 1.0 with white RGB the model keeps its texture colours.
     */
    private static final float MODEL_ALPHA = 1.00F;

    public KatonDragonHeadRenderer(final EntityRendererProvider.Context context) {
        super(context, ModEntityTypes.KATON_DRAGON_HEAD);
        this.shadowRadius = 0.0F;
        this.withScale(2.20F);
    }

    @Override
    public void adjustRenderPose(final RenderPassInfo<R> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        // Pitch defaults to 0 when the state carries no ENTITY_PITCH value. It is applied after
        // the base pose and negated about the X axis.
        float pitch = renderPassInfo.renderState().getOrDefaultGeckolibData(DataTickets.ENTITY_PITCH, 0.0F);
        renderPassInfo.poseStack().mulPose(Axis.XP.rotationDegrees(-pitch));
    }

    @Override
    public RenderType getRenderType(final R renderState, final Identifier texture) {
        // Cutout draws each texel either fully or not at all.
        return RenderTypes.entityCutout(texture);
    }

    @Override
    public int getRenderColor(final KatonDragonHeadProjectile animatable, final Void relatedObject, final float partialTick) {
        return ARGB.colorFromFloat(MODEL_ALPHA, 1.0F, 1.0F, 1.0F);
    }
}
