/** Stand-in for Minecraft's Mob: goal and target selectors, navigation, look control, target, no-AI and persistence flags, drop chances. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Mob extends LivingEntity {
	public final GoalSelector goalSelector = new GoalSelector();
	public final GoalSelector targetSelector = new GoalSelector();
	protected PathNavigation navigation;
	protected LookControl lookControl;
	private LivingEntity target;
	private boolean noAi;
	private boolean persistenceRequired;
	private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.navigation = new PathNavigation(this);
		this.lookControl = new LookControl(this);
		// This stub registers goals on every level; Minecraft registers them only when the level
		// is not client-side.
		this.registerGoals();
	}

	public static AttributeSupplier.Builder createMobAttributes() {
		return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
	}

	protected void registerGoals() {
	}

	public void finalizeSpawn(ServerLevel level, EntitySpawnReason reason) {
	}

	/**
	 * Only these two flags are saved here; Minecraft also saves loot pickup, drop chances, leash
	 * and more.
	 */
	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("NoAI", this.noAi);
		output.putBoolean("PersistenceRequired", this.persistenceRequired);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.noAi = input.getBooleanOr("NoAI", false);
		this.persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
	}

	public PathNavigation getNavigation() {
		return this.navigation;
	}

	public LookControl getLookControl() {
		return this.lookControl;
	}

	public LivingEntity getTarget() {
		return this.target;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}

	public boolean isNoAi() {
		return this.noAi;
	}

	public void setNoAi(boolean noAi) {
		this.noAi = noAi;
	}

	public void setPersistenceRequired() {
		this.persistenceRequired = true;
	}

	public void setDropChance(EquipmentSlot slot, float chance) {
		this.dropChances.put(slot, chance);
	}

	protected SoundEvent getAmbientSound() {
		return null;
	}

	/**
	 * This is empty in the stub; Minecraft plays the ambient sound when getAmbientSound gives one.
	 */
	public void playAmbientSound() {
	}

	protected void playEatingSound() {
	}

	/** Right-click on this mob: after the player's own handling, the mob's interaction decides. */
	@Override
	public final InteractionResult interact(Player player, InteractionHand hand) {
		if (!this.isAlive()) {
			return InteractionResult.PASS;
		}
		return this.mobInteract(player, hand);
	}

	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	/**
	 * Only the attack-damage hit happens here; Minecraft also applies knockback, enchantment
	 * effects and fire aspect.
	 */
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
		DamageSource source = this.damageSources().mobAttack(this);
		boolean hurt = target.hurtServer(level, source, damage);
		if (hurt) {
			this.setLastHurtMob(target);
		}
		return hurt;
	}

	@Override
	public void aiStep() {
		if (!this.noAi && this.level() instanceof ServerLevel) {
			this.targetSelector.tick();
			this.goalSelector.tick();
			this.navigation.tick();
			this.lookControl.tick();
		}
		super.aiStep();
	}
}
