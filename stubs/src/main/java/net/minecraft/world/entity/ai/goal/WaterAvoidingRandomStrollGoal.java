/** Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then walks to a random nearby point. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
	private final PathfinderMob mob;
	private final double speedModifier;

	public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
		this.mob = mob;
		this.speedModifier = speedModifier;
		this.setFlags(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		return !this.mob.isVehicle() && this.mob.getRandom().nextInt(120) == 0;
	}

	@Override
	public boolean canContinueToUse() {
		return !this.mob.getNavigation().isDone() && !this.mob.isVehicle();
	}

	@Override
	public void start() {
		// The point may be anywhere within 10 blocks on x and z at the mob's own height, water
		// included, whereas Minecraft searches for a land position and does not start when it
		// finds none.
		double x = this.mob.getX() + (this.mob.getRandom().nextDouble() - 0.5) * 20.0;
		double z = this.mob.getZ() + (this.mob.getRandom().nextDouble() - 0.5) * 20.0;
		this.mob.getNavigation().moveTo(x, this.mob.getY(), z, this.speedModifier);
	}

	@Override
	public void stop() {
		this.mob.getNavigation().stop();
	}
}
