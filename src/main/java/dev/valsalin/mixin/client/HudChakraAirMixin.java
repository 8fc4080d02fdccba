/*
 * Hooks the return of the HUD air-bubble line calculation with an empty handler, so the vanilla
 * value is returned unchanged.
 */
package dev.valsalin.mixin.client;

import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Hud.class)
public final class HudChakraAirMixin {

	@Inject(method = "getAirBubbleYLine", at = @At("RETURN"), cancellable = true)
	private void shinobi$keepAirBubblesAtVanillaHeightForCompactChakra(
		int vehicleHearts,
		int yLineAir,
		CallbackInfoReturnable<Integer> cir
	) {
	}
}
