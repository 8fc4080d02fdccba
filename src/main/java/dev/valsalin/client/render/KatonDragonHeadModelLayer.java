/*
 * Builds and registers the mesh for a dragon-head model. It is split into four root groups whose
 * names are public constants, so a renderer can pick each group out by name. The body group holds
 * the skull, cheeks, muzzle, jaw, brows, horns and five rear flames; hot, teeth and eyes hold
 * their own boxes. Left and right pieces are mirrored across x = 0, with their rotation signs
 * flipped. initialize must run before model layers are baked, or LAYER has no definition. Every
 * box uses texture offset (0, 0) on a 128×128 texture.
 */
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

public final class KatonDragonHeadModelLayer {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "katon_goryuka_dragon_head"),
        "main"
    );
    /**
     * Names of the four root groups added in createLayerDefinition.
     */
    public static final String BODY = "body";
    public static final String HOT = "hot";
    public static final String TEETH = "teeth";
    public static final String EYES = "eyes";

    private KatonDragonHeadModelLayer() {
    }

    /**
     * Registers createLayerDefinition as the factory for LAYER.
     */
    public static void initialize() {
        ModelLayerRegistry.registerModelLayer(LAYER, KatonDragonHeadModelLayer::createLayerDefinition);
    }

    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Empty group at the origin; the parts below are placed in its space.
        PartDefinition body = root.addOrReplaceChild(BODY, CubeListBuilder.create(), PartPose.ZERO);

        body.addOrReplaceChild("skull", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-30.0F, -26.0F, -28.0F, 60.0F, 48.0F, 50.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        // The cheeks mirror each other: the left spans x −38..−24 and the right 24..38.
        body.addOrReplaceChild("left_cheek", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-38.0F, -9.0F, 2.0F, 14.0F, 31.0F, 34.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        body.addOrReplaceChild("right_cheek", CubeListBuilder.create().texOffs(0, 0)
            .addBox(24.0F, -9.0F, 2.0F, 14.0F, 31.0F, 34.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        body.addOrReplaceChild("upper_muzzle", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-24.0F, -16.0F, 18.0F, 48.0F, 16.0F, 42.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        body.addOrReplaceChild("nose", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-20.0F, -20.0F, 48.0F, 40.0F, 13.0F, 19.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        body.addOrReplaceChild("lower_jaw", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-22.0F, 14.0F, 20.0F, 44.0F, 12.0F, 42.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        body.addOrReplaceChild("chin", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-16.0F, 24.0F, 34.0F, 32.0F, 9.0F, 25.0F, new CubeDeformation(0.0F)), PartPose.ZERO);

        // The brows are mirrored in position, and their Y and Z rotations are negated.
        body.addOrReplaceChild("left_brow", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-31.0F, -25.0F, 12.0F, 28.0F, 10.0F, 18.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -0.10F, -0.12F));
        body.addOrReplaceChild("right_brow", CubeListBuilder.create().texOffs(0, 0)
            .addBox(3.0F, -25.0F, 12.0F, 28.0F, 10.0F, 18.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.10F, 0.12F));

        addHorn(body, "left_horn", -20.0F, -27.0F, -7.0F, -0.52F, 0.08F, -0.23F);
        addHorn(body, "right_horn", 20.0F, -27.0F, -7.0F, -0.52F, -0.08F, 0.23F);

        // x = (i−2)·13 gives −26, −13, 0, 13 and 26. Y is −4 at the centre and moves 3 per step
        // outward, giving 2, −1, −4, −1 and 2. Z roll runs from −0.2 to 0.2 radians, fanning the
        // five flames.
        for (int i = 0; i < 5; i++) {
            float x = (i - 2) * 13.0F;
            body.addOrReplaceChild("rear_flame_" + i, CubeListBuilder.create().texOffs(0, 0)
                .addBox(-5.0F, -5.0F, -24.0F, 10.0F, 10.0F, 27.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(x, -4.0F + Math.abs(i - 2) * 3.0F, -25.0F, -0.15F, 0.0F, (i - 2) * 0.10F));
        }

        // A separate root group, so a renderer can address these boxes on their own through HOT.
        PartDefinition hot = root.addOrReplaceChild(HOT, CubeListBuilder.create(), PartPose.ZERO);
        hot.addOrReplaceChild("forehead_hot", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-20.0F, -29.0F, -4.0F, 40.0F, 10.0F, 34.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        hot.addOrReplaceChild("muzzle_hot", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-16.0F, -18.0F, 31.0F, 32.0F, 8.0F, 31.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        hot.addOrReplaceChild("jaw_hot", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-14.0F, 21.0F, 27.0F, 28.0F, 8.0F, 29.0F, new CubeDeformation(0.0F)), PartPose.ZERO);

        PartDefinition teeth = root.addOrReplaceChild(TEETH, CubeListBuilder.create(), PartPose.ZERO);
        // The two arrays are paired by index and must be the same length.
        int[] toothX = new int[]{-17, -8, 3, 12};
        int[] toothZ = new int[]{31, 43, 53, 59};
        for (int i = 0; i < toothX.length; i++) {
            teeth.addOrReplaceChild("upper_tooth_" + i, CubeListBuilder.create().texOffs(0, 0)
                .addBox(toothX[i], 0.0F, toothZ[i], 5.0F, 10.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
            // x = −toothX − 5 mirrors each upper tooth across x = 0. The upper tooth at −17..−12
            // pairs with a lower one at 12..17, set one unit further back in Z.
            teeth.addOrReplaceChild("lower_tooth_" + i, CubeListBuilder.create().texOffs(0, 0)
                .addBox(-toothX[i] - 5.0F, 5.0F, toothZ[i] - 1.0F, 5.0F, 9.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        }

        PartDefinition eyes = root.addOrReplaceChild(EYES, CubeListBuilder.create(), PartPose.ZERO);
        eyes.addOrReplaceChild("left_eye", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-32.0F, -17.0F, 13.0F, 4.0F, 7.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.ZERO);
        eyes.addOrReplaceChild("right_eye", CubeListBuilder.create().texOffs(0, 0)
            .addBox(28.0F, -17.0F, 13.0F, 4.0F, 7.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.ZERO);

        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Adds a horn box that extends 24 back along −Z from its pivot, with a tip child 22 further
     * back. The tip pitches a further −0.42 and rolls ±0.12, the sign taken from which side of x =
     * 0 the horn sits.
     */
    private static void addHorn(PartDefinition body, String name, float x, float y, float z, float xRot, float yRot, float zRot) {
        PartDefinition horn = body.addOrReplaceChild(name, CubeListBuilder.create().texOffs(0, 0)
            .addBox(-5.0F, -5.0F, -24.0F, 10.0F, 10.0F, 28.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot));
        horn.addOrReplaceChild("tip", CubeListBuilder.create().texOffs(0, 0)
            .addBox(-4.0F, -4.0F, -24.0F, 8.0F, 8.0F, 25.0F, new CubeDeformation(0.0F)),
            PartPose.offsetAndRotation(0.0F, 0.0F, -22.0F, -0.42F, 0.0F, (x < 0.0F ? -0.12F : 0.12F)));
    }
}
