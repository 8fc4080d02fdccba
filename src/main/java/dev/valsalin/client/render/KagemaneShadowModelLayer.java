package dev.valsalin.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/**
 * Flat shadow mesh shared by the Kagemane shadow and the Kuro Higanbana field: a single thin pad
 * lying on the ground.
 */
public final class KagemaneShadowModelLayer {
    public static final String SHADOW = "shadow";

    private KagemaneShadowModelLayer() {
    }

    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        // The pad spans x and z -8 to 8, one block at 16 units per block, so scaling X and Z by a
        // diameter in blocks gives a field exactly that wide. It is 0.02 thick and sits 0.01 above
        // the entity's feet, since the renderers draw it unflipped from there.
        mesh.getRoot().addOrReplaceChild(SHADOW, CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-8.0F, 0.01F, -8.0F, 16.0F, 0.02F, 16.0F),
                PartPose.ZERO);
        // Texture size is 16 by 16.
        return LayerDefinition.create(mesh, 16, 16);
    }
}
