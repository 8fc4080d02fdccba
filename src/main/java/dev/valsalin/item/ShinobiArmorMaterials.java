package dev.valsalin.item;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * Armor materials for the mod's wearables. Nothing in the mod gives these pieces any protection,
 * so every defense, toughness and knockback resistance is 0. They are cloth, so durability (5),
 * enchantability (15), equip sound and repair tag are leather's. Each material has its own
 * equipment asset id, named like the constant.
 */
public final class ShinobiArmorMaterials {
	/**
	 * Holds only static members and is never instantiated.
	 */
	private ShinobiArmorMaterials() {}

	public static final ArmorMaterial PROTECTOR = cloth("protector");
	public static final ArmorMaterial CHUNIN_VEST = cloth("chunin_vest");
	public static final ArmorMaterial CLOTHING = cloth("clothing");
	public static final ArmorMaterial SUIT = cloth("suit");

	private static ArmorMaterial cloth(String assetPath) {
		return new ArmorMaterial(
			5,
			Map.of(
				ArmorType.HELMET, 0,
				ArmorType.CHESTPLATE, 0,
				ArmorType.LEGGINGS, 0,
				ArmorType.BOOTS, 0
			),
			15,
			SoundEvents.ARMOR_EQUIP_LEATHER,
			0.0F,
			0.0F,
			ItemTags.REPAIRS_LEATHER_ARMOR,
			ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("steve_way_of_shinobi", assetPath))
		);
	}
}
