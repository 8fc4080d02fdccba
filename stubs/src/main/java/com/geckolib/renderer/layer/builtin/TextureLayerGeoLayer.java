/** Stand-in for GeckoLib's TextureLayerGeoLayer: re-draws the model with another texture; keeps the texture and render type. */
package com.geckolib.renderer.layer.builtin;

import java.util.function.Function;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.GeoRenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Has no render step, so nothing is drawn, unlike GeckoLib's layer, which re-renders the model.
 */
public class TextureLayerGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
	private final Identifier texture;
	private final Function<Identifier, RenderType> renderType;

	public TextureLayerGeoLayer(GeoRenderer<T, O, R> renderer, Identifier texture, Function<Identifier, RenderType> renderType) {
		super(renderer);
		this.texture = texture;
		this.renderType = renderType;
	}

	public Identifier getTexture() {
		return texture;
	}

	public RenderType getRenderType() {
		return renderType.apply(texture);
	}
}
