package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;

import net.minecraft.world.item.Item;

/** Scroll holding the Kuroari puppet; see PuppetScrollItem for the summoning. */
public final class KuroariScrollItem extends PuppetScrollItem {
	public KuroariScrollItem(Item.Properties properties) {
		super(properties, ModEntityTypes.KUROARI);
	}
}
