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
 * Holds the layer location for the Karasu puppet model and the code that registers and builds its
 * mesh. All members are static.
 */
public final class KarasuModelLayer {
    /**
     * Registration and KarasuRenderer's bake must use this same location: the path karasu paired
     * with the layer name "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "karasu"),
        "main"
    );

    private KarasuModelLayer() {}

    public static void initialize() {
        // The factory is registered, not a built layer, so createBodyLayer runs later, when model
        // layers are baked.
        ModelLayerRegistry.registerModelLayer(LAYER, KarasuModelLayer::createBodyLayer);
    }

    /**
     * The part tree is root, then Kuroari (the name KarasuModel looks up, shared with the Kuroari
     * rig), then the two legs, the two hands and the head. KarasuModel rewrites every pivot,
     * rotation and the 1.55 scale each frame, so the offsets here only matter before the first
     * setupAnim. Each part is a plain one-unit cube placeholder; the legs hang down from their
     * pivot, so the flight pose's -90 degree X turn lays them out flat behind it.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        PartDefinition Kuroari = partdefinition.addOrReplaceChild("Kuroari", CubeListBuilder.create(), PartPose.offset(0.0F, 26.2F, 0.0F));

        Kuroari.addOrReplaceChild("rightleg", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(-1.2607F, -2.9464F, 0.0F));
        Kuroari.addOrReplaceChild("leftleg", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(2.2607F, -2.9464F, 0.0F));
        Kuroari.addOrReplaceChild("lefthand", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));
        Kuroari.addOrReplaceChild("righthand", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(1.0F, 0.0F, 0.0F));
        Kuroari.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, 0.0F));

        // The karasu.png texture is 64 by 64.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }
}
