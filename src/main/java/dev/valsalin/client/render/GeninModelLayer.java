/*
 * Registers two model layer definitions for the genin entity, one for the wide-armed player mesh
 * and one for the slim-armed mesh. Both are built from the vanilla player mesh on a 64 by 64
 * texture. initialize must run before either layer is baked.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.resources.Identifier;

public final class GeninModelLayer {
	public static final ModelLayerLocation STEVE_LAYER = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "genin_steve"),
			"main"
	);
	public static final ModelLayerLocation SLIM_LAYER = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "genin_slim"),
			"main"
	);

	private GeninModelLayer() {
	}

	public static void initialize() {
		// The suppliers are lazy, so each mesh is built only when the registry asks for its
		// definition.
		ModelLayerRegistry.registerModelLayer(STEVE_LAYER, () -> createBodyLayer(false));
		ModelLayerRegistry.registerModelLayer(SLIM_LAYER, () -> createBodyLayer(true));
	}

	private static LayerDefinition createBodyLayer(boolean slim) {
		// A CubeDeformation of 0 adds no inflation to the boxes. 64 by 64 is the texture width and
		// height the UVs are laid out for.
		return LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.0F), slim), 64, 64);
	}
}
