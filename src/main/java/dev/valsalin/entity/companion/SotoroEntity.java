/*
 * A tamed, wolf-based mount with GeckoLib animations that stays in the world only while its owner
 * is alive, the owner's JinjuKongoHengeSotoro state is active, and someone is riding it. Each
 * server tick discards it when the owner check fails, and calls deactivate for the owner when it
 * has no rider. Health loss is not allowed to kill it normally: hurtServer and die share the
 * depletionHandled flag, so onCombinedHealthDepleted is reported once and later damage is refused.
 * tick updates walkAnimationHoldTicks on both sides, and the client-side animation controller
 * reads it.
 */
package dev.valsalin.entity.companion;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.technique.JinjuKongoHengeSotoro;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SotoroEntity extends Wolf implements GeoEntity {
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.sotoro.idle");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.sotoro.walk");
	private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.sotoro.attack");

	private static final SoundEvent ANGRY_WOLF_GROWL = SoundEvent.createVariableRangeEvent(
			Identifier.fromNamespaceAndPath("minecraft", "entity.wolf_angry.growl")
	);

	private static final float RIDDEN_SPEED = 0.36F;
	private static final float BODY_WIDTH = 3.6F;
	private static final float BODY_HEIGHT = 5.35F;

	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Becomes true once health is depleted. From then on hurtServer rejects all damage and die
	 * returns at once, so onCombinedHealthDepleted fires at most once per instance.
	 */
	private boolean depletionHandled;
	// Tracks a short movement window so the model does not flicker
	// between idle frames and the walk cycle.
	private int walkAnimationHoldTicks;

	public SotoroEntity(EntityType<? extends SotoroEntity> type, Level level) {
		super(type, level);
		this.setPersistenceRequired();
	}

	/**
	 * Spawns tamed at the owner's feet, facing the owner. yRotO is set too so the first rendered
	 * frame does not interpolate from a default yaw.
	 */
	public SotoroEntity(ServerPlayer owner, Level level) {
		this(ModEntityTypes.SOTORO, level);
		this.tame(owner);
		this.setPos(owner.getX(), owner.getY(), owner.getZ());
		this.setYRot(owner.getYRot());
		this.yRotO = owner.getYRot();
	}

	/**
	 * Max health is floored at 1, and current health is clamped to [0.01, max], so it is never set
	 * to zero. For example, (0, 5) gives max 1 and health 1. If the attribute is missing, the
	 * clamp uses the existing max.
	 */
	public void setCombinedHealth(float maxHealth, float currentHealth) {
		AttributeInstance attribute = this.getAttribute(Attributes.MAX_HEALTH);
		if (attribute != null) {
			attribute.setBaseValue(Math.max(1.0, maxHealth));
		}

		this.setHealth(Math.max(0.01F, Math.min(currentHealth, this.getMaxHealth())));
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		return EntityDimensions.scalable(BODY_WIDTH, BODY_HEIGHT);
	}

	@Override
	public void tick() {
		// Capture the previous position before super.tick(), which moves the old-position fields
		// forward.
		double oldX = this.xo;
		double oldZ = this.zo;

		super.tick();

		LivingEntity rider = this.getControllingPassenger();
		boolean riderHasInput = rider instanceof Player player
			&& (Math.abs(player.xxa) > 0.01F || Math.abs(player.zza) > 0.01F);

		double movedX = this.getX() - oldX;
		double movedZ = this.getZ() - oldZ;
		// 0.0004 is 0.02 blocks squared. Either an actual position change or a pending velocity
		// counts as moving.
		boolean actuallyMoved = movedX * movedX + movedZ * movedZ > 0.0004
			|| this.getDeltaMovement().horizontalDistanceSqr() > 0.0004;

		// Movement keeps the walk cycle for 4 more ticks after it stops. This runs before the
		// client return because the client's animation controller reads the counter.
		if (riderHasInput || actuallyMoved) {
			this.walkAnimationHoldTicks = 4;
		} else if (this.walkAnimationHoldTicks > 0) {
			this.walkAnimationHoldTicks--;
		}

		if (this.level().isClientSide()) {
			return;
		}

		// Server only: drop the entity as soon as the owner is not a live ServerPlayer or the
		// technique is no longer active.
		if (!(this.getOwner() instanceof ServerPlayer owner) || !owner.isAlive() || !JinjuKongoHengeSotoro.isActive(owner)) {
			this.discard();
			return;
		}

		// With no rider, deactivate is requested for the owner and the per-tick resets below are
		// skipped.
		if (!this.isVehicle()) {
			JinjuKongoHengeSotoro.deactivate(owner);
			return;
		}

		// While ridden, sitting, pathing and targeting are cleared every tick so the Wolf AI
		// cannot steer against the rider.
		this.setOrderedToSit(false);
		this.setInSittingPose(false);
		this.getNavigation().stop();
		this.setTarget(null);
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return ANGRY_WOLF_GROWL;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Refuse non-positive damage and all damage after depletion.
		if (this.depletionHandled || amount <= 0.0F) {
			return false;
		}

		boolean hurt = super.hurtServer(level, source, amount);

		// If the hit brought health to zero, the Wolf logic has already called die, which set the
		// flag and reported. The !depletionHandled check keeps this from reporting a second time.
		if (hurt && this.getHealth() <= 0.01F && !this.depletionHandled) {
			this.depletionHandled = true;
			JinjuKongoHengeSotoro.onCombinedHealthDepleted(this, source);
		}

		return hurt;
	}

	@Override
	public void die(DamageSource source) {
		if (this.depletionHandled) {
			return;
		}

		this.depletionHandled = true;
		// Health stays above zero, so the entity is not treated as dead. Depletion is reported
		// instead of running the Wolf death logic.
		this.setHealth(0.01F);
		JinjuKongoHengeSotoro.onCombinedHealthDepleted(this, source);
	}

	@Override
	protected boolean canAddPassenger(Entity passenger) {
		// Only the owning player may mount, and only while the seat is empty.
		return passenger instanceof Player player && this.isOwnedBy(player) && this.getPassengers().isEmpty();
	}

	@Override
	public LivingEntity getControllingPassenger() {
		Entity first = this.getFirstPassenger();
		return first instanceof Player player && this.isOwnedBy(player) ? player : null;
	}

	@Override
	protected void tickRidden(Player player, Vec3 movementInput) {
		this.getNavigation().stop();
		this.setTarget(null);
		this.setSprinting(player.isSprinting());

		// The mount's own strafe, vertical and forward inputs are zeroed so movement comes only
		// from getRiddenInput.
		this.setXxa(0.0F);
		this.setYya(0.0F);
		this.setZza(0.0F);

		super.tickRidden(player, movementInput);

		// Body, head and their previous-tick yaws all snap to the rider's yaw so nothing lags or
		// interpolates. Pitch follows the rider's at 10%.
		float yaw = player.getYRot();
		this.setYRot(yaw);
		this.yRotO = yaw;
		this.setYBodyRot(yaw);
		this.yBodyRotO = yaw;
		this.setYHeadRot(yaw);
		this.yHeadRotO = yaw;
		this.setXRot(player.getXRot() * 0.1F);
	}

	@Override
	protected Vec3 getRiddenInput(Player player, Vec3 movementInput) {
		// Strafing is 65% of rider input, and reversing is 35%. For example, zza -1 becomes -0.35.
		double sideways = player.xxa * 0.65;
		double forward = player.zza;
		if (forward < 0.0) {
			// Backward
			forward *= 0.35;
		}

		return new Vec3(sideways, 0.0, forward);
	}

	@Override
	protected float getRiddenSpeed(Player player) {
		return RIDDEN_SPEED;
	}

	@Override
	public Vec3 getPassengerRidingPosition(Entity passenger) {
		Vec3 vanilla = super.getPassengerRidingPosition(passenger);
		if (!(passenger instanceof Player)) {
			return vanilla;
		}

		// Raise the seat and push it forward along the wolf's yaw.
		double yaw = Math.toRadians(this.getYRot());
		double fwdX = -Math.sin(yaw);
		double fwdZ = Math.cos(yaw);
		double forward = 4.15;
		return vanilla.add(fwdX * forward, 1.9, fwdZ * forward);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Priority order is attack while the rider swings, then walk while the hold counter is
		// positive, then idle. There is a 4-tick transition.
		controllers.add(new AnimationController<>("body", 4, state -> {
			LivingEntity rider = this.getControllingPassenger();
			if (rider instanceof Player player && player.swinging) {
				return state.setAndContinue(ATTACK);
			}

			if (this.walkAnimationHoldTicks > 0) {
				return state.setAndContinue(WALK);
			}

			return state.setAndContinue(IDLE);
		}));

	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.geoCache;
	}
}
