/** Stand-in for Minecraft's Projectile: owner (UUID plus cached entity), shooting, hit dispatch and the rule that skips the owner until it has left. */
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
	private UUID ownerUuid;
	private Entity cachedOwner;
	private boolean leftOwner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	/** Creates a projectile for a shooter, aims it along (x, y, z) and adds it to the level. */
	public static <T extends Projectile> T spawnProjectileUsingShoot(ProjectileFactory<T> factory, ServerLevel level, ItemStack stack, LivingEntity shooter,
			double x, double y, double z, float velocity, float inaccuracy) {
		T projectile = factory.create(level, shooter, stack);
		projectile.shoot(x, y, z, velocity, inaccuracy);
		level.addFreshEntity(projectile);
		return projectile;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Saved as a UUID string, empty for none; Minecraft saves a UUID value and also
		// HasBeenShot.
		output.putString("Owner", this.ownerUuid == null ? "" : this.ownerUuid.toString());
		output.putBoolean("LeftOwner", this.leftOwner);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		String owner = input.getStringOr("Owner", "");
		this.ownerUuid = owner.isEmpty() ? null : UUID.fromString(owner);
		this.cachedOwner = null;
		this.leftOwner = input.getBooleanOr("LeftOwner", false);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	public void setOwner(Entity owner) {
		this.cachedOwner = owner;
		this.ownerUuid = owner == null ? null : owner.getUUID();
	}

	public Entity getOwner() {
		if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) {
			return this.cachedOwner;
		}
		if (this.ownerUuid != null && this.level() != null) {
			this.cachedOwner = this.level().getEntity(this.ownerUuid);
			return this.cachedOwner;
		}
		return null;
	}

	@Override
	public void tick() {
		if (!this.leftOwner) {
			this.leftOwner = this.checkLeftOwner();
		}
		super.tick();
	}

	private boolean checkLeftOwner() {
		Entity owner = this.getOwner();
		// Only the owner's own box, grown by one block, is checked; Minecraft checks every entity
		// along the path for one sharing the owner's root vehicle.
		return owner == null || !owner.getBoundingBox().inflate(1.0).intersects(this.getBoundingBox());
	}

	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		Vec3 dir = new Vec3(x, y, z).normalize().add(
				this.random.nextGaussian() * 0.0075 * inaccuracy,
				this.random.nextGaussian() * 0.0075 * inaccuracy,
				this.random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
		this.setDeltaMovement(dir);
		double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
		this.setYRot((float) Math.toDegrees(Math.atan2(dir.x, dir.z)));
		this.setXRot((float) Math.toDegrees(Math.atan2(dir.y, horizontal)));
		this.yRotO = this.getYRot();
		this.xRotO = this.getXRot();
	}

	public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
		double rx = Math.toRadians(xRot);
		double ry = Math.toRadians(yRot);
		double x = -Math.sin(ry) * Math.cos(rx);
		double y = -Math.sin(Math.toRadians(xRot + roll));
		double z = Math.cos(ry) * Math.cos(rx);
		this.shoot(x, y, z, velocity, inaccuracy);
		Vec3 shooterMotion = shooter.getDeltaMovement();
		this.setDeltaMovement(this.getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
	}

	protected void onHit(HitResult result) {
		HitResult.Type type = result.getType();
		if (type == HitResult.Type.ENTITY) {
			this.onHitEntity((EntityHitResult) result);
		} else if (type == HitResult.Type.BLOCK) {
			this.onHitBlock((BlockHitResult) result);
		}
	}

	protected void onHitEntity(EntityHitResult result) {
	}

	/**
	 * Empty here, so a hit block never reacts; Minecraft lets the block's state handle the
	 * projectile hit.
	 */
	protected void onHitBlock(BlockHitResult result) {
	}

	protected boolean canHitEntity(Entity target) {
		if (!target.canBeHitByProjectile()) {
			return false;
		}
		Entity owner = this.getOwner();
		// Minecraft also skips anyone riding the owner's vehicle before the owner has left.
		return owner == null || this.leftOwner || owner != target;
	}

	@FunctionalInterface
	public interface ProjectileFactory<T extends Projectile> {
		T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
	}
}
