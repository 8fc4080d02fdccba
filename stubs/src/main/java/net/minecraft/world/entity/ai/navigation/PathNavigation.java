/** Stand-in for Minecraft's PathNavigation: a target point or entity and a speed; each tick steers the mob straight toward it. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PathNavigation {
	protected final Mob mob;
	private Entity targetEntity;
	private double targetX;
	private double targetY;
	private double targetZ;
	private double speedModifier;
	private boolean active;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	public boolean moveTo(double x, double y, double z, double speed) {
		this.targetEntity = null;
		this.targetX = x;
		this.targetY = y;
		this.targetZ = z;
		this.speedModifier = speed;
		this.active = true;
		// Always true, whereas Minecraft returns false when no path can be found.
		return true;
	}

	public boolean moveTo(Entity entity, double speed) {
		this.moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
		this.targetEntity = entity;
		return true;
	}

	public void stop() {
		this.active = false;
		this.targetEntity = null;
	}

	public boolean isDone() {
		return !this.active;
	}

	public void tick() {
		if (!this.active) {
			return;
		}
		if (this.targetEntity != null) {
			if (this.targetEntity.isRemoved()) {
				this.stop();
				return;
			}
			this.targetX = this.targetEntity.getX();
			this.targetY = this.targetEntity.getY();
			this.targetZ = this.targetEntity.getZ();
		}
		double dx = this.targetX - this.mob.getX();
		double dz = this.targetZ - this.mob.getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		double reach = Math.max(0.5, this.mob.getBbWidth());
		if (dist < reach) {
			this.stop();
			return;
		}
		double step = this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * this.speedModifier;
		double motionY = this.mob.getDeltaMovement().y;
		// Steers straight at the target by setting velocity, with no path around blocks, unlike
		// Minecraft, which follows a computed path.
		this.mob.setDeltaMovement(dx / dist * step, motionY, dz / dist * step);
		this.mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
	}
}
