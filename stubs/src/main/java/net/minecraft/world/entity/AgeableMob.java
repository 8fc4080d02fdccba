/** Stand-in for Minecraft's AgeableMob: an age counter where negative means baby. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class AgeableMob extends PathfinderMob {
	private int age;

	protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
		super(type, level);
	}

	public int getAge() {
		return this.age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public boolean isBaby() {
		return this.age < 0;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("Age", this.age);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.age = input.getIntOr("Age", 0);
	}

	/**
	 * Ages on every call, on either side and even when dead, while Minecraft ages only a living
	 * mob on the server.
	 */
	@Override
	public void aiStep() {
		super.aiStep();
		if (this.age < 0) {
			this.age++;
		} else if (this.age > 0) {
			this.age--;
		}
	}
}
