/** Stand-in for Minecraft's DamageSource: damage type key, causing entity and direct entity. */
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
	private final ResourceKey<DamageType> type;
	private final Entity causingEntity;
	private final Entity directEntity;
	private final Vec3 damageSourcePosition;

	public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
		this(type, directEntity, causingEntity, null);
	}

	public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
		this.damageSourcePosition = position;
	}

	public DamageSource(ResourceKey<DamageType> type, Entity entity) {
		this(type, entity, entity);
	}

	public DamageSource(ResourceKey<DamageType> type) {
		this(type, null, null);
	}

	public boolean is(ResourceKey<DamageType> key) {
		return this.type.equals(key);
	}

	public Entity getEntity() {
		return this.causingEntity;
	}

	public Entity getDirectEntity() {
		return this.directEntity;
	}

	public ItemStack getWeaponItem() {
		return this.directEntity instanceof LivingEntity living ? living.getMainHandItem() : null;
	}

	public Vec3 getSourcePosition() {
		if (this.damageSourcePosition != null) {
			return this.damageSourcePosition;
		}
		return this.directEntity != null ? this.directEntity.position() : null;
	}

	/**
	 * Returns the key's path, while Minecraft returns the registered DamageType's message id,
	 * which differs for some types (mob_attack's is "mob", player_attack's is "player").
	 */
	public String getMsgId() {
		return this.type.identifier().getPath();
	}

	@Override
	public String toString() {
		return "DamageSource (" + this.getMsgId() + ")";
	}
}
