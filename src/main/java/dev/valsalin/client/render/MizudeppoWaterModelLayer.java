/*
 * Defines the water bullet's model layer, a root with one child named by WATER that holds a single
 * box on a 16 by 16 texture. initialize registers it with Fabric and must run before any renderer
 * bakes LAYER.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

public final class MizudeppoWaterModelLayer {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "mizudeppo_water_bullet"),
			"main"
	);
	public static final String WATER = "water";

	private MizudeppoWaterModelLayer() {
	}

	public static void initialize() {
		ModelLayerRegistry.registerModelLayer(LAYER, MizudeppoWaterModelLayer::createLayerDefinition);
	}

	public static LayerDefinition createLayerDefinition() {
		MeshDefinition mesh = new MeshDefinition();
		mesh.getRoot().addOrReplaceChild(
				WATER,
				CubeListBuilder.create()
						.texOffs(0, 0)
						.addBox(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F),
				PartPose.ZERO
		);
		return LayerDefinition.create(mesh, 16, 16);
	}
}
