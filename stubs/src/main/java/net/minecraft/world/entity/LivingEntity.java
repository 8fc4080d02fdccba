/** Stand-in for Minecraft's LivingEntity: health, attributes with modifiers (the main-hand item's attack damage among them), effects, equipment, item use counted down each tick, last-hurt bookkeeping, death (after-death event), sleeping (stop-sleeping event), riding input and plain movement. */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
	private static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.fromNamespaceAndPath("minecraft", "base_attack_damage");
	private final AttributeMap attributes;
	private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private float health;
	protected boolean dead;
	public int deathTime;
	public int hurtTime;
	protected float lastHurt;

	public float xxa;
	public float yya;
	public float zza;
	public float yBodyRot;
	public float yBodyRotO;
	public float yHeadRot;
	public float yHeadRotO;
	public boolean swinging;
	public int swingTime;
	public InteractionHand swingingArm;
	protected boolean jumping;
	private float speed;

	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	private LivingEntity lastHurtMob;
	private int lastHurtMobTimestamp;

	protected ItemStack useItem = ItemStack.EMPTY;
	protected int useItemRemaining;
	private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
	private boolean ignoreFallDamageFromCurrentImpulse;
	private Vec3 currentImpulseImpactPos;
	private BlockPos sleepingPos;
	private Item lastMainHandItem;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type), this::onAttributeUpdated);
		this.health = this.getMaxHealth();
		this.refreshDimensions();
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder()
				.add(Attributes.MAX_HEALTH)
				.add(Attributes.KNOCKBACK_RESISTANCE)
				.add(Attributes.MOVEMENT_SPEED)
				.add(Attributes.ARMOR)
				.add(Attributes.SCALE)
				.add(Attributes.STEP_HEIGHT);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
	}

	// ---- attributes ----

	/** A changed scale resizes the hitbox; a lowered max health caps the current health. */
	private void onAttributeUpdated(AttributeInstance instance) {
		if (this.attributes == null) {
			return;
		}
		if (instance.getAttribute() == Attributes.SCALE) {
			this.refreshDimensions();
		} else if (instance.getAttribute() == Attributes.MAX_HEALTH && this.health > this.getMaxHealth()) {
			this.setHealth(this.getMaxHealth());
		}
	}

	public AttributeInstance getAttribute(Holder<Attribute> attribute) {
		return this.attributes.getInstance(attribute);
	}

	public double getAttributeValue(Holder<Attribute> attribute) {
		return this.attributes.getValue(attribute);
	}

	public double getAttributeBaseValue(Holder<Attribute> attribute) {
		return this.attributes.getBaseValue(attribute);
	}

	public float getScale() {
		return (float) this.getAttributeValue(Attributes.SCALE);
	}

	@Override
	public EntityDimensions getDimensions(Pose pose) {
		return this.getDefaultDimensions(pose).scale(this.getScale());
	}

	/** The box a melee attack must reach to hit this entity. */
	public AABB getHitbox() {
		return this.getBoundingBox();
	}

	public float getSpeed() {
		return this.speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	// ---- health and damage ----

	public float getHealth() {
		return this.health;
	}

	public void setHealth(float health) {
		this.health = Math.max(0.0F, Math.min(health, this.getMaxHealth()));
	}

	public float getMaxHealth() {
		return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
	}

	public void heal(float amount) {
		if (this.health > 0.0F) {
			this.setHealth(this.health + amount);
		}
	}

	public boolean isDeadOrDying() {
		return this.health <= 0.0F;
	}

	@Override
	public boolean isAlive() {
		return !this.isRemoved() && this.health > 0.0F;
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// No damage type bypasses the cooldown and no armor, resistance, absorption or knockback
		// applies, unlike Minecraft.
		if (this.isInvulnerable() || this.isRemoved() || this.isDeadOrDying() || amount <= 0.0F) {
			return false;
		}
		float dealt;
		if (this.invulnerableTime > 10) {
			if (amount <= this.lastHurt) {
				return false;
			}
			dealt = amount - this.lastHurt;
			this.lastHurt = amount;
		} else {
			this.lastHurt = amount;
			this.invulnerableTime = 20;
			this.hurtTime = 10;
			dealt = amount;
		}
		if (source.getEntity() instanceof LivingEntity attacker) {
			this.setLastHurtByMob(attacker);
			attacker.setLastHurtMob(this);
		}
		this.setHealth(this.health - dealt);
		if (this.isDeadOrDying()) {
			this.die(source);
		}
		return true;
	}

	/** Fall damage: one point per block fallen beyond the first three. */
	@Override
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
		// Three blocks and no extra factor are fixed here; Minecraft reads the safe fall distance
		// and fall damage multiplier attributes.
		int damage = (int) Math.ceil((fallDistance - 3.0) * damageMultiplier);
		if (damage <= 0 || !(this.level() instanceof ServerLevel serverLevel)) {
			return false;
		}
		return this.hurtServer(serverLevel, source, damage);
	}

	public void die(DamageSource source) {
		if (this.isRemoved() || this.dead) {
			return;
		}
		this.dead = true;
		// Minecraft also drops loot and experience and credits the killer; here only the empty
		// equipment hook and the event run.
		if (this.level() instanceof ServerLevel serverLevel) {
			this.dropEquipment(serverLevel);
			ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
		}
	}

	protected void dropEquipment(ServerLevel level) {
	}

	public LivingEntity getLastHurtByMob() {
		return this.lastHurtByMob;
	}

	public int getLastHurtByMobTimestamp() {
		return this.lastHurtByMobTimestamp;
	}

	public void setLastHurtByMob(LivingEntity mob) {
		this.lastHurtByMob = mob;
		this.lastHurtByMobTimestamp = this.tickCount;
	}

	public LivingEntity getLastHurtMob() {
		return this.lastHurtMob;
	}

	public int getLastHurtMobTimestamp() {
		return this.lastHurtMobTimestamp;
	}

	public void setLastHurtMob(Entity entity) {
		if (entity instanceof LivingEntity living) {
			this.lastHurtMob = living;
		}
		this.lastHurtMobTimestamp = this.tickCount;
	}

	public void setIgnoreFallDamageFromCurrentImpulse(boolean ignore, Vec3 impactPos) {
		this.ignoreFallDamageFromCurrentImpulse = ignore;
		this.currentImpulseImpactPos = impactPos;
	}

	// ---- sleeping ----

	/** Lies down in the bed at the position (as after using a bed). */
	public void startSleeping(BlockPos pos) {
		// Minecraft also sets the sleeping pose, moves the entity onto the bed and marks the bed
		// occupied; here only the position is kept.
		this.sleepingPos = pos;
		this.setDeltaMovement(Vec3.ZERO);
	}

	public boolean isSleeping() {
		return this.sleepingPos != null;
	}

	/** Wakes up (at morning or when leaving the bed); Fabric's stop-sleeping event fires with the bed position. */
	public void stopSleeping() {
		BlockPos pos = this.sleepingPos;
		if (pos == null) {
			return;
		}
		this.sleepingPos = null;
		EntitySleepEvents.STOP_SLEEPING.invoker().onStopSleeping(this, pos);
	}

	// ---- effects ----

	public boolean addEffect(MobEffectInstance effect) {
		return this.addEffect(effect, null);
	}

	public boolean addEffect(MobEffectInstance effect, Entity source) {
		MobEffectInstance old = this.activeEffects.get(effect.getEffect());
		// Minecraft merges with the old effect, keeping a longer duration at equal amplifier; here
		// anything not weaker replaces it outright.
		if (old != null && old.getAmplifier() > effect.getAmplifier()) {
			return false;
		}
		this.activeEffects.put(effect.getEffect(), effect);
		return true;
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return this.activeEffects.containsKey(effect);
	}

	public MobEffectInstance getEffect(Holder<MobEffect> effect) {
		return this.activeEffects.get(effect);
	}

	protected void tickEffects() {
		this.activeEffects.values().removeIf(instance -> !instance.tick());
	}

	// ---- equipment and hands ----

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		this.equipment.put(slot, stack);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return this.getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		this.setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	public ItemStack getMainHandItem() {
		return this.getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public ItemStack getOffhandItem() {
		return this.getItemBySlot(EquipmentSlot.OFFHAND);
	}

	public HumanoidArm getMainArm() {
		return HumanoidArm.RIGHT;
	}

	public void swing(InteractionHand hand) {
		this.swing(hand, false);
	}

	public void swing(InteractionHand hand, boolean updateSelf) {
		// Every call restarts the swing and updateSelf is ignored; Minecraft restarts only past
		// half a swing and sends it to watching clients.
		this.swinging = true;
		this.swingTime = 0;
		this.swingingArm = hand;
	}

	public void take(Entity entity, int amount) {
	}

	public boolean isUsingItem() {
		return !this.useItem.isEmpty();
	}

	public ItemStack getUseItem() {
		return this.useItem;
	}

	public InteractionHand getUsedItemHand() {
		return this.usedItemHand;
	}

	public int getTicksUsingItem() {
		return this.isUsingItem() ? this.useItem.getItem().getUseDuration(this.useItem, this) - this.useItemRemaining : 0;
	}

	public float getTicksUsingItem(float partialTick) {
		return this.isUsingItem() ? this.getTicksUsingItem() + partialTick : 0.0F;
	}

	/** Starts using the item in the hand for the item's use duration (see {@link #updatingUsingItem()}). */
	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = this.getItemInHand(hand);
		if (!stack.isEmpty() && !this.isUsingItem()) {
			this.useItem = stack;
			this.usedItemHand = hand;
			this.useItemRemaining = stack.getItem().getUseDuration(stack, this);
		}
	}

	/**
	 * Each tick of use: the use stops if the hand no longer holds that item; else it counts down, and at zero the
	 * server finishes it (the item's finishUsingItem, whose result goes back into the hand).
	 */
	protected void updatingUsingItem() {
		if (!this.isUsingItem()) {
			return;
		}
		ItemStack held = this.getItemInHand(this.usedItemHand);
		if (!ItemStack.isSameItem(held, this.useItem)) {
			this.stopUsingItem();
			return;
		}
		this.useItem = held;
		// Minecraft also runs the item's per-tick use hook and does not finish items that act on
		// release.
		if (--this.useItemRemaining <= 0 && !this.level().isClientSide()) {
			ItemStack result = held.getItem().finishUsingItem(held, this.level(), this);
			if (result != held) {
				this.setItemInHand(this.usedItemHand, result);
			}
			this.stopUsingItem();
		}
	}

	/** The use key is let go before the use finished: the use stops (the mod's items take no release action). */
	public void releaseUsingItem() {
		this.stopUsingItem();
	}

	public void stopUsingItem() {
		this.useItem = ItemStack.EMPTY;
		this.useItemRemaining = 0;
	}

	// ---- state ----

	public boolean isBaby() {
		return false;
	}

	@Override
	public boolean isPickable() {
		return !this.isRemoved();
	}

	@Override
	public boolean isPushable() {
		return this.isAlive() && !this.isSpectator();
	}

	public boolean onClimbable() {
		return false;
	}

	public boolean isFallFlying() {
		return false;
	}

	public float getVoicePitch() {
		return (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
	}

	/** Same level, and no colliding block on the ray from this entity's eyes to the other's eyes. */
	public boolean hasLineOfSight(Entity other) {
		// Minecraft also answers false when the eyes are over 128 blocks apart; this stub has no
		// range limit.
		if (other.level() != this.level()) {
			return false;
		}
		Vec3 from = this.getEyePosition();
		Vec3 to = other.getEyePosition();
		return this.level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
				net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
	}

	@Override
	public float getYHeadRot() {
		return this.yHeadRot;
	}

	@Override
	public void setYHeadRot(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	@Override
	public void setYBodyRot(float yBodyRot) {
		this.yBodyRot = yBodyRot;
	}

	public void setXxa(float xxa) {
		this.xxa = xxa;
	}

	public void setYya(float yya) {
		this.yya = yya;
	}

	public void setZza(float zza) {
		this.zza = zza;
	}

	public void setJumping(boolean jumping) {
		this.jumping = jumping;
	}

	protected float getJumpPower() {
		// Fixed here; Minecraft uses the jump strength attribute (0.42 by default) times the
		// block's jump factor, plus jump boost.
		return 0.42F;
	}

	protected void jumpFromGround() {
		Vec3 motion = this.getDeltaMovement();
		this.setDeltaMovement(motion.x, Math.max(this.getJumpPower(), motion.y), motion.z);
	}

	// ---- ticking and movement ----

	@Override
	public void tick() {
		this.yBodyRotO = this.yBodyRot;
		this.yHeadRotO = this.yHeadRot;
		super.tick();
		this.detectEquipmentUpdates();
		this.updatingUsingItem();
		if (this.invulnerableTime > 0) {
			this.invulnerableTime--;
		}
		if (this.hurtTime > 0) {
			this.hurtTime--;
		}
		if (this.swinging && ++this.swingTime >= 6) {
			this.swinging = false;
			this.swingTime = 0;
		}
		this.tickEffects();
		this.aiStep();
		if (this.isDeadOrDying() && ++this.deathTime >= 20) {
			this.remove(RemovalReason.KILLED);
		}
	}

	/** Riding resets the fall distance, so a rider takes no fall damage from riding. */
	@Override
	public void rideTick() {
		super.rideTick();
		this.fallDistance = 0.0;
	}

	/**
	 * When the main-hand item changed since the last tick, its attack damage becomes the attack damage attribute's
	 * modifier (the item's attack damage counts the base 1 of a bare hand, so the modifier is the rest).
	 */
	private void detectEquipmentUpdates() {
		// Minecraft applies every attribute modifier of every equipped stack; here only the main
		// hand's attack damage counts.
		Item held = this.getMainHandItem().isEmpty() ? null : this.getMainHandItem().getItem();
		AttributeInstance damage = this.getAttribute(Attributes.ATTACK_DAMAGE);
		if (held == this.lastMainHandItem || damage == null) {
			return;
		}
		this.lastMainHandItem = held;
		damage.removeModifier(BASE_ATTACK_DAMAGE_ID);
		if (held != null && held.attackDamage() > 0.0F) {
			damage.addOrUpdateTransientModifier(new AttributeModifier(BASE_ATTACK_DAMAGE_ID, held.attackDamage() - 1.0, AttributeModifier.Operation.ADD_VALUE));
		}
	}

	public void aiStep() {
		// Minecraft waits 10 ticks between jumps while jump is held; here each grounded tick
		// jumps.
		if (this.jumping && this.onGround()) {
			this.jumpFromGround();
		}
		this.travel(new Vec3(this.xxa, this.yya, this.zza));
	}

	/** Adds the input (turned by the body yaw, scaled by speed) to the motion, moves, then applies gravity and friction; a player rider steers. */
	public void travel(Vec3 input) {
		if (this.getControllingPassenger() instanceof Player rider && this.isAlive()) {
			input = this.getRiddenInput(rider, input);
			this.tickRidden(rider, input);
			this.setSpeed(this.getRiddenSpeed(rider));
		}
		boolean grounded = this.onGround();
		Vec3 motion = this.getDeltaMovement();
		if (input.lengthSqr() > 1.0E-7) {
			// Minecraft scales ground speed by 0.216 over the block friction cubed (1 on ordinary
			// blocks), not 0.75.
			Vec3 v = (input.lengthSqr() > 1.0 ? input.normalize() : input).scale(grounded ? this.getSpeed() * 0.75 : 0.02);
			double sin = Math.sin(Math.toRadians(this.getYRot()));
			double cos = Math.cos(Math.toRadians(this.getYRot()));
			motion = motion.add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin);
		}
		this.setDeltaMovement(motion);
		this.move(MoverType.SELF, motion);
		motion = this.getDeltaMovement();
		// Fixed at ordinary-block friction (0.546); Minecraft uses the block below's friction, so
		// ice slides further.
		double friction = grounded ? 0.546 : 0.91;
		double gravity = this.getGravity();
		this.setDeltaMovement(motion.x * friction, (motion.y - gravity) * 0.98, motion.z * friction);
	}

	@Override
	protected double getDefaultGravity() {
		return 0.08;
	}

	protected void tickRidden(Player player, Vec3 movementInput) {
	}

	protected Vec3 getRiddenInput(Player player, Vec3 movementInput) {
		return movementInput;
	}

	protected float getRiddenSpeed(Player player) {
		return this.getSpeed();
	}
}
