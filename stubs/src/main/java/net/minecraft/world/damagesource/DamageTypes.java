/** Stand-in for Minecraft's DamageTypes: keys of the damage types the mod and the stand-in use. */
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
	public static final ResourceKey<DamageType> GENERIC = create("generic");
	public static final ResourceKey<DamageType> IN_WALL = create("in_wall");
	public static final ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
	public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
	public static final ResourceKey<DamageType> THROWN = create("thrown");
	public static final ResourceKey<DamageType> EXPLOSION = create("explosion");
	public static final ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");
	public static final ResourceKey<DamageType> FALL = create("fall");
	public static final ResourceKey<DamageType> MAGIC = create("magic");

	private DamageTypes() {
	}

	private static ResourceKey<DamageType> create(String name) {
		return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("minecraft", name));
	}
}
