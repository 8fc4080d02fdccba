/*
 * A gravity-free bubble projectile with two flight modes. In normal mode (configureTravel) it
 * flies straight at a fixed cruise speed and trails smoke. It detonates in a TNT-style explosion
 * when it hits something, when it gets MAX_RANGE blocks from its origin, or when
 * MAX_LIFETIME_TICKS runs out. In clone-revenge mode (configureCloneRevenge) it homes in on a
 * living entity by its id, and on contact or impact it deals a flat burst of damage within a fixed
 * radius, without touching blocks. Detonation happens on the server from tick and onHit, and both
 * blasts end in discard, so their isRemoved checks prevent a second detonation.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.item.ModItems;
import dev.valsalin.particle.ModParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class KibakuhoBubbleProjectile extends ThrowableItemProjectile {
	public static final float BASE_DAMAGE = 15.0F;
	public static final float TNT_POWER = 4.0F;
	public static final double MAX_RANGE = 50.0D;
	private static final double CRUISE_SPEED = 0.24D;
	private static final int MAX_LIFETIME_TICKS = 320;
	private static final float CLONE_REVENGE_DAMAGE = 15.0F;
	private static final double CLONE_REVENGE_RADIUS = 6.0D;
	private static final double CLONE_REVENGE_SPEED = 0.58D;
	private static final int CLONE_REVENGE_LIFETIME_TICKS = 240;

	/**
	 * Null until configured; the first server tick of normal mode fills it with the current
	 * position, so range is measured from there.
	 */
	private Vec3 launchOrigin;
	/**
	 * A unit vector, or zero when no heading is known yet; in that case normal mode takes the
	 * heading from the current velocity.
	 */
	private Vec3 flightDirection = Vec3.ZERO;
	private boolean cloneRevengeMode;
	/**
	 * The target's entity id, or -1 for none; -1 makes the first clone-revenge tick discard the
	 * projectile.
	 */
	private int cloneRevengeTargetId = -1;

	public KibakuhoBubbleProjectile(final EntityType<? extends KibakuhoBubbleProjectile> type, final Level level) {
		super(type, level);
		setNoGravity(true);
	}

	public KibakuhoBubbleProjectile(final EntityType<? extends KibakuhoBubbleProjectile> type,
			final LivingEntity owner,
			final Level level,
			final ItemStack stack) {
		super(type, owner, level, stack);
		setNoGravity(true);
	}

	@Override
	protected Item getDefaultItem() {
		return ModItems.BUBBLE;
	}

	@Override
	protected double getDefaultGravity() {
		return 0.0D;
	}

	@Override
	protected float getAirDrag() {
		return 1.0F;
	}

	public void configureTravel(final Vec3 origin, final Vec3 direction) {
		this.cloneRevengeMode = false;
		this.cloneRevengeTargetId = -1;
		this.launchOrigin = origin;
		// A near-zero direction falls back to +Z, so normalize never runs on a zero vector.
		this.flightDirection = direction.lengthSqr() < 1.0E-7D ? new Vec3(0.0D, 0.0D, 1.0D) : direction.normalize();
		setDeltaMovement(this.flightDirection.scale(CRUISE_SPEED));
	}

	public void configureCloneRevenge(final Vec3 origin, final LivingEntity killer) {
		this.cloneRevengeMode = true;
		// A null killer leaves the id at -1, so the next tick discards the projectile without any
		// blast.
		this.cloneRevengeTargetId = killer == null ? -1 : killer.getId();
		this.launchOrigin = origin;
		this.flightDirection = Vec3.ZERO;
		setNoGravity(true);

		if (killer != null) {
			final Vec3 target = killer.position().add(0.0D, killer.getBbHeight() * 0.5D, 0.0D);
			final Vec3 direction = target.subtract(origin);
			// If the origin already sits at the target's mid-height point, the velocity is left as
			// is and the steering in tick takes over.
			if (direction.lengthSqr() > 1.0E-7D) {
				setDeltaMovement(direction.normalize().scale(CLONE_REVENGE_SPEED));
			}
		}
	}

	@Override
	public void tick() {
		setNoGravity(true);

		if (this.cloneRevengeMode) {
			if (!level().isClientSide() && level() instanceof final ServerLevel level) {
				final Entity rawTarget = this.cloneRevengeTargetId < 0 ? null : level.getEntity(this.cloneRevengeTargetId);
				if (!(rawTarget instanceof final LivingEntity target) || !target.isAlive()) {
					discard();
					return;
				}

				final Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
				final Vec3 toTarget = targetPoint.subtract(position());
				if (toTarget.lengthSqr() > 1.0E-7D) {
					final Vec3 desired = toTarget.normalize().scale(CLONE_REVENGE_SPEED);
					final Vec3 current = getDeltaMovement();
					// Blends 20% of the current velocity with 80% of the desired one. Starting
					// from rest, the first tick gives 0.8 × 0.58 = 0.464 toward the target, and
					// repeated ticks converge on 0.58.
					setDeltaMovement(current.scale(0.2D).add(desired.scale(0.8D)));
				}
			}

			// The superclass tick moves the projectile and may call onHit, which can remove it, so
			// the following block checks isRemoved.
			super.tick();
			setNoGravity(true);

			if (!level().isClientSide() && !isRemoved() && level() instanceof final ServerLevel level) {
				final Entity rawTarget = this.cloneRevengeTargetId < 0 ? null : level.getEntity(this.cloneRevengeTargetId);
				if (rawTarget instanceof final LivingEntity target && target.isAlive()) {
					// The contact distance is half the target's width plus 0.32, with a minimum of
					// 0.55; for a target 0.6 wide that gives 0.62, compared in squared form.
					final double contact = Math.max(0.55D, target.getBbWidth() * 0.5D + 0.32D);
					final Vec3 targetPoint = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
					if (position().distanceToSqr(targetPoint) <= contact * contact) {
						explodeCloneRevenge(level, position());
						return;
					}
				}

				// Timing out in this mode discards the projectile without a burst.
				if (this.tickCount >= CLONE_REVENGE_LIFETIME_TICKS) {
					discard();
				}
			}

			return;
		}

		if (!level().isClientSide()) {
			if (this.launchOrigin == null) {
				this.launchOrigin = position();
			}

			// Covers a projectile launched without configureTravel: the heading is adopted from
			// its initial velocity.
			if (this.flightDirection.lengthSqr() < 1.0E-7D) {
				final Vec3 velocity = getDeltaMovement();
				if (velocity.lengthSqr() > 1.0E-7D) {
					this.flightDirection = velocity.normalize();
				}
			}

			if (this.flightDirection.lengthSqr() > 1.0E-7D) {
				// Velocity is reset every tick, so the speed stays at 0.24 along the fixed
				// heading.
				setDeltaMovement(this.flightDirection.scale(CRUISE_SPEED));
			}

			// On every third tick one smoke puff is sent with count 0, which makes the offsets act
			// as a velocity: opposite to the motion and scaled by 0.08.
			if (level() instanceof final ServerLevel level && this.tickCount % 3 == 0) {
				final Vec3 velocity = getDeltaMovement();
				level.sendParticles(ModParticles.SMOKE_PUFF, getX(), getY(), getZ(), 0,
						-velocity.x * 0.08D,
						-velocity.y * 0.08D,
						-velocity.z * 0.08D, 1.0D);
			}
		}

		super.tick();
		setNoGravity(true);

		if (!level().isClientSide() && !isRemoved()) {
			// Compares squared distances, so the threshold is 2500 for a range of 50.
			if (this.launchOrigin != null && position().distanceToSqr(this.launchOrigin) >= MAX_RANGE * MAX_RANGE) {
				if (level() instanceof final ServerLevel level) {
					explode(level, position());
				}
				return;
			}

			if (this.tickCount >= MAX_LIFETIME_TICKS) {
				if (level() instanceof final ServerLevel level) {
					explode(level, position());
				} else {
					discard();
				}
			}
		}
	}

	@Override
	protected boolean canHitEntity(final Entity entity) {
		// Other Kibakuho and Homatsu bubbles are not valid hit targets.
		return !(entity instanceof KibakuhoBubbleProjectile
				|| entity instanceof HomatsuBubbleProjectile)
				&& super.canHitEntity(entity);
	}

	@Override
	protected void onHit(final HitResult hitResult) {
		// In clone-revenge mode the superclass hit handling is skipped, and the burst happens at
		// the hit location.
		if (this.cloneRevengeMode) {
			if (level() instanceof final ServerLevel level && !isRemoved()) {
				explodeCloneRevenge(level, hitResult.getLocation());
			}
			return;
		}

		super.onHit(hitResult);

		if (level() instanceof final ServerLevel level && !isRemoved()) {
			explode(level, hitResult.getLocation());
		}
	}

	private void explodeCloneRevenge(final ServerLevel level, final Vec3 location) {
		if (isRemoved()) {
			return;
		}

		// Without a player owner the burst does nothing, and the projectile simply disappears.
		final ServerPlayer caster = getOwner() instanceof final ServerPlayer player ? player : null;
		if (caster == null) {
			discard();
			return;
		}

		level.playSound(null, location.x, location.y, location.z, SoundEvents.GENERIC_EXPLODE,
				SoundSource.PLAYERS, 3.2F, 0.82F);
		level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, location.x, location.y, location.z, 3, 1.8D, 1.35D, 1.8D, 0.0D);
		level.sendParticles(ParticleTypes.EXPLOSION, location.x, location.y, location.z, 36, 3.0D, 2.2D, 3.0D, 0.22D);

		final double radiusSqr = CLONE_REVENGE_RADIUS * CLONE_REVENGE_RADIUS;
		// The entity query uses a cube inflated by 6, and the filter trims it to a sphere through
		// the squared distance (36).
		final AABB area = new AABB(location, location).inflate(CLONE_REVENGE_RADIUS);
		for (final LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity.isAlive()
						&& entity != caster
						&& entity.position().distanceToSqr(location) <= radiusSqr)) {
			// Each victim takes a flat 15 whatever its distance, and the hit is wrapped so it
			// counts as ninjutsu damage.
			ShinobiAttributeSystem.runAsNinjutsuDamage(() -> target.hurtServer(level,
					caster.damageSources().playerAttack(caster), CLONE_REVENGE_DAMAGE));
		}

		discard();
	}

	private void explode(final ServerLevel level, final Vec3 location) {
		if (isRemoved()) {
			return;
		}

		final RandomSource random = level.getRandom();
		// Sends 34 smoke puffs, each jittered within ±0.175 of the blast point, moving in a random
		// horizontal direction at 0.018 to 0.073.
		for (int i = 0; i < 34; i++) {
			final double angle = random.nextDouble() * Math.PI * 2.0D;
			final double speed = 0.018D + random.nextDouble() * 0.055D;
			level.sendParticles(ModParticles.SMOKE_PUFF,
					location.x + (random.nextDouble() - 0.5D) * 0.35D,
					location.y + (random.nextDouble() - 0.5D) * 0.35D,
					location.z + (random.nextDouble() - 0.5D) * 0.35D,
					0,
					Math.cos(angle) * speed,
					(random.nextDouble() - 0.5D) * 0.025D,
					Math.sin(angle) * speed,
					1.0D);
		}

		final ServerPlayer caster = getOwner() instanceof final ServerPlayer player ? player : null;
		// Hurts only living entities other than the caster. The damage is flat and ignores
		// exposure: 15, or 15 scaled by the caster's attributes when there is a caster.
		final ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
			@Override
			public boolean shouldDamageEntity(final Explosion explosion, final Entity entity) {
				return entity instanceof LivingEntity && entity != caster && entity.isAlive();
			}

			@Override
			public float getEntityDamageAmount(final Explosion explosion, final Entity entity, final float exposure) {
				return caster == null ? BASE_DAMAGE : ShinobiAttributeSystem.scaleNinjutsuDamage(caster, BASE_DAMAGE);
			}
		};

		// The explosion source is the caster, or else the projectile itself; power 4, no fire, and
		// the TNT interaction, which lets it affect blocks.
		final Runnable explosion = () -> level.explode(caster == null ? this : caster, null, calculator,
				location.x, location.y, location.z, TNT_POWER, false, Level.ExplosionInteraction.TNT);

		if (caster != null) {
			ShinobiAttributeSystem.runAsNinjutsuDamage(explosion);
		} else {
			explosion.run();
		}

		discard();
	}
}
