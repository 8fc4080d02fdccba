/** Stand-in for Minecraft's LookAtPlayerGoal: looks at the nearest entity of a class within range for a while. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Unlike Minecraft's goal, this stub ignores the mob's current target, which Minecraft looks at
 * first, and takes no chance or horizontal-only arguments.
 */
public class LookAtPlayerGoal extends Goal {
	protected final Mob mob;
	protected final Class<? extends LivingEntity> lookAtType;
	protected final float lookDistance;
	protected LivingEntity lookAt;
	private int lookTime;

	public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
		this.mob = mob;
		this.lookAtType = lookAtType;
		this.lookDistance = lookDistance;
		this.setFlags(EnumSet.of(Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		if (this.mob.getRandom().nextFloat() >= 0.02F) {
			return false;
		}
		this.lookAt = null;
		double best = this.lookDistance * this.lookDistance;
		for (LivingEntity candidate : this.mob.level().getEntitiesOfClass(this.lookAtType, this.mob.getBoundingBox().inflate(this.lookDistance), e -> e != this.mob && e.isAlive())) {
			double d = this.mob.distanceToSqr(candidate);
			if (d < best) {
				best = d;
				this.lookAt = candidate;
			}
		}
		return this.lookAt != null;
	}

	@Override
	public boolean canContinueToUse() {
		return this.lookAt != null && this.lookAt.isAlive() && this.lookTime > 0
				&& this.mob.distanceToSqr(this.lookAt) <= this.lookDistance * this.lookDistance;
	}

	@Override
	public void start() {
		this.lookTime = 40 + this.mob.getRandom().nextInt(40);
	}

	@Override
	public void stop() {
		this.lookAt = null;
	}

	@Override
	public void tick() {
		if (this.lookAt != null) {
			this.mob.getLookControl().setLookAt(this.lookAt.getX(), this.lookAt.getEyeY(), this.lookAt.getZ());
		}
		this.lookTime--;
	}
}
