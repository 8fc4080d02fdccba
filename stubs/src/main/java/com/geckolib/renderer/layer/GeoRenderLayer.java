/** Stand-in for GeckoLib's GeoRenderLayer: an extra layer of a GeckoLib renderer; draws nothing. */
package com.geckolib.renderer.layer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;

public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
	protected final GeoRenderer<T, O, R> renderer;

	protected GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
		this.renderer = renderer;
	}

	public GeoRenderer<T, O, R> getRenderer() {
		return renderer;
	}
}
