/*
 * Defines a hostile bandit mob that fights with melee strikes and thrown shuriken. Target goals
 * choose the nearest player, nukenin, genin or villager, in that priority. BanditCombatGoal steers
 * the mob by distance and calls attackTarget, which picks between a throw and a melee hit. A
 * cooldown field set by attackTarget and counted down in tick limits the bandit to one attack per
 * 20 ticks, whichever kind it uses.
 */
package dev.valsalin.entity.mission;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.genin.GeninEntity;
import dev.valsalin.entity.nukenin.NukeninEntity;
import dev.valsalin.entity.projectile.ShurikenProjectile;
import dev.valsalin.item.ModItems;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class BanditEntity extends PathfinderMob {
   private static final double AGGRO_RANGE = 20.0;
   private static final double RANGED_THRESHOLD = 10.0;
   private static final int ATTACK_INTERVAL = 20;
   /**
    * Ticks left before the next attack, where zero means ready. It is reset only when an attack
    * actually happens.
    */
   private int missionAttackCooldown;

   public BanditEntity(EntityType<? extends BanditEntity> type, Level level) {
      super(type, level);
      // Bandits never despawn by distance. Their kunai has a drop chance of zero, so killing one
      // yields no kunai.
      this.setPersistenceRequired();
      this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.KUNAI));
      this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
   }

   public static AttributeSupplier.Builder createBanditAttributes() {
      return PathfinderMob.createMobAttributes()
         .add(Attributes.MAX_HEALTH, 20.0)
         .add(Attributes.MOVEMENT_SPEED, 0.25)
         .add(Attributes.FOLLOW_RANGE, 20.0)
         .add(Attributes.ATTACK_DAMAGE, 2.0);
   }

   protected void registerGoals() {
      this.goalSelector.addGoal(0, new FloatGoal(this));
      this.goalSelector.addGoal(2, new BanditEntity.BanditCombatGoal(this));
      this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
      this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
      this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
      // Lower priority numbers win, so a player is preferred over the other target types. The true
      // flag requires line of sight to the target.
      this.targetSelector.addGoal(1, new NearestAttackableTargetGoal(this, Player.class, true));
      this.targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, NukeninEntity.class, true));
      this.targetSelector.addGoal(3, new NearestAttackableTargetGoal(this, GeninEntity.class, true));
      this.targetSelector.addGoal(4, new NearestAttackableTargetGoal(this, Villager.class, true));
   }

   @Override
   public void tick() {
      super.tick();
      // Because the countdown runs here, the cooldown drains even while the combat goal is idle.
      if (this.missionAttackCooldown > 0) {
         this.missionAttackCooldown--;
      }
   }

   private void attackTarget(LivingEntity target) {
      // On cooldown, or with a dead or missing target, the call does nothing and leaves the
      // cooldown untouched.
      if (this.missionAttackCooldown > 0 || target == null || !target.isAlive()) {
         return;
      }

      double distance = this.distanceTo(target);
      if (distance > AGGRO_RANGE + 2.0) {
         return;
      }

      // Shuriken at range, melee strike only when in reach
      if (distance >= RANGED_THRESHOLD) {
         this.throwShuriken(target);
      } else if (distance <= 2.6 && this.level() instanceof ServerLevel serverLevel) {
         // A melee hit deals a flat 2 damage as a mob attack.
         target.hurtServer(serverLevel, this.damageSources().mobAttack(this), 2.0F);
         this.swing(InteractionHand.MAIN_HAND);
      } else {
         return;
      }

      // After any throw or hit, no attack happens until tick() has counted down 20 more times.
      this.missionAttackCooldown = ATTACK_INTERVAL;
   }

   private void throwShuriken(LivingEntity target) {
      if (this.level() instanceof ServerLevel serverLevel) {
         ItemStack stack = new ItemStack(ModItems.SHURIKEN);
         ShurikenProjectile projectile = new ShurikenProjectile(ModEntityTypes.SHURIKEN_PROJECTILE, this, serverLevel, stack);
         projectile.setPos(this.getX(), this.getEyeY() - 0.15, this.getZ());
         Vec3 targetPos = target.getEyePosition();
         double dx = targetPos.x - projectile.getX();
         double dz = targetPos.z - projectile.getZ();
         double horizontal = Math.sqrt(dx * dx + dz * dz);
         // The aim is raised by 3 percent of the horizontal distance to offset the projectile's
         // drop. For example, a target 15 blocks away gets 0.45 blocks of extra height.
         double dy = targetPos.y - projectile.getY() + horizontal * 0.03;
         // shoot takes the direction from dx, dy and dz, with a speed of 1.75 and a spread of 1.5.
         projectile.shoot(dx, dy, dz, 1.75F, 1.5F);
         serverLevel.addFreshEntity(projectile);
         serverLevel.playSound(null, this.blockPosition(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 0.8F, 1.15F);
         this.swing(InteractionHand.MAIN_HAND);
      }
   }

   private static final class BanditCombatGoal extends Goal {
      private final BanditEntity bandit;

      private BanditCombatGoal(BanditEntity bandit) {
         this.bandit = bandit;
         this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
      }

      public boolean canUse() {
         LivingEntity target = this.bandit.getTarget();
         // Comparing squared distance with 400 (20 squared) avoids a square root. Beyond 20 blocks
         // the goal ends, and lower-priority wandering can run again.
         return target != null && target.isAlive() && this.bandit.distanceToSqr(target) <= BanditEntity.AGGRO_RANGE * BanditEntity.AGGRO_RANGE;
      }

      public boolean canContinueToUse() {
         return this.canUse();
      }

      public void tick() {
         LivingEntity target = this.bandit.getTarget();
         if (target == null) {
            return;
         }

         this.bandit.getLookControl().setLookAt(target, 30.0F, 30.0F);
         double distance = this.bandit.distanceTo(target);
         // At 10 blocks or more the bandit throws shuriken. It walks closer only past 13 blocks,
         // and otherwise holds position between 10 and 13.
         if (distance >= BanditEntity.RANGED_THRESHOLD) {
            if (distance > BanditEntity.RANGED_THRESHOLD + 3.0) {
               this.bandit.getNavigation().moveTo(target, 1.2);
            } else {
               this.bandit.getNavigation().stop();
            }
            this.bandit.attackTarget(target);
         } else if (distance > 2.4) {
            this.bandit.getNavigation().moveTo(target, 1.2);
         } else {
            this.bandit.getNavigation().stop();
            this.bandit.attackTarget(target);
         }
      }
   }
}
