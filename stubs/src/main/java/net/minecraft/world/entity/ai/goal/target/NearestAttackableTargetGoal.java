/** Stand-in for Minecraft's NearestAttackableTargetGoal: sets the mob's target to the nearest living entity of a class within follow range. */
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
	protected final Mob mob;
	protected final Class<T> targetType;
	protected final boolean mustSee;
	protected LivingEntity target;

	public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
		this.mob = mob;
		this.targetType = targetType;
		this.mustSee = mustSee;
		this.setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		if (this.mob.getRandom().nextInt(10) != 0) {
			return false;
		}
		double range = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
		this.target = null;
		double best = range * range;
		for (T candidate : this.mob.level().getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range, 4.0, range),
				e -> e != this.mob && e.isAlive() && !(e instanceof Player p && (p.isSpectator() || p.isCreative())))) {
			if (this.mustSee && !this.mob.hasLineOfSight(candidate)) {
				continue;
			}
			double d = this.mob.distanceToSqr(candidate);
			if (d < best) {
				best = d;
				this.target = candidate;
			}
		}
		return this.target != null;
	}

	@Override
	public boolean canContinueToUse() {
		// Only checks that the target is alive; Minecraft's target goals also drop a target that
		// leaves follow range or, with mustSee, stays out of sight.
		LivingEntity current = this.mob.getTarget();
		return current != null && current.isAlive();
	}

	@Override
	public void start() {
		this.mob.setTarget(this.target);
	}

	@Override
	public void stop() {
		this.mob.setTarget(null);
		this.target = null;
	}
}
