package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

/**
 * Holds the model layer for the puppets' chakra threads: a single unit part that the Kuroari and
 * Karasu renderers look up by THREAD and stretch into each thread piece.
 */
public final class KuroariChakraThreadModelLayer {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kuroari_chakra_thread"), "main");
    public static final String THREAD = "thread";

    private KuroariChakraThreadModelLayer() {
    }

    public static void initialize() {
        ModelLayerRegistry.registerModelLayer(LAYER, KuroariChakraThreadModelLayer::createLayerDefinition);
    }

    private static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        // One block long along +Y from the origin and one block across, centred on X and Z. The
        // renderers scale Y to the piece's length and X/Z down to 0.065, so a piece runs from its
        // start point to its end point with the thread's thickness.
        mesh.getRoot().addOrReplaceChild(
                THREAD,
                CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, 0.0F, -8.0F, 16.0F, 16.0F, 16.0F),
                PartPose.ZERO
        );
        // A 16-unit cube's UV net is 64 wide and 32 tall.
        return LayerDefinition.create(mesh, 64, 32);
    }
}
