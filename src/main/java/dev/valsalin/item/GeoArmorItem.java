package dev.valsalin.item;

import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.renderer.GeoArmorRenderer;

import java.util.function.Consumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A wearable item that GeckoLib draws through the renderer its subclass makes. It has no
 * animations.
 */
abstract class GeoArmorItem extends NoAnimationGeoItem {
	GeoArmorItem(Item.Properties properties) {
		super(properties);
	}

	/**
	 * Makes this item's renderer.
	 */
	abstract GeoArmorRenderer<?, ?> createArmorRenderer();

	/**
	 * The renderer is created on first use and then reused for this item.
	 */
	@Override
	public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
		consumer.accept(new GeoRenderProvider() {
			private GeoArmorRenderer<?, ?> renderer;

			@Override
			public GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack itemStack, EquipmentSlot equipmentSlot) {
				if (this.renderer == null) {
					this.renderer = GeoArmorItem.this.createArmorRenderer();
				}
				return this.renderer;
			}
		});
	}
}
