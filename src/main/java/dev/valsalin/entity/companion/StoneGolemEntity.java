/*
 * A tamed, wolf-based GeckoLib companion with three stages; the stage, kept in synced data, sets
 * its size, health, damage, speed, reach and attack cooldown. beginEmergence and beginBurrow
 * freeze it (no AI, invulnerable) for 30 ticks with ground particles. Emergence then resumes
 * normal behaviour, while burrowing discards the entity. In normal server ticks it takes the
 * owner's latest hurt mob as its target, and at stage 2 or higher it also strikes from extended
 * reach. doHurtTarget enforces a per-stage cooldown and raises the synced ATTACKING flag, which
 * the client animation controller reads. Stages 2 and 3 can be ridden by the owner, and stage plus
 * transition flags survive save and load.
 */
package dev.valsalin.entity.companion;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class StoneGolemEntity extends Wolf implements GeoEntity {
	/**
	 * Stage, transition and attack flags are synced so client-side sizing and animation match the
	 * server.
	 */
	private static final EntityDataAccessor<Integer> GOLEM_STAGE = SynchedEntityData.defineId(StoneGolemEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Boolean> EMERGING = SynchedEntityData.defineId(StoneGolemEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> BURROWING = SynchedEntityData.defineId(StoneGolemEntity.class, EntityDataSerializers.BOOLEAN);
	private static final EntityDataAccessor<Boolean> ATTACKING = SynchedEntityData.defineId(StoneGolemEntity.class, EntityDataSerializers.BOOLEAN);

	private static final int EMERGE_TICKS = 30;
	private static final int BURROW_TICKS = 30;
	private static final int ATTACK_ANIMATION_TICKS = 12;

	private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.stone_golem.idle");
	private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.stone_golem.walk");
	private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlay("animation.stone_golem.attack");
	private static final RawAnimation EMERGE_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.stone_golem.emerge");
	private static final RawAnimation BURROW_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.stone_golem.burrow");

	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
	private int emergeTicks;
	private int burrowTicks;
	private int attackAnimationTicks;
	/**
	 * Starts far in the past so the first attack is never blocked by the cooldown.
	 */
	private long lastSuccessfulAttackTick = -1_000_000L;
	/**
	 * Starts at a value the owner's timestamp will not match, so the first observed timestamp is
	 * processed.
	 */
	private int lastOwnerAttackTimestamp = Integer.MIN_VALUE;

	public StoneGolemEntity(EntityType<? extends StoneGolemEntity> type, Level level) {
		super(type, level);
		this.setPersistenceRequired();
		this.setSilent(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(GOLEM_STAGE, 1);
		builder.define(EMERGING, false);
		builder.define(BURROWING, false);
		builder.define(ATTACKING, false);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
		super.onSyncedDataUpdated(accessor);
		// Clients receive stage changes here and resize the hitbox to match.
		if (GOLEM_STAGE.equals(accessor)) {
			this.refreshDimensions();
		}
	}

	public int getGolemStage() {
		// Values read from synced data are clamped to 1..3 again.
		return Math.max(1, Math.min(3, this.entityData.get(GOLEM_STAGE)));
	}

	public void setGolemStage(int stage) {
		int clamped = Math.max(1, Math.min(3, stage));
		this.entityData.set(GOLEM_STAGE, clamped);
		// Changing stage refills health to the new stage's maximum.
		this.applyStageStats(true);
		this.refreshDimensions();
	}

	public void beginEmergence() {
		this.emergeTicks = 0;
		this.burrowTicks = 0;
		this.entityData.set(EMERGING, true);
		this.entityData.set(BURROWING, false);
		this.setOrderedToSit(false);
		this.setInSittingPose(false);
		this.getNavigation().stop();
		this.setTarget(null);
		this.setDeltaMovement(Vec3.ZERO);
		this.setNoAi(true);
		this.setInvulnerable(true);
	}

	public void beginBurrow() {
		// Repeated burrow requests do not restart the 30-tick countdown.
		if (this.isBurrowing()) {
			return;
		}
		this.ejectPassengers();
		this.burrowTicks = 0;
		this.entityData.set(BURROWING, true);
		this.entityData.set(EMERGING, false);
		this.getNavigation().stop();
		this.setTarget(null);
		this.setDeltaMovement(Vec3.ZERO);
		this.setNoAi(true);
		this.setInvulnerable(true);
	}

	public boolean isEmerging() {
		return this.entityData.get(EMERGING);
	}

	public boolean isBurrowing() {
		return this.entityData.get(BURROWING);
	}

	public boolean isAttackAnimating() {
		return this.entityData.get(ATTACKING);
	}

	/**
	 * Cooldown in ticks between successful hits: 20, 26 or 30 for stages 1 to 3.
	 */
	public int getAttackIntervalTicks() {
		return switch (this.getGolemStage()) {
			case 2 -> 26;
			case 3 -> 30;
			default -> 20;
		};
	}

	private float stageScale() {
		return switch (this.getGolemStage()) {
			case 2 -> 2.0F;
			case 3 -> 4.0F;
			default -> 1.5F;
		};
	}

	@Override
	public EntityDimensions getDefaultDimensions(Pose pose) {
		float scale = this.stageScale();
		// For example, stage 3 (scale 4) gives a 5.6 by 11.6 box, and stage 1 (scale 1.5) gives
		// 2.1 by 4.35.
		return EntityDimensions.scalable(1.4F * scale, 2.9F * scale);
	}

	private void applyStageStats(boolean refillHealth) {
		int stage = this.getGolemStage();
		double maxHealth = switch (stage) {
			case 2 -> 30.0;
			case 3 -> 40.0;
			default -> 20.0;
		};
		double attackDamage = switch (stage) {
			case 2 -> 3.0;
			case 3 -> 4.0;
			default -> 2.0;
		};
		double moveSpeed = switch (stage) {
			case 2 -> 0.28;
			case 3 -> 0.24;
			default -> 0.30;
		};

		// Captured before the attributes change so health can be rescaled against the old maximum.
		float previousMaxHealth = this.getMaxHealth();
		float previousHealth = this.getHealth();

		AttributeInstance health = this.getAttribute(Attributes.MAX_HEALTH);
		if (health != null) health.setBaseValue(maxHealth);

		AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
		if (damage != null) damage.setBaseValue(attackDamage);

		AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) speed.setBaseValue(moveSpeed);

		AttributeInstance knockback = this.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
		if (knockback != null) knockback.setBaseValue(stage == 3 ? 0.95 : stage == 2 ? 0.9 : 0.82);

		// A refill sets full health. Otherwise, if the maximum shrank, health keeps its ratio: 30
		// of 40 becomes 15 of 20, floored at 0.01. If the maximum grew or stayed the same, health
		// is only capped.
		if (refillHealth) {
			this.setHealth((float) maxHealth);
		} else if (this.getMaxHealth() + 0.001F < previousMaxHealth) {
			float ratio = Math.max(0.0F, Math.min(1.0F, previousHealth / Math.max(0.01F, previousMaxHealth)));
			this.setHealth(Math.max(0.01F, this.getMaxHealth() * ratio));
		} else if (this.getHealth() > maxHealth) {
			this.setHealth((float) maxHealth);
		}
	}

	@Override
	public void tick() {
		super.tick();

		if (this.attackAnimationTicks > 0) {
			// The counter is set only by doHurtTarget, which takes a ServerLevel. ATTACKING
			// therefore clears 12 ticks after a hit, on the tick the counter reaches zero.
			if (--this.attackAnimationTicks == 0) {
				this.entityData.set(ATTACKING, false);
			}
		}

		if (this.level().isClientSide()) {
			return;
		}

		if (this.isEmerging()) {
			this.getNavigation().stop();
			this.setTarget(null);
			this.setDeltaMovement(Vec3.ZERO);
			if (this.level() instanceof ServerLevel serverLevel) {
				// A burst every third tick gives 10 bursts over 30 ticks. Stage 2 uses 11 + 14 =
				// 25 particles each.
				if (this.emergeTicks % 3 == 0) this.spawnGroundBurst(serverLevel, 11 + this.getGolemStage() * 7);
			}
			// After 30 ticks, AI and vulnerability are restored and the frozen state ends.
			if (++this.emergeTicks >= EMERGE_TICKS) {
				this.entityData.set(EMERGING, false);
				this.setNoAi(false);
				this.setInvulnerable(false);
			}
			return;
		}

		if (this.isBurrowing()) {
			this.getNavigation().stop();
			this.setTarget(null);
			this.setDeltaMovement(Vec3.ZERO);
			if (this.level() instanceof ServerLevel serverLevel) {
				if (this.burrowTicks % 3 == 0) this.spawnGroundBurst(serverLevel, 12 + this.getGolemStage() * 8);
			}
			if (++this.burrowTicks >= BURROW_TICKS) {
				this.discard();
			}
			return;
		}

		// This runs before the riding check, so an owner hit made while mounted consumes its
		// timestamp and is not chased after dismount.
		this.mirrorOwnerAttackTarget();

		// Riding states: stage 1 cannot be mounted, so only stage 2+ can have passengers.
		if (this.isVehicle()) {
			this.getNavigation().stop();
			this.setTarget(null);
			this.setOrderedToSit(false);
			this.setInSittingPose(false);
			return;
		}

		if (this.level() instanceof ServerLevel serverLevel) {
			this.tryExtendedMeleeAttack(serverLevel);
		}
	}

	private void mirrorOwnerAttackTarget() {
		LivingEntity owner = this.getOwner();
		if (owner == null || !owner.isAlive()) return;

		int timestamp = owner.getLastHurtMobTimestamp();
		// Each change in the owner's last-hurt timestamp is acted on once.
		if (timestamp == this.lastOwnerAttackTimestamp) return;
		this.lastOwnerAttackTimestamp = timestamp;

		LivingEntity attacked = owner.getLastHurtMob();
		// Ignore dead mobs, and never target the owner or itself.
		if (attacked == null || !attacked.isAlive() || attacked == owner || attacked == this) return;

		// Chase whatever the owner hit most recently.
		this.setTarget(attacked);
		this.getNavigation().moveTo(attacked, 1.0);
	}

	private void tryExtendedMeleeAttack(ServerLevel level) {
		int stage = this.getGolemStage();
		double reach = switch (stage) {
			case 2 -> 2.0;
			case 3 -> 4.0;
			default -> 0.0; // stage 1 has no extended reach
		};
		// Stage 1 has no reach here and returns.
		if (reach <= 0.0) return;

		LivingEntity target = this.getTarget();
		if (target == null || !target.isAlive() || !this.hasLineOfSight(target)) return;

		double dx = target.getX() - this.getX();
		double dz = target.getZ() - this.getZ();
		double centerDistance = Math.sqrt(dx * dx + dz * dz);
		double combinedHalfWidth = (this.getBbWidth() + target.getBbWidth()) * 0.5;
		// Reach is measured between hitbox edges. For example, at stage 3 (width 5.6) against a
		// 0.6-wide target 6 blocks away, the edge distance is 6 - 3.1 = 2.9, which is within 4, so
		// it strikes. Vertical tolerance is reach + 2.
		double edgeDistance = Math.max(0.0, centerDistance - combinedHalfWidth);
		double verticalDifference = Math.abs(target.getY() - this.getY());
		if (edgeDistance > reach || verticalDifference > reach + 2.0) return;

		// Stage 2: range up to 2, stage 3: range up to 4.
		this.doHurtTarget(level, target);
	}

	private void spawnGroundBurst(ServerLevel level, int count) {
		// Samples the block just under the feet. Air falls back to stone so the burst always shows
		// a texture.
		BlockPos under = BlockPos.containing(this.getX(), this.getY() - 0.15, this.getZ());
		BlockState state = level.getBlockState(under);
		if (state.isAir()) state = Blocks.STONE.defaultBlockState();
		// Spread grows with width: 0.88 at stage 1 and about 2.35 at stage 3, never below 0.8.
		double spread = Math.max(0.8, this.getBbWidth() * 0.42);
		level.sendParticles(
			new BlockParticleOption(ParticleTypes.BLOCK, state),
			this.getX(), this.getY() + 0.15, this.getZ(),
			count, spread, 0.2, spread, 0.12
		);
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		long now = level.getGameTime();
		// Only successful hits reset the timer. For example, at stage 2 a hit at tick 100 blocks
		// attacks until tick 126.
		if (now - this.lastSuccessfulAttackTick < this.getAttackIntervalTicks()) return false;

		boolean hit = super.doHurtTarget(level, target);
		if (hit) {
			this.lastSuccessfulAttackTick = now;
			this.attackAnimationTicks = ATTACK_ANIMATION_TICKS;
			this.entityData.set(ATTACKING, true);
		}
		return hit;
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Untamed golems, or golems owned by someone else, ignore the interaction.
		if (!this.isTame() || !this.isOwnedBy(player)) {
			return InteractionResult.PASS;
		}

		if (player.isShiftKeyDown()) {
			// Shift+right-click sends the golem back underground.
			if (this.level() instanceof ServerLevel) {
				this.beginBurrow();
			}
			return InteractionResult.SUCCESS;
		}

		// Riding requires stage 2 or higher and no emerge or burrow in progress.
		if (this.getGolemStage() >= 2 && !this.isEmerging() && !this.isBurrowing()) {
			if (this.level() instanceof ServerLevel && !this.isVehicle()) {
				player.startRiding(this);
			}
			return InteractionResult.SUCCESS;
		}

		return InteractionResult.PASS;
	}

	@Override
	protected boolean canAddPassenger(Entity passenger) {
		// The same conditions as mobInteract, so mounts started by other paths are gated too.
		return this.getGolemStage() >= 2
			&& !this.isEmerging()
			&& !this.isBurrowing()
			&& passenger instanceof Player player
			&& this.isOwnedBy(player)
			&& this.getPassengers().isEmpty();
	}

	@Override
	public LivingEntity getControllingPassenger() {
		Entity first = this.getFirstPassenger();
		// Stage 1 never yields a controller even if something is seated.
		return this.getGolemStage() >= 2 && first instanceof Player player && this.isOwnedBy(player) ? player : null;
	}

	@Override
	protected void tickRidden(Player player, Vec3 movementInput) {
		this.getNavigation().stop();
		this.setTarget(null);
		// Sprinting is forced off and pitch is kept level. Yaw snaps to the rider as a whole,
		// including the previous-tick fields.
		this.setSprinting(false);
		this.setXxa(0.0F);
		this.setYya(0.0F);
		this.setZza(0.0F);
		super.tickRidden(player, movementInput);

		float yaw = player.getYRot();
		this.setYRot(yaw);
		this.yRotO = yaw;
		this.setYBodyRot(yaw);
		this.yBodyRotO = yaw;
		this.setYHeadRot(yaw);
		this.yHeadRotO = yaw;
		this.setXRot(0.0F);
	}

	@Override
	protected Vec3 getRiddenInput(Player player, Vec3 movementInput) {
		// Strafing is 58% of rider input and reversing is 35%.
		double sideways = player.xxa * 0.58;
		double forward = player.zza;
		if (forward < 0.0) {
			forward *= 0.35;
		}
		return new Vec3(sideways, 0.0, forward);
	}

	@Override
	protected float getRiddenSpeed(Player player) {
		// Stage 3 moves slower when ridden. Stage 1 gets 0.28 but cannot be mounted.
		return this.getGolemStage() >= 3 ? 0.24F : 0.28F;
	}

	@Override
	public Vec3 getPassengerRidingPosition(Entity passenger) {
		// Seat the player on top of the golem.
		if (this.getGolemStage() >= 2 && passenger instanceof Player) {
			// Sits just above the hitbox top: 2.9 × 2 + 0.08 = 5.88 at stage 2, and 11.68 at stage
			// 3.
			return new Vec3(
				this.getX(),
				this.getY() + 2.9 * this.stageScale() + 0.08,
				this.getZ()
			);
		}

		return super.getPassengerRidingPosition(passenger);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("ShinobiGolemStage", this.getGolemStage());
		output.putBoolean("ShinobiGolemEmerging", this.isEmerging());
		output.putBoolean("ShinobiGolemBurrowing", this.isBurrowing());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Stage is clamped on load. Stats are applied without a refill, so saved health is kept
		// and scaled only if the maximum shrank.
		this.entityData.set(GOLEM_STAGE, Math.max(1, Math.min(3, input.getIntOr("ShinobiGolemStage", 1))));
		this.entityData.set(EMERGING, input.getBooleanOr("ShinobiGolemEmerging", false));
		this.entityData.set(BURROWING, input.getBooleanOr("ShinobiGolemBurrowing", false));
		this.applyStageStats(false);
		this.refreshDimensions();
		// The transition tick counters are not saved, so an emerge or burrow in progress at save
		// time restarts its 30 ticks after loading.
		if (this.isEmerging() || this.isBurrowing()) {
			this.setNoAi(true);
			this.setInvulnerable(true);
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Priority is burrow, emerge, attack, walk (above 0.05 blocks per tick horizontally), then
		// idle, with a 5-tick transition.
		controllers.add(new AnimationController<>("body", 5, state -> {
			if (this.isBurrowing()) {
				return state.setAndContinue(BURROW_ANIMATION);
			}
			if (this.isEmerging()) {
				return state.setAndContinue(EMERGE_ANIMATION);
			}
			if (this.isAttackAnimating()) {
				return state.setAndContinue(ATTACK_ANIMATION);
			}
			if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0025) {
				return state.setAndContinue(WALK_ANIMATION);
			}
			return state.setAndContinue(IDLE_ANIMATION);
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.geoCache;
	}
}
