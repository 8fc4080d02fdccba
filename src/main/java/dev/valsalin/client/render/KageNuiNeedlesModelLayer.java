/*
 * Defines the mesh for a single shadow needle: a thin box lying along +Z from the origin, which
 * the needle renderer stretches to the needed length.
 */
package dev.valsalin.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

public final class KageNuiNeedlesModelLayer {
    public static final String NEEDLE = "needle";

    private KageNuiNeedlesModelLayer() {
    }

    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        // The box is 16 model units long, one block once baked. A z-scale equal to a distance in
        // blocks therefore makes the needle exactly that long.
        mesh.getRoot().addOrReplaceChild(NEEDLE, CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-0.38F, -0.10F, 0.0F, 0.76F, 0.20F, 16.0F),
                PartPose.ZERO);
        // Declares a 16 by 16 texture size for the UVs.
        return LayerDefinition.create(mesh, 16, 16);
    }
}
