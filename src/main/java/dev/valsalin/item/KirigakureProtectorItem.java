package dev.valsalin.item;

import com.geckolib.renderer.GeoArmorRenderer;

import dev.valsalin.client.render.ProtectorGeoArmorRenderer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Forehead protector of Kirigakure, worn in the helmet slot. GeckoLib draws it on the
 * head through ProtectorGeoArmorRenderer, created on first use and then reused. It has no
 * animations.
 */
public final class KirigakureProtectorItem extends GeoArmorItem {
	public KirigakureProtectorItem(ArmorMaterial material, ArmorType type, Item.Properties properties) {
		super(properties.humanoidArmor(material, type));
	}

	@Override
	GeoArmorRenderer<?, ?> createArmorRenderer() {
		return new ProtectorGeoArmorRenderer<>(this);
	}
}
