/*
 * Keeps Uzumaki chain hooks from being retired by the fishing hook's stop check, so they persist
 * without a rod. Ordinary fishing hooks are left to vanilla.
 */
package dev.valsalin.mixin;

import dev.valsalin.entity.projectile.UzumakiChainHookEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingHook.class)
public abstract class FishingHookKinbakuMixin {
    @Inject(method = "shouldStopFishing", at = @At("HEAD"), cancellable = true)
    private void shinobi$keepKinbakuHookWithoutRod(Player player, CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value at HEAD skips the vanilla stop check's body entirely for this
        // subclass only. Every other hook falls through unchanged.
        if ((Object) this instanceof UzumakiChainHookEntity) {
            cir.setReturnValue(false);
        }
    }
}
