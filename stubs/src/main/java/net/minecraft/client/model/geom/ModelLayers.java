/** Stand-in for Minecraft's ModelLayers: the vanilla layer locations the mod and the stand-in's renderers bake. */
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

/**
 * Only a few of Minecraft's locations, and none is recorded in a set of all layers.
 */
public final class ModelLayers {
	public static final ModelLayerLocation CAT = main("cat");
	public static final ModelLayerLocation PLAYER = main("player");
	public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
	public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = armor("player");

	private ModelLayers() {
	}

	private static ModelLayerLocation main(String model) {
		return new ModelLayerLocation(Identifier.fromNamespaceAndPath("minecraft", model), "main");
	}

	private static ArmorModelSet<ModelLayerLocation> armor(String model) {
		Identifier id = Identifier.fromNamespaceAndPath("minecraft", model);
		return new ArmorModelSet<>(new ModelLayerLocation(id, "helmet"), new ModelLayerLocation(id, "chestplate"),
				new ModelLayerLocation(id, "leggings"), new ModelLayerLocation(id, "boots"));
	}
}
