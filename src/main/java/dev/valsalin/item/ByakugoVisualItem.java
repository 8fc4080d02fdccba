package dev.valsalin.item;

import net.minecraft.world.item.Item;

/**
 * Never held or worn: ByakugoSealRenderLayer draws the byakugo seal and the hundred-seal from the
 * two instances of this class through a GeckoLib renderer. It has no animations.
 */
public final class ByakugoVisualItem extends NoAnimationGeoItem {
	public ByakugoVisualItem(Item.Properties properties) {
		super(properties);
	}
}
