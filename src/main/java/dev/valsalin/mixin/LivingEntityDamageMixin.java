/*
 * Hooks server-side damage on living entities to cancel hits, let techniques absorb them, cap
 * vanilla weapon damage and rescale player melee. The HEAD hook first snapshots victim health,
 * then walks a fixed chain of cancel rules. If player-caused damage needs a new amount, it
 * re-enters hurtServer with that amount while a flag makes the nested call run as plain vanilla.
 * The health snapshots are consumed afterwards to award Damage Dealt to the owners of indirect
 * attackers and to refund health lost while Byakugo is released. A separate hook replaces the
 * hitbox of players with an active Koushu shield.
 */
package dev.valsalin.mixin;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.entity.genin.GeninEntity;
import dev.valsalin.entity.genin.GeninTeamSystem;
import dev.valsalin.entity.puppet.ChikamatsuPuppetEntity;
import dev.valsalin.mission.DRankMissionSystem;
import dev.valsalin.technique.BakutonBogyujutsu;
import dev.valsalin.technique.ByakugoNoIn;
import dev.valsalin.technique.ChakuraKyokaKairiki;
import dev.valsalin.technique.Chidori;
import dev.valsalin.technique.DotonKajuganNoJutsu;
import dev.valsalin.technique.DotonKenganNoJutsu;
import dev.valsalin.technique.HomatsuKoushuNoJutsu;
import dev.valsalin.technique.Jigokuzuki;
import dev.valsalin.technique.JinjuKongoHengeSotoro;
import dev.valsalin.technique.KagemaneNoJutsu;
import dev.valsalin.technique.KugutsuNoJutsu;
import dev.valsalin.technique.KuroariHokakuNoJutsu;
import dev.valsalin.technique.RaigyakuSuihei;
import dev.valsalin.technique.RaitonChakuraModo;
import dev.valsalin.technique.RasenganChidoriClash;
import dev.valsalin.technique.SuikaNoJutsu;
import dev.valsalin.technique.SuitonGosuiwanNoJutsu;
import dev.valsalin.technique.SuitonTateEboshi;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDamageMixin {
    /**
     * True only around the nested hurtServer call. While it is set, both hooks let the call run
     * untouched, so the adjusted amount is not rebalanced twice and the outer snapshots are not
     * overwritten.
     */
    @Unique private boolean valsaLin$rebalancingVanillaDamage;
    /**
     * Health never drops below zero, so -1 marks "no snapshot". Both snapshots are read and
     * cleared by their consumers.
     */
    @Unique private float valsaLin$byakugoHealthBefore = -1.0f;
    @Unique private float valsaLin$ownedDamageHealthBefore = -1.0f;

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void valsaLin$rebalanceVanillaWeapons(ServerLevel level, DamageSource source,
            float incomingDamage, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity victim = (LivingEntity) (Object) this;
        // Snapshots are taken on every outer call, including ones that skip the rest below for
        // zero damage, so the RETURN hook can still settle them.
        if (!valsaLin$rebalancingVanillaDamage) {
            valsaLin$byakugoHealthBefore = victim instanceof ServerPlayer defender
                    && ByakugoNoIn.isReleased(defender) ? defender.getHealth() : -1.0f;
            valsaLin$ownedDamageHealthBefore =
                    valsaLin$resolveOwnedDamagePlayer(level, source) != null
                            ? victim.getHealth() : -1.0f;
        }
        if (valsaLin$rebalancingVanillaDamage || incomingDamage <= 0.0f) return;

        Entity causingEntity = source.getEntity();
        // The first matching rule wins and returns false, meaning the hit is ignored. Each
        // try-method below is reached only if every earlier rule let the hit through, so
        // reordering changes which technique handles a hit.
        if (causingEntity instanceof ServerPlayer missionPlayer
                && DRankMissionSystem.blocksFriendlyMissionNpcDamage(missionPlayer, victim)) {
            cir.setReturnValue(false);
            return;
        }
        if (RasenganChidoriClash.isParticipant(victim) || RasenganChidoriClash.isParticipant(causingEntity)) {
            cir.setReturnValue(false);
            return;
        }
        if (KuroariHokakuNoJutsu.blocksCasterDamage(victim, source)) {
            cir.setReturnValue(false);
            return;
        }
        // Jinju Kongo: the protected entity ignores the hit.
        if (JinjuKongoHengeSotoro.protectsEntity(victim)) {
            cir.setReturnValue(false);
            return;
        }
        // A Suika defender never takes the hit. Ninjutsu hits go to Tate Eboshi when it is active
        // and to Suika otherwise, and non-ninjutsu hits are simply dropped.
        if (victim instanceof ServerPlayer defender && SuikaNoJutsu.isActive(defender)) {
            if (ShinobiAttributeSystem.isNinjutsuDamageContext()) {
                if (SuitonTateEboshi.isActive(defender)) {
                    SuitonTateEboshi.handleTechniqueHit(defender, incomingDamage);
                } else {
                    SuikaNoJutsu.handleTechniqueHit(defender, incomingDamage);
                }
            }
            cir.setReturnValue(false);
            return;
        }
        if (victim instanceof ServerPlayer absorbingPlayer
                && HomatsuKoushuNoJutsu.tryAbsorbDamage(absorbingPlayer, source, incomingDamage)) {
            cir.setReturnValue(false);
            return;
        }
        // The exploding barrel may intercept the hit.
        if (victim instanceof ServerPlayer interceptingPlayer
                && BakutonBogyujutsu.tryIntercept(interceptingPlayer, source, incomingDamage)) {
            cir.setReturnValue(false);
            return;
        }
        // The owner's puppet may take the hit instead of the owner.
        if (victim instanceof ServerPlayer kugutsuOwner
                && KugutsuNoJutsu.tryInterceptOwnerDamage(kugutsuOwner, source, incomingDamage)) {
            cir.setReturnValue(false);
            return;
        }
        // Paralyzed entities are fully disabled - all their outgoing damage is nullified.
        if (Chidori.isEntityImmobilized(causingEntity) || Jigokuzuki.isEntityImmobilized(causingEntity)) {
            cir.setReturnValue(false);
            return;
        }
        // A controlled mob cannot attack, except for mirrored shadow-link attacks,
        // which flow through to the rebalancing below.
        if (causingEntity instanceof LivingEntity controlledAttacker
                && (KagemaneNoJutsu.isControlled(controlledAttacker)
                        && !KagemaneNoJutsu.isMirroredAttackContext())) {
            cir.setReturnValue(false);
            return;
        }
        // Technique damage already carries its final value - never rebalance it.
        if (ShinobiAttributeSystem.isNinjutsuDamageContext()) return;
        // Only player-caused damage is rebalanced; mobs and environmental sources keep their
        // vanilla amounts.
        if (!(causingEntity instanceof Player player)) return;

        Entity directEntity = source.getDirectEntity();
        float adjustedDamage = incomingDamage;
        float ninjutsuBonusDamage = 0.0f;
        // There are three paths. The first covers indirect hits, where the direct entity is not
        // the player, such as arrows. The second is melee by a ServerPlayer, and the third is
        // melee by any other Player.
        if (directEntity != player) {
            ItemStack weapon = source.getWeaponItem();
            if (directEntity instanceof AbstractArrow
                    || valsaLin$isVanillaItem(weapon)) {
                // The cap only lowers damage. A vanilla arrow hit of 6 becomes 1, while a 0.5 hit
                // stays 0.5.
                adjustedDamage = Math.min(incomingDamage, 1.0f);
            }
        } else if (player instanceof ServerPlayer serverPlayer) {
            // A technique that takes over the hit replaces all melee math below, including the
            // vanilla cap and attribute scaling. Any non-negative value counts.
            float techniqueOnlyDamage = valsaLin$consumeNinjutsuMeleeHit(level, serverPlayer, victim);
            if (techniqueOnlyDamage >= 0.0f) {
                adjustedDamage = techniqueOnlyDamage;
            } else {
                ItemStack weapon = source.getWeaponItem();
                // When the source carries no weapon, the main-hand item decides whether the
                // vanilla cap applies.
                if (weapon == null || weapon.isEmpty()) weapon = player.getMainHandItem();
                if (valsaLin$isVanillaItem(weapon)) {
                    adjustedDamage = Math.min(incomingDamage, 3.0f);
                }
                // The Raiton bonus is half the possibly capped base, scaled as ninjutsu. It is
                // skipped when the player's state matches vanilla critical-hit conditions.
                if (RaitonChakuraModo.isActive(serverPlayer)
                        && !valsaLin$isAlreadyVanillaCrit(player)) {
                    ninjutsuBonusDamage += ShinobiAttributeSystem.scaleNinjutsuDamage(
                            serverPlayer, adjustedDamage * 0.5f);
                    valsaLin$spawnCritParticles(level, victim);
                }
                // Taijutsu scaling touches only the base, and the ninjutsu bonus is added
                // afterwards. For example, a base of 3 with Raiton becomes scaleTaijutsu(3) +
                // scaleNinjutsu(1.5), plus a flat 2 under Jinju Kongo.
                adjustedDamage = ShinobiAttributeSystem.scaleTaijutsuDamage(serverPlayer, adjustedDamage);
                adjustedDamage += ninjutsuBonusDamage;
                if (JinjuKongoHengeSotoro.isActive(serverPlayer)) {
                    adjustedDamage += 2.0f;
                }
                // Kairiki applies only bare-handed and receives the full total so far, which it
                // may replace.
                if (ChakuraKyokaKairiki.isActive(serverPlayer) && serverPlayer.getMainHandItem().isEmpty()) {
                    adjustedDamage = ChakuraKyokaKairiki.consumeEntityHit(
                            serverPlayer, victim, adjustedDamage);
                }
            }
        } else {
            ItemStack weapon = source.getWeaponItem();
            if (weapon == null || weapon.isEmpty()) weapon = player.getMainHandItem();
            if (valsaLin$isVanillaItem(weapon)) {
                adjustedDamage = Math.min(incomingDamage, 3.0f);
            }
        }

        // An unchanged amount, within float tolerance, lets vanilla continue with the original
        // call instead of re-entering.
        if (Math.abs(adjustedDamage - incomingDamage) < 1.0E-4f) {
            return;
        }

        // The finally block clears the flag even if the nested call throws. Otherwise every later
        // hit on this entity would bypass both hooks.
        valsaLin$rebalancingVanillaDamage = true;
        boolean result;
        try {
            result = ((LivingEntity) (Object) this).hurtServer(level, source, adjustedDamage);
        } finally {
            valsaLin$rebalancingVanillaDamage = false;
        }
        // The nested call's RETURN hook returned early because of the flag, so the outer call
        // settles the Byakugo refund here.
        valsaLin$applyByakugoHealing();
        cir.setReturnValue(result);
    }

    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void valsaLin$healByakugoAfterDamage(ServerLevel level, DamageSource source,
            float incomingDamage, CallbackInfoReturnable<Boolean> cir) {
        // A nested rebalancing call leaves settlement to the outer call.
        if (valsaLin$rebalancingVanillaDamage) return;
        valsaLin$awardOwnedDamageProgress(level, source);
        valsaLin$applyByakugoHealing();
    }

    /**
     * Awards Minecraft's vanilla Damage Dealt statistic to the player owning the clone, puppet,
     * genin, wolf or projectile that dealt the damage.
     */
    @Unique
    private void valsaLin$awardOwnedDamageProgress(ServerLevel level, DamageSource source) {
        float before = valsaLin$ownedDamageHealthBefore;
        valsaLin$ownedDamageHealthBefore = -1.0f;
        if (before < 0.0f) return;
        ServerPlayer owner = valsaLin$resolveOwnedDamagePlayer(level, source);
        if (owner == null) return;
        LivingEntity victim = (LivingEntity) (Object) this;
        // Damage a player deals to themselves through their own clone, puppet or projectile is not
        // credited.
        if (victim == owner) return;

        // The stat counts tenths of a health point, with a minimum of 1. For example, 2.5 health
        // lost awards 25, and 0.04 lost rounds to 0 but still awards 1.
        float actualHealthDamage = Math.max(0.0f, before - victim.getHealth());
        if (actualHealthDamage <= 0.0f) return;
        int statAmount = Math.max(1, Math.round(actualHealthDamage * 10.0f));
        owner.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT), statAmount);
    }

    @Unique
    private static ServerPlayer valsaLin$resolveOwnedDamagePlayer(ServerLevel level, DamageSource source) {
        if (level == null || source == null) return null;
        Entity causing = source.getEntity();
        // Damage whose causing entity is itself a player is excluded; only owners of indirect
        // attackers are credited.
        if (causing instanceof ServerPlayer) return null;
        ServerPlayer owner = valsaLin$resolveOwner(level, causing, 0);
        if (owner != null) return owner;
        Entity direct = source.getDirectEntity();
        // If the causing entity resolves to no player, the direct entity is tried when it differs,
        // such as a projectile whose causer has no owner.
        if (direct != causing) return valsaLin$resolveOwner(level, direct, 0);
        return null;
    }

    @Unique
    private static ServerPlayer valsaLin$resolveOwner(ServerLevel level, Entity entity, int depth) {
        // Projectile owner chains are followed at most five levels, for depths 0 through 4, which
        // also bounds projectiles that own each other.
        if (entity == null || depth > 4) return null;
        if (entity instanceof ServerPlayer player) return player;
        if (entity instanceof KageBunshinEntity clone) {
            return clone.getCreator() instanceof ServerPlayer creatorPlayer ? creatorPlayer : null;
        }
        if (entity instanceof ChikamatsuPuppetEntity puppet) {
            int controllerId = puppet.getControllerId();
            // A controller id of 0 or below means no controller. A live player controller takes
            // precedence over the puppet's owner; if neither is a player, the remaining checks
            // run.
            Entity controller = controllerId > 0 ? level.getEntity(controllerId) : null;
            if (controller instanceof ServerPlayer controllerPlayer) return controllerPlayer;
            if (puppet.getOwner() instanceof ServerPlayer puppetOwner) return puppetOwner;
        }
        // A genin with no owner falls through to the later checks rather than returning.
        if (entity instanceof GeninEntity genin) {
            ServerPlayer owner = GeninTeamSystem.getOwner(genin, level);
            if (owner != null) return owner;
        }
        if (entity instanceof Wolf wolf && wolf.getOwner() instanceof ServerPlayer wolfOwner) {
            return wolfOwner;
        }
        if (entity instanceof Projectile projectile) {
            return valsaLin$resolveOwner(level, projectile.getOwner(), depth + 1);
        }
        return null;
    }

    @Unique
    private void valsaLin$applyByakugoHealing() {
        float before = valsaLin$byakugoHealthBefore;
        valsaLin$byakugoHealthBefore = -1.0f;
        // The refund is the health lost during this call. For example, 20 before and 14 after
        // heals 6.
        if (before < 0.0f) return;
        LivingEntity victim = (LivingEntity) (Object) this;
        // Release is checked again, so if Byakugo stopped being released during the hit, nothing
        // is healed.
        if (victim instanceof ServerPlayer defender && ByakugoNoIn.isReleased(defender)) {
            float lost = before - defender.getHealth();
            if (lost > 0.0f) ByakugoNoIn.healDamage(defender, lost);
        }
    }

    @Inject(method = "getHitbox", at = @At("RETURN"), cancellable = true)
    private void valsaLin$expandKoushuAttackHitbox(CallbackInfoReturnable<AABB> cir) {
        // While Koushu is active, the shield's attack box fully replaces the vanilla hitbox.
        if ((LivingEntity) (Object) this instanceof ServerPlayer defender
                && HomatsuKoushuNoJutsu.isActive(defender)) {
            cir.setReturnValue(HomatsuKoushuNoJutsu.getShieldAttackHitbox(defender));
        }
    }

    /**
     * Returns the damage of a technique that takes over this melee hit, or a negative value
     * when ordinary melee rules should continue.
     */
    @Unique
    private static float valsaLin$consumeNinjutsuMeleeHit(ServerLevel level,
            ServerPlayer player, LivingEntity target) {
        // The first technique that returns positive damage wins. A zero result from one falls
        // through to the next, and -1 means none took over.
        if (DotonKajuganNoJutsu.isArmed(player)) {
            float damage = DotonKajuganNoJutsu.consumeMeleeHit(player, target);
            if (damage > 0.0f) return damage;
        }
        // consume runs only when the technique is armed, and its hit uses a fixed base of 8 scaled
        // as ninjutsu.
        if (RaigyakuSuihei.isArmed(player) && RaigyakuSuihei.consume(player)) {
            RaigyakuSuihei.hitEffect(level, target);
            return ShinobiAttributeSystem.scaleNinjutsuDamage(player, 8.0f);
        }
        if (SuitonGosuiwanNoJutsu.isActive(player)) {
            float damage = SuitonGosuiwanNoJutsu.consumeMeleeHit(player, target);
            if (damage > 0.0f) return damage;
        }
        if (DotonKenganNoJutsu.isActive(player)) {
            float damage = DotonKenganNoJutsu.consumeMeleeHit(player, target);
            if (damage > 0.0f) return damage;
        }
        return -1.0f;
    }

    @Unique
    private static boolean valsaLin$isVanillaItem(ItemStack stack) {
        // An item counts as vanilla when its registry namespace is "minecraft". Items from any
        // other namespace are never capped.
        return stack != null
                && !stack.isEmpty()
                && "minecraft".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace());
    }

    @Unique
    private static boolean valsaLin$isAlreadyVanillaCrit(Player player) {
        // These are the conditions vanilla checks before treating a melee hit as critical,
        // including the rule that sprinting disables it.
        return player.fallDistance > 0.0f
                && !player.onGround()
                && !player.onClimbable()
                && !player.isInWater()
                && !player.hasEffect(MobEffects.BLINDNESS)
                && !player.isPassenger()
                && !player.isSprinting();
    }

    @Unique
    private static void valsaLin$spawnCritParticles(ServerLevel level, LivingEntity target) {
        // Sends 8 crit particles at mid-body height, spread over 35% of the width horizontally and
        // 25% of the height vertically, with a speed of 0.05.
        level.sendParticles(ParticleTypes.CRIT,
                target.getX(), target.getY(0.5), target.getZ(),
                8, target.getBbWidth() * 0.35, target.getBbHeight() * 0.25,
                target.getBbWidth() * 0.35, 0.05);
    }
}
