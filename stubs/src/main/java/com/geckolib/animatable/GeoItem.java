/** Stand-in for GeckoLib's GeoItem: an animatable item, which may hand its render provider to the client. */
package com.geckolib.animatable;

import java.util.function.Consumer;

import com.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
	/** Gives the consumer this item's render provider; items without one give nothing. */
	default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
	}
}
