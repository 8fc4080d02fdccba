/** Stand-in for Minecraft's FollowOwnerGoal: a tamed animal not ordered to sit and with no live target walks to its owner once it is far, until it is near. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
	private final TamableAnimal animal;
	private final double speedModifier;
	private final float startDistance;
	private final float stopDistance;
	private int repathTicks;

	public FollowOwnerGoal(TamableAnimal animal, double speedModifier, float startDistance, float stopDistance) {
		this.animal = animal;
		this.speedModifier = speedModifier;
		this.startDistance = startDistance;
		this.stopDistance = stopDistance;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return this.follows(this.startDistance);
	}

	@Override
	public boolean canContinueToUse() {
		return this.follows(this.stopDistance);
	}

	private boolean follows(float distance) {
		LivingEntity owner = this.animal.getOwner();
		return owner != null && owner.isAlive() && !this.animal.isOrderedToSit() && !(this.animal.getTarget() instanceof LivingEntity target && target.isAlive())
				&& this.animal.distanceToSqr(owner) > distance * distance;
	}

	@Override
	public void start() {
		this.repathTicks = 0;
	}

	@Override
	public void stop() {
		this.animal.getNavigation().stop();
	}

	@Override
	public void tick() {
		LivingEntity owner = this.animal.getOwner();
		this.animal.getLookControl().setLookAt(owner, 10.0F, 30.0F);
		// This stub only repaths every ten ticks; Minecraft also teleports the animal beside an
		// owner who is far away.
		if (--this.repathTicks <= 0) {
			this.repathTicks = 10;
			this.animal.getNavigation().moveTo(owner, this.speedModifier);
		}
	}
}
