package dev.valsalin.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.world.item.Item;

/**
 * The giant folding fan, a plain melee weapon in the hand (stats from ModItems) that the Futon
 * techniques require. It is a GeckoLib item only so that GiantFoldingFanBackRenderLayer can draw it
 * on the wearer's back; it has no animations.
 */
public final class GiantFoldingFanItem extends Item implements GeoItem {
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	public GiantFoldingFanItem(Item.Properties properties) {
		super(properties);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.geoCache;
	}
}
