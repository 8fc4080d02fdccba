package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

/**
 * Holds the model layer for the Homatsu bubble shield: a single cube part that
 * HomatsuShieldRenderLayer looks up by SHIELD_PART.
 */
public final class HomatsuShieldModelLayer {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "homatsu_shield"), "main");
    public static final String SHIELD_PART = "shield";

    private HomatsuShieldModelLayer() {
    }

    public static void initialize() {
        ModelLayerRegistry.registerModelLayer(LAYER, HomatsuShieldModelLayer::createLayerDefinition);
    }

    private static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        // A one-block cube centred on the part origin. The render layer moves the origin 0.5 down
        // in the flipped player space, about a block above the feet, and scales by 3.2, so the
        // shield is 3.2 blocks across around the player.
        mesh.getRoot().addOrReplaceChild(
                SHIELD_PART,
                CubeListBuilder.create().texOffs(0, 0).addBox(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 16.0F),
                PartPose.ZERO
        );
        // The shield is drawn with the 16x16 bubble item texture.
        return LayerDefinition.create(mesh, 16, 16);
    }
}
