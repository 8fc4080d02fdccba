/*
 * Makes an entity report itself as glowing, and so get the outline, whenever KanchiSensorClient
 * marks it.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.client.technique.KanchiSensorClient;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
public abstract class EntityKanchiGlowingMixin {

	@Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
	private void shinobi$kanchiLocalOutline(CallbackInfoReturnable<Boolean> cir) {
		Entity self = (Entity) (Object) this;
		// Unmarked entities fall through to the vanilla check, so their normal glowing state still
		// applies.
		if (KanchiSensorClient.isMarked(self)) {
			cir.setReturnValue(true);
		}
	}
}
