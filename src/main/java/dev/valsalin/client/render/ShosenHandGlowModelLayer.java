/*
 * Registers a model layer holding one cube under the steve_way_of_shinobi namespace, for the
 * hand-glow render layer to bake and to look up by GLOW_PART. ShosenHandGlowRenderer.initialize
 * calls initialize before it registers the callback that bakes LAYER.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

public final class ShosenHandGlowModelLayer {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shosen_hand_glow"), "main");
    /**
     * ShosenHandGlowRenderLayer looks up the child by this same string, so renaming it in only one
     * place breaks that lookup.
     */
    public static final String GLOW_PART = "glow";

    private ShosenHandGlowModelLayer() {
    }

    public static void initialize() {
        ModelLayerRegistry.registerModelLayer(LAYER, ShosenHandGlowModelLayer::createLayerDefinition);
    }

    private static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild(
                GLOW_PART,
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.35F, -2.35F, -2.35F, 4.7F, 4.7F, 4.7F),
                PartPose.ZERO
        );
        // UVs from offset 0,0 are computed against a 32 by 16 texture.
        return LayerDefinition.create(mesh, 32, 16);
    }
}
