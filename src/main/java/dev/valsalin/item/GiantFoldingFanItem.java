package dev.valsalin.item;

import net.minecraft.world.item.Item;

/**
 * The giant folding fan, a plain melee weapon in the hand (stats from ModItems) that the Futon
 * techniques require. It is a GeckoLib item only so that GiantFoldingFanBackRenderLayer can draw it
 * on the wearer's back; it has no animations.
 */
public final class GiantFoldingFanItem extends NoAnimationGeoItem {
	public GiantFoldingFanItem(Item.Properties properties) {
		super(properties);
	}
}
