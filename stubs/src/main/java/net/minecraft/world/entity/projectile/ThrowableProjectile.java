/** Stand-in for Minecraft's ThrowableProjectile: each tick finds the first block or entity on its path, hits it, then moves with gravity and drag. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
		super(type, level);
	}

	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
		this(type, level);
		this.setPos(x, y, z);
	}

	protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity owner, Level level) {
		this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level);
		this.setOwner(owner);
	}

	@Override
	protected double getDefaultGravity() {
		return 0.03;
	}

	protected float getAirDrag() {
		return 0.99F;
	}

	protected float getWaterDrag() {
		return 0.8F;
	}

	@Override
	public void tick() {
		super.tick();
		Vec3 from = this.position();
		Vec3 motion = this.getDeltaMovement();
		Vec3 to = from.add(motion);
		HitResult hit = this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		if (hit.getType() != HitResult.Type.MISS) {
			to = hit.getLocation();
		}
		EntityHitResult entityHit = this.findHitEntity(from, to);
		if (entityHit != null) {
			hit = entityHit;
		}
		if (hit.getType() != HitResult.Type.MISS && this.isAlive()) {
			this.onHit(hit);
		}
		if (this.isRemoved()) {
			return;
		}
		motion = this.getDeltaMovement();
		Vec3 pos = this.position().add(motion);
		// Minecraft also spawns bubble particles when in water; this stub only swaps the drag.
		float drag = this.isInWater() ? this.getWaterDrag() : this.getAirDrag();
		this.setDeltaMovement(motion.scale(drag).add(0.0, -this.getGravity(), 0.0));
		this.setPos(pos.x, pos.y, pos.z);
	}

	private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
		AABB swept = this.getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
		Entity best = null;
		double bestDist = Double.MAX_VALUE;
		for (Entity candidate : this.level().getEntities(this, swept, this::canHitEntity)) {
			AABB box = candidate.getBoundingBox().inflate(0.3);
			java.util.Optional<Vec3> clip = box.clip(from, to);
			if (box.contains(from) || clip.isPresent()) {
				double dist = from.distanceToSqr(clip.orElse(from));
				if (dist < bestDist) {
					bestDist = dist;
					best = candidate;
				}
			}
		}
		return best == null ? null : new EntityHitResult(best);
	}
}
