/*
 * Copies two extra values into each living render state through ShinobiLivingRenderStateAccess,
 * after vanilla extraction: whether HandSealInput reports the entity's UUID as Kajugan-petrified,
 * and the entity's bounding-box width and height.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.animation.ShinobiLivingRenderStateAccess;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Copies the Kajugan petrification and the entity's size into every living render state, so the
 * generic stone shell can cover non-player entities too.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererKajuganMixin {
	/**
	 * TAIL runs after the original extraction body, so these writes come last and are not
	 * overwritten by it.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V", at = @At("TAIL"))
	private void shinobi$copyKajuganState(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo ci) {
		// The cast throws ClassCastException if the state does not implement
		// ShinobiLivingRenderStateAccess.
		ShinobiLivingRenderStateAccess access = (ShinobiLivingRenderStateAccess) state;
		// Written on each extraction, true or false, so the state always reflects the current
		// lookup.
		access.shinobi$setKajuganPetrified(HandSealInput.isKajuganPetrified(entity.getUUID()));
		access.shinobi$setKajuganDimensions(entity.getBbWidth(), entity.getBbHeight());
	}
}
