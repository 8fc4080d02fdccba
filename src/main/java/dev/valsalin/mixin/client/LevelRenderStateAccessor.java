/*
 * Mixin accessor that exposes the cameraRenderState field of LevelRenderState through a prefixed
 * getter.
 */
package dev.valsalin.mixin.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderState.class)
public interface LevelRenderStateAccessor {
    /**
     * Returns the field's current reference as stored.
     */
    @Accessor("cameraRenderState")
    CameraRenderState shinobi$getCameraRenderState();
}
