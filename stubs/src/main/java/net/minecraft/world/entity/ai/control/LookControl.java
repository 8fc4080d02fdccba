/** Stand-in for Minecraft's LookControl: a point to look at, applied to the mob's head rotation each tick. */
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
	protected final Mob mob;
	protected double wantedX;
	protected double wantedY;
	protected double wantedZ;
	protected boolean lookAtRequested;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(Vec3 pos) {
		this.setLookAt(pos.x, pos.y, pos.z);
	}

	public void setLookAt(Entity entity) {
		this.setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
	}

	public void setLookAt(Entity entity, float yMax, float xMax) {
		this.setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax);
	}

	public void setLookAt(double x, double y, double z) {
		this.setLookAt(x, y, z, 10.0F, 40.0F);
	}

	/**
	 * yMax and xMax are ignored here, and tick snaps the head at once; Minecraft turns it step by
	 * step within those limits.
	 */
	public void setLookAt(double x, double y, double z, float yMax, float xMax) {
		this.wantedX = x;
		this.wantedY = y;
		this.wantedZ = z;
		this.lookAtRequested = true;
	}

	public void tick() {
		if (!this.lookAtRequested) {
			return;
		}
		this.lookAtRequested = false;
		double dx = this.wantedX - this.mob.getX();
		double dy = this.wantedY - this.mob.getEyeY();
		double dz = this.wantedZ - this.mob.getZ();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		this.mob.setYHeadRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
		this.mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
	}
}
