package dev.valsalin.item;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.util.GeckoLibUtil;

import dev.valsalin.client.render.ProtectorGeoArmorRenderer;

import java.util.function.Consumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Forehead protector of Iwagakure, worn in the helmet slot. GeckoLib draws it on the
 * head through ProtectorGeoArmorRenderer, created on first use and then reused. It has no
 * animations.
 */
public final class IwagakureProtectorItem extends Item implements GeoItem {
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

	public IwagakureProtectorItem(ArmorMaterial material, ArmorType type, Item.Properties properties) {
		super(properties.humanoidArmor(material, type));
	}

	@Override
	public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
		consumer.accept(new GeoRenderProvider() {
			private ProtectorGeoArmorRenderer<IwagakureProtectorItem> renderer;

			@Override
			public GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack itemStack, EquipmentSlot equipmentSlot) {
				if (this.renderer == null) {
					this.renderer = new ProtectorGeoArmorRenderer<>(IwagakureProtectorItem.this);
				}
				return this.renderer;
			}
		});
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.geoCache;
	}
}
