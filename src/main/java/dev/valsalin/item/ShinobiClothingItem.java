package dev.valsalin.item;

import com.geckolib.renderer.GeoArmorRenderer;

import dev.valsalin.client.render.ShinobiClothingGeoArmorRenderer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * One class for every clothing piece and suit. GeckoLib draws it through
 * ShinobiClothingGeoArmorRenderer, which picks the body segments per item, and the six flags say
 * which overlay layers of the wearer's skin it hides, in the order ModItems passes them: hat,
 * jacket, left sleeve, right sleeve, left pants, right pants. It has no animations.
 */
public final class ShinobiClothingItem extends GeoArmorItem implements ShinobiOverlayHider {
	private final boolean hidesHat;
	private final boolean hidesJacket;
	private final boolean hidesLeftSleeve;
	private final boolean hidesRightSleeve;
	private final boolean hidesLeftPants;
	private final boolean hidesRightPants;

	public ShinobiClothingItem(
		ArmorMaterial material,
		ArmorType type,
		Item.Properties properties,
		boolean hidesHat,
		boolean hidesJacket,
		boolean hidesLeftSleeve,
		boolean hidesRightSleeve,
		boolean hidesLeftPants,
		boolean hidesRightPants
	) {
		super(properties.humanoidArmor(material, type));
		this.hidesHat = hidesHat;
		this.hidesJacket = hidesJacket;
		this.hidesLeftSleeve = hidesLeftSleeve;
		this.hidesRightSleeve = hidesRightSleeve;
		this.hidesLeftPants = hidesLeftPants;
		this.hidesRightPants = hidesRightPants;
	}

	@Override
	public boolean hidesHat() {
		return this.hidesHat;
	}

	@Override
	public boolean hidesJacket() {
		return this.hidesJacket;
	}

	@Override
	public boolean hidesLeftSleeve() {
		return this.hidesLeftSleeve;
	}

	@Override
	public boolean hidesRightSleeve() {
		return this.hidesRightSleeve;
	}

	@Override
	public boolean hidesLeftPants() {
		return this.hidesLeftPants;
	}

	@Override
	public boolean hidesRightPants() {
		return this.hidesRightPants;
	}

	@Override
	GeoArmorRenderer<?, ?> createArmorRenderer() {
		return new ShinobiClothingGeoArmorRenderer(this);
	}
}
