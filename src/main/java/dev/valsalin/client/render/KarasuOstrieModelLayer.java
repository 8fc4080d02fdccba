package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * Holds the layer location for the regular Karasu blade model and the code that registers and
 * builds its mesh. The head variant lives in KarasuHeadOstrieModelLayer. All members are static.
 */
public final class KarasuOstrieModelLayer {
    /**
     * The layer is identified by the namespace, the path karasu_ostrie and the layer name "main"
     * together; KarasuBladeRenderer bakes this same location.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "karasu_ostrie"),
        "main"
    );

    private KarasuOstrieModelLayer() {}

    public static void initialize() {
        // The factory is registered, not a built layer, so createBodyLayer runs later, when model
        // layers are baked.
        ModelLayerRegistry.registerModelLayer(LAYER, KarasuOstrieModelLayer::createBodyLayer);
    }

    /**
     * The renderer only looks up Kuroari, draws it straight from the entity's origin at scale 1.55
     * and turns the model's -Y axis onto the flight direction. The placeholder blade is therefore
     * a one-unit cube reaching from the pivot towards -Y.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        partdefinition.addOrReplaceChild("Kuroari", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.ZERO);

        // karasu_ostrie.png is 64 by 64, shared with the head variant.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }
}
