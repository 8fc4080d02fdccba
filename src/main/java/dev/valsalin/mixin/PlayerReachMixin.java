package dev.valsalin.mixin;

import dev.valsalin.item.ModItems;
import dev.valsalin.technique.JinjuKongoHengeSotoro;
import dev.valsalin.technique.ShikyakuNoJutsu;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerReachMixin {
    // Key responsibility: increase entity interaction reach for weapons and certain techniques.
    // The body adds bonus distance for katanas, the giant folding fan and active effects such as Shikyaku.
    @Inject(method = "entityInteractionRange", at = @At("RETURN"), cancellable = true)
    private void valsaLin$katanaReach(CallbackInfoReturnable<Double> cir) {
        Player player = (Player) (Object) this;
        double bonus = 0.0;

        // Bonuses stack: a katana or fan adds 1 and Shikyaku adds 0.5, so a base of 3.0 becomes
        // 4.5.
        if (ModItems.isKatana(player.getMainHandItem().getItem()) || player.getMainHandItem().getItem() == ModItems.GIANT_FOLDING_FAN) {
            bonus += 1.0;
        }
        if (ShikyakuNoJutsu.hasReachBonus(player)) {
            bonus += 0.5;
        }
        // Jinju Kongo replaces the reach with a fixed value, ignoring all other bonuses.
        if (JinjuKongoHengeSotoro.hasAttackReachBonus(player)) {
            cir.setReturnValue(9.5);
            return;
        }

        // With no bonus, the vanilla value is returned untouched.
        if (bonus == 0.0) {
            return;
        }

        cir.setReturnValue(cir.getReturnValue() + bonus);
    }
}
