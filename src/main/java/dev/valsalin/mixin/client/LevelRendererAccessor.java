/*
 * Mixin accessor that exposes the levelRenderState field held by LevelRenderer.
 */
package dev.valsalin.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {
    /**
     * Combined with LevelRenderStateAccessor, it reaches the camera render state.
     */
    @Accessor("levelRenderState")
    LevelRenderState shinobi$getLevelRenderState();
}
