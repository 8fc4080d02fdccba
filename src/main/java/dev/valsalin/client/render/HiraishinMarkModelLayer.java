/*
 * Builds the mesh for the hiraishin mark: one nearly flat plate textured from a 16 by 16 image.
 */
package dev.valsalin.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class HiraishinMarkModelLayer {
	public static final String MARK = "mark";

	private HiraishinMarkModelLayer() {
	}

	public static LayerDefinition createLayerDefinition() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// The box runs from -2 to 2 on X, -0.01 to 0.01 on Y and -4 to 4 on Z. That makes it a 4
		// by 8 plate, 0.02 thick, centred on the origin and posed with no offset or rotation.
		root.addOrReplaceChild(
				MARK,
				CubeListBuilder.create()
						.texOffs(0, 0)
						.addBox(-2.0F, -0.01F, -4.0F, 4.0F, 0.02F, 8.0F),
				PartPose.ZERO
		);
		return LayerDefinition.create(mesh, 16, 16);
	}
}
