package dev.valsalin.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import net.minecraft.world.item.Item;

/**
 * Never held or worn: ByakugoSealRenderLayer draws the byakugo seal and the hundred-seal from the
 * two instances of this class through a GeckoLib renderer. It has no animations.
 */
public final class ByakugoVisualItem extends Item implements GeoItem {
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	public ByakugoVisualItem(Item.Properties properties) {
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
