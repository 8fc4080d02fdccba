/** Stand-in for Minecraft's FloatGoal: keeps a mob swimming up while in water. */
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
	private final Mob mob;

	public FloatGoal(Mob mob) {
		this.mob = mob;
		this.setFlags(EnumSet.of(Flag.JUMP));
	}

	@Override
	public boolean canUse() {
		return this.mob.isInWater();
	}

	@Override
	public void tick() {
		this.mob.setJumping(true);
	}

	@Override
	public void stop() {
		this.mob.setJumping(false);
	}
}
