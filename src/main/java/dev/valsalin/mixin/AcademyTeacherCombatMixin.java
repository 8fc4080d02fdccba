/*
 * Runs the academy teacher combat logic for each villager on every tick, after the vanilla
 * villager tick has finished.
 */
package dev.valsalin.mixin;

import dev.valsalin.villager.AcademyTeacherCombatSystem;

import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Villager.class)
public abstract class AcademyTeacherCombatMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void valsaLin$academyTeacherCombatTick(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a Villager subtype at
        // compile time.
        AcademyTeacherCombatSystem.tick((Villager) (Object) this);
    }
}
