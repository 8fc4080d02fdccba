/** Stand-in for Minecraft's RandomLookAroundGoal: now and then looks in a random direction. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
	private final Mob mob;
	private double relX;
	private double relZ;
	private int lookTime;

	public RandomLookAroundGoal(Mob mob) {
		this.mob = mob;
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		return this.mob.getRandom().nextFloat() < 0.02F;
	}

	@Override
	public boolean canContinueToUse() {
		return this.lookTime >= 0;
	}

	@Override
	public void start() {
		double angle = Math.PI * 2.0 * this.mob.getRandom().nextDouble();
		this.relX = Math.cos(angle);
		this.relZ = Math.sin(angle);
		this.lookTime = 20 + this.mob.getRandom().nextInt(20);
	}

	@Override
	public void tick() {
		this.lookTime--;
		this.mob.getLookControl().setLookAt(this.mob.getX() + this.relX, this.mob.getEyeY(), this.mob.getZ() + this.relZ);
	}
}
