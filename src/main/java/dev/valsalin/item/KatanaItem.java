package dev.valsalin.item;

import net.minecraft.world.item.Item;

/**
 * A katana, a plain sword in the hand (stats from ModItems). It is a GeckoLib item only so that
 * KatanaBackRenderLayer can draw it on the wearer's back; it has no animations.
 */
public final class KatanaItem extends NoAnimationGeoItem {
	public KatanaItem(Item.Properties properties) {
		super(properties);
	}
}
