/** Stand-in for GeckoLib's GeoRenderProvider: hands out the renderer an animatable item is drawn with; none by default. */
package com.geckolib.animatable.client;

import com.geckolib.renderer.GeoArmorRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public interface GeoRenderProvider {
	default @Nullable GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack itemStack, EquipmentSlot equipmentSlot) {
		return null;
	}
}
