/*
 * Renders ShurikenProjectile as its thrown item at 0.34 scale. The false argument is
 * ThrownItemRenderer's full-bright flag, so the item takes normal world lighting.
 */
package dev.valsalin.client.render;

import dev.valsalin.entity.projectile.ShurikenProjectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public final class SpinningShurikenRenderer extends ThrownItemRenderer<ShurikenProjectile> {
    private static final float SHURIKEN_WORLD_SCALE = 0.34F;

    public SpinningShurikenRenderer(EntityRendererProvider.Context context) {
        super(context, SHURIKEN_WORLD_SCALE, false);
    }
}
