/** Stand-in for Minecraft's TamableAnimal: tame flag, owner (UUID plus cached entity), ordered-to-sit and sitting pose. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class TamableAnimal extends Animal {
	private boolean tame;
	private UUID ownerUuid;
	private LivingEntity ownerCache;
	private boolean orderedToSit;
	private boolean inSittingPose;

	protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
	}

	public boolean isTame() {
		return this.tame;
	}

	public void setTame(boolean tame, boolean applyTamingSideEffects) {
		this.tame = tame;
		if (applyTamingSideEffects) {
			this.applyTamingSideEffects();
		}
	}

	protected void applyTamingSideEffects() {
	}

	/**
	 * Unlike Minecraft, this stub fires no tame-animal advancement trigger when the player is a
	 * server player.
	 */
	public void tame(Player player) {
		this.setTame(true, true);
		this.setOwner(player);
	}

	public void setOwner(LivingEntity owner) {
		this.ownerCache = owner;
		this.ownerUuid = owner == null ? null : owner.getUUID();
	}

	public LivingEntity getOwner() {
		if (this.ownerUuid == null) {
			return null;
		}
		if ((this.ownerCache == null || this.ownerCache.isRemoved()) && this.level() instanceof ServerLevel serverLevel) {
			this.ownerCache = serverLevel.getEntity(this.ownerUuid) instanceof LivingEntity living ? living : null;
		}
		return this.ownerCache;
	}

	public boolean isOwnedBy(LivingEntity entity) {
		return entity != null && entity.getUUID().equals(this.ownerUuid);
	}

	public boolean isOrderedToSit() {
		return this.orderedToSit;
	}

	public void setOrderedToSit(boolean orderedToSit) {
		this.orderedToSit = orderedToSit;
	}

	public boolean isInSittingPose() {
		return this.inSittingPose;
	}

	public void setInSittingPose(boolean inSittingPose) {
		this.inSittingPose = inSittingPose;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("Tame", this.tame);
		output.putString("Owner", this.ownerUuid == null ? "" : this.ownerUuid.toString());
		output.putBoolean("Sitting", this.orderedToSit);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.tame = input.getBooleanOr("Tame", false);
		String owner = input.getStringOr("Owner", "");
		this.ownerUuid = owner.isEmpty() ? null : UUID.fromString(owner);
		this.orderedToSit = input.getBooleanOr("Sitting", false);
		this.inSittingPose = this.orderedToSit;
	}
}
