package dev.valsalin.item;

import dev.valsalin.entity.ModEntityTypes;

import net.minecraft.world.item.Item;

/** Scroll holding the Karasu puppet; see PuppetScrollItem for the summoning. */
public final class KarasuScrollItem extends PuppetScrollItem {
	public KarasuScrollItem(Item.Properties properties) {
		super(properties, ModEntityTypes.KARASU);
	}
}
