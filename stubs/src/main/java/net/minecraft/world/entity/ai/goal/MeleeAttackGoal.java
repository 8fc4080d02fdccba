/** Stand-in for Minecraft's MeleeAttackGoal: chases the mob's target and hits it when in reach, with a cooldown. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
	protected final PathfinderMob mob;
	private final double speedModifier;
	/**
	 * This is never read in the stub; in Minecraft it lets the goal keep chasing a target the mob
	 * cannot see.
	 */
	private final boolean followingTargetEvenIfNotSeen;
	private int ticksUntilNextAttack;

	public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		LivingEntity target = this.mob.getTarget();
		return target != null && target.isAlive();
	}

	@Override
	public void start() {
		LivingEntity target = this.mob.getTarget();
		if (target != null) {
			this.mob.getNavigation().moveTo(target, this.speedModifier);
		}
		this.ticksUntilNextAttack = 0;
	}

	@Override
	public void stop() {
		this.mob.getNavigation().stop();
	}

	@Override
	public void tick() {
		LivingEntity target = this.mob.getTarget();
		if (target == null) {
			return;
		}
		this.mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
		if (this.mob.getNavigation().isDone()) {
			this.mob.getNavigation().moveTo(target, this.speedModifier);
		}
		this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
		double reach = this.mob.getBbWidth() * 2.0;
		// Unlike Minecraft, no line-of-sight check guards this hit.
		if (this.ticksUntilNextAttack <= 0 && this.mob.getBoundingBox().inflate(reach, 0.0, reach).intersects(target.getHitbox())
				&& this.mob.level() instanceof ServerLevel level) {
			this.ticksUntilNextAttack = 20;
			this.mob.swing(InteractionHand.MAIN_HAND);
			this.mob.doHurtTarget(level, target);
		}
	}
}
