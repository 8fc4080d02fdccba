package dev.valsalin.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * The plains chunin vest, worn in the chestplate slot. As a ShinobiVest it hides the jacket and
 * sleeve overlay layers of the wearer's skin. Nothing in the mod renders it, so it is drawn from
 * its material's equipment asset.
 */
public final class PlainsChuninVestItem extends Item implements ShinobiVest {
	public PlainsChuninVestItem(ArmorMaterial material, ArmorType type, Item.Properties properties) {
		super(properties.humanoidArmor(material, type));
	}
}
