/*
 * Adds a bonus ninjutsu hit after LivingEntity.hurtServer has finished. The hit happens only when
 * the original damage landed, came from a ServerPlayer, and RaigyakuSuihei.consume accepts that
 * player.
 */
package dev.valsalin.mixin;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.technique.RaigyakuSuihei;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class RaigyakuAttackMixin {
    /**
     * The return value in cir is read, so the bonus hit is applied only when the original
     * damage returned true.
     */
    @Inject(method = "hurtServer", at = @At("TAIL"))
    private void steve$raigyaku(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;
        Entity attacker = source.getEntity();
        if (!(attacker instanceof net.minecraft.server.level.ServerPlayer player)) return;
        // Checked last, after the cheaper tests, so consume is only called for a successful hit by
        // a player; a false result ends the handler with no bonus.
        if (!RaigyakuSuihei.consume(player)) return;
        LivingEntity target = (LivingEntity) (Object) this;
        // Deals a fixed 8.0 damage, passing the original source and the player as attacker, then
        // plays the hit effect on the same target.
        ShinobiAttributeSystem.hurtAsNinjutsu(level, target, source, player, 8.0F);
        RaigyakuSuihei.hitEffect(level, target);
    }
}
