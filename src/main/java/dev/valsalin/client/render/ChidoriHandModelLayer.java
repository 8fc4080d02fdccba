/*
 * Defines an 8×8×8 cube mesh, used for every chidori effect, under a mod-namespaced model layer.
 * ChidoriHandRenderer calls initialize before it bakes this layer in its renderer callback.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

public final class ChidoriHandModelLayer {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chidori_hand"),
            "main"
    );
    public static final String CHIDORI = "chidori";
    /**
     * The cube spans y 10 to 18 in pixel units. Its midpoint, 14 / 16 = 0.875 blocks, is the pivot
     * the transforms scale around.
     */
    public static final float MODEL_CENTER_Y = 0.875F;

    private ChidoriHandModelLayer() {}

    public static void initialize() {
        ModelLayerRegistry.registerModelLayer(LAYER, ChidoriHandModelLayer::createLayerDefinition);
    }

    public static LayerDefinition createLayerDefinition() {
        final MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild(
                CHIDORI,
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, 10.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.ZERO
        );
        // A cube's box UV footprint is 2 * (8 + 8) = 32 wide and 8 + 8 = 16 tall from offset 0,0,
        // which fits the 32×32 texture.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
