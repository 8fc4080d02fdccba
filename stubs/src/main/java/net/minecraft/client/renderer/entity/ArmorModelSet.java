/** Stand-in for Minecraft's ArmorModelSet: one value per armor piece (head, chest, legs, feet). */
package net.minecraft.client.renderer.entity;

import java.util.function.Function;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;

public record ArmorModelSet<T>(T head, T chest, T legs, T feet) {
	public <U> ArmorModelSet<U> map(Function<? super T, ? extends U> mapper) {
		return new ArmorModelSet<>(mapper.apply(head), mapper.apply(chest), mapper.apply(legs), mapper.apply(feet));
	}

	public static <M extends HumanoidModel<?>> ArmorModelSet<M> bake(ArmorModelSet<ModelLayerLocation> locations,
			EntityModelSet modelSet, Function<ModelPart, M> factory) {
		return locations.map(location -> factory.apply(modelSet.bakeLayer(location)));
	}
}
