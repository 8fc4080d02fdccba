/*
 * Lets GeckoLib draw subclass items as a static model. The cache is built once per item when it is
 * constructed, and registerControllers adds nothing, so no animation ever runs.
 */
package dev.valsalin.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.world.item.Item;

/**
 * An item that GeckoLib draws with its model alone: it registers no animation controllers.
 */
abstract class NoAnimationGeoItem extends Item implements GeoItem {
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	NoAnimationGeoItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		// Every call returns the same cache, made when the field was initialized.
		return this.geoCache;
	}
}
