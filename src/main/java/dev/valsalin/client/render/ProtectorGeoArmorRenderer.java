/*
 * Draws a GeckoLib armor item only as a helmet. The head slot yields a single HEAD segment, and
 * that segment is bound to the model bone named "bipedHead".
 */
package dev.valsalin.client.render;

import com.geckolib.animatable.GeoItem;
import com.geckolib.renderer.GeoArmorRenderer;

import java.util.List;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

public final class ProtectorGeoArmorRenderer<T extends Item & GeoItem>
		extends GeoArmorRenderer<T, HumanoidRenderState> {

	public ProtectorGeoArmorRenderer(T animatable) {
		super(animatable);
	}

	@Override
	public List<GeoArmorRenderer.ArmorSegment> getSegmentsForSlot(HumanoidRenderState renderState, EquipmentSlot slot) {
		if (slot == EquipmentSlot.HEAD) {
			return List.of(GeoArmorRenderer.ArmorSegment.HEAD);
		}

		// Only the head slot is rendered.
		return List.of();
	}

	@Override
	public String getBoneNameForSegment(HumanoidRenderState renderState, GeoArmorRenderer.ArmorSegment segment) {
		if (segment == GeoArmorRenderer.ArmorSegment.HEAD) {
			return "bipedHead";
		}

		// Segments other than HEAD keep the base class's bone names.
		return super.getBoneNameForSegment(renderState, segment);
	}
}
