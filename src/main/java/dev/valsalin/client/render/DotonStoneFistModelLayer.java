/*
 * Registers and defines the single-box model used for the stone fist: initialize registers LAYER
 * with createLayerDefinition, which builds a root holding one stone_arm box on a 32 by 32 texture.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

public final class DotonStoneFistModelLayer {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "doton_kengan_stone_fist"),
		"main"
	);

	/**
	 * Must match the child name the stone fist render layer looks up.
	 */
	public static final String STONE_ARM = "stone_arm";

	private DotonStoneFistModelLayer() {
	}

	public static void initialize() {
		ModelLayerRegistry.registerModelLayer(LAYER, DotonStoneFistModelLayer::createLayerDefinition);
	}

	public static LayerDefinition createLayerDefinition() {
		MeshDefinition mesh = new MeshDefinition();
		// The box spans x and z from -2.8 to 2.8 and y from -2.6 to 10.6 pixels, wider than a
		// player arm so it sits around it.
		mesh.getRoot().addOrReplaceChild(
			STONE_ARM,
			CubeListBuilder.create()
				.texOffs(0, 0)
				.addBox(-2.8F, -2.6F, -2.8F, 5.6F, 13.2F, 5.6F),
			PartPose.ZERO
		);
		return LayerDefinition.create(mesh, 32, 32);
	}
}
