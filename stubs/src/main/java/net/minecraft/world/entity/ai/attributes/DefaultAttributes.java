/** Stand-in for Minecraft's DefaultAttributes: attribute suppliers by entity type, Fabric-registered ones first. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.polarbear.PolarBear;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
	private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

	static {
		SUPPLIERS.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
		SUPPLIERS.put(EntityType.CAT, Cat.createAttributes().build());
		SUPPLIERS.put(EntityType.CHICKEN, Chicken.createAttributes().build());
		SUPPLIERS.put(EntityType.COW, Cow.createAttributes().build());
		SUPPLIERS.put(EntityType.PIG, Pig.createAttributes().build());
		SUPPLIERS.put(EntityType.PILLAGER, Pillager.createAttributes().build());
		SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
		SUPPLIERS.put(EntityType.POLAR_BEAR, PolarBear.createAttributes().build());
		SUPPLIERS.put(EntityType.SHEEP, Sheep.createAttributes().build());
		SUPPLIERS.put(EntityType.SKELETON, Skeleton.createAttributes().build());
		SUPPLIERS.put(EntityType.SPIDER, Spider.createAttributes().build());
		SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
		SUPPLIERS.put(EntityType.WOLF, Wolf.createAttributes().build());
		SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
	}

	private DefaultAttributes() {
	}

	/** The type's supplier: one registered through Fabric's registry, else a vanilla one, else plain living attributes. */
	public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
		AttributeSupplier supplier = FabricDefaultAttributeRegistry.get(type);
		if (supplier == null) {
			supplier = SUPPLIERS.get(type);
		}
		// A type with no supplier gets plain living attributes here, while Minecraft's lookup
		// gives null for it.
		return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
	}

}
