/*
 * Adds a petrified flag and width/height values to each LivingEntityRenderState through the
 * ShinobiLivingRenderStateAccess interface. The setters only overwrite the fields, and the getters
 * return them unchanged.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.client.animation.ShinobiLivingRenderStateAccess;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores the Kajugan state directly on LivingEntityRenderState, so it is
 * available to both player and non-player render passes.
 */
@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateKajuganMixin implements ShinobiLivingRenderStateAccess {
    /**
     * False until shinobi$setKajuganPetrified is called on this state.
     */
    @Unique
    private boolean shinobi$kajuganPetrified;
    /**
     * Width and height start at 0.6 and 1.8 and keep those values until
     * shinobi$setKajuganDimensions overwrites both together.
     */
    @Unique
    private float shinobi$kajuganWidth = 0.6f;
    @Unique
    private float shinobi$kajuganHeight = 1.8f;

    @Override
    public void shinobi$setKajuganPetrified(boolean active) {
        this.shinobi$kajuganPetrified = active;
    }

    @Override
    public boolean shinobi$isKajuganPetrified() {
        return this.shinobi$kajuganPetrified;
    }

    @Override
    public void shinobi$setKajuganDimensions(float width, float height) {
        // Values are stored as given, with no range or sign check.
        this.shinobi$kajuganWidth = width;
        this.shinobi$kajuganHeight = height;
    }

    @Override
    public float shinobi$getKajuganWidth() {
        return this.shinobi$kajuganWidth;
    }

    @Override
    public float shinobi$getKajuganHeight() {
        return this.shinobi$kajuganHeight;
    }
}
