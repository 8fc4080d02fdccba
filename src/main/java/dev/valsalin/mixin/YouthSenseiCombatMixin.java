/*
 * Runs YouthSenseiCombatSystem.tick for each villager once per Villager.tick.
 */
package dev.valsalin.mixin;

import dev.valsalin.villager.YouthSenseiCombatSystem;

import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Villager.class)
public abstract class YouthSenseiCombatMixin {

    /**
     * Injected at TAIL, so the system sees the villager after the vanilla update for that tick has
     * run.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void valsaLin$youthSenseiCombatTick(CallbackInfo ci) {
        YouthSenseiCombatSystem.tick((Villager) (Object) this);
    }
}
