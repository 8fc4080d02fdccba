/*
 * Defines the small dog's mesh on a 32x32 texture and registers it with Fabric's
 * ModelLayerRegistry under LAYER. InuzukaDogModel fetches parts by these same name constants, so a
 * part added here moves only with its parent unless the model also fetches it. initialize
 * registers this layer and then the adult layer, so one call covers both layers that
 * InuzukaDogRenderer bakes.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

public final class InuzukaDogModelLayer {
    /**
     * This is the key that InuzukaDogRenderer passes to context.bakeLayer; it pairs the namespace
     * and path with the layer name "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "inuzuka_dog"),
            "main");
    public static final String ROOT = "root";
    public static final String BODY = "body";
    public static final String HEAD = "head";
    public static final String LEFT_HIND_LEG = "left_hind_leg";
    public static final String RIGHT_HIND_LEG = "right_hind_leg";
    public static final String LEFT_FRONT_LEG = "left_front_leg";
    public static final String RIGHT_FRONT_LEG = "right_front_leg";
    public static final String TAIL = "tail";

    /**
     * The class holds only static members and constants.
     */
    private InuzukaDogModelLayer() {
    }

    public static void initialize() {
        // Registration passes a method reference, not a built definition.
        ModelLayerRegistry.registerModelLayer(LAYER, InuzukaDogModelLayer::createLayerDefinition);
        InuzukaDogAdultModelLayer.initialize();
    }

    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        // Every part hangs under a "root" child, which is turned pi about Y. Its Y offset puts the
        // leg bottoms at 20.7857 + 0.2143 + 3 = 24, the foot line of entity model space.
        PartDefinition root = mesh.getRoot()
                .addOrReplaceChild(ROOT, CubeListBuilder.create(),
                        PartPose.offsetAndRotation(0.0F, 20.7857F, -0.1429F, 0.0F, (float) Math.PI, 0.0F));

        // The body uses PartPose.ZERO, so the box corners alone place it; setupAnim resets the
        // body position and rotation to zero to match.
        root.addOrReplaceChild(BODY, CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.0F, -3.7857F, -3.8571F, 6.0F, 4.0F, 8.0F),
                PartPose.ZERO);

        // The head has a 6x5x5 box and a smaller 3x2x2 box just past it along +Z, and both turn
        // with the head's pivot.
        PartDefinition head = root.addOrReplaceChild(HEAD, CubeListBuilder.create()
                        .texOffs(1, 12).addBox(-3.0F, -5.0F, 0.0F, 6.0F, 5.0F, 5.0F)
                        .texOffs(8, 22).addBox(-1.5F, -2.0143F, 4.8571F, 3.0F, 2.0F, 2.0F),
                PartPose.offset(0.0F, -0.7857F, 2.1429F));

        // The two ears use the same box at mirrored x offsets of plus and minus 2.49, with
        // opposite yaws of plus and minus pi/2.
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-1.5F, 1.1F, 0.4F, 3.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-2.49F, -6.0143F, 2.5F,
                        0.0F, -(float) Math.PI / 2.0F, 0.0F));

        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
                        .texOffs(24, 0).mirror().addBox(-1.5F, 1.1F, 0.4F, 3.0F, 6.0F, 1.0F)
                        .mirror(false),
                PartPose.offsetAndRotation(2.49F, -6.0143F, 2.5F,
                        0.0F, (float) Math.PI / 2.0F, 0.0F));

        // The six hair tufts are zero-depth 1x2 planes that share texture offset (27,14); r3 to r6
        // share one pivot and differ only in box x and rotation. None are fetched by the model, so
        // they move only with the head.
        head.addOrReplaceChild("headhairs_r1", CubeListBuilder.create()
                        .texOffs(27, 14).addBox(-0.9F, -1.0F, 0.0F, 1.0F, 2.0F, 0.0F),
                PartPose.offsetAndRotation(-1.9207F, -4.5394F, 4.1562F,
                        0.48F, 0.0F, 0.0F));

        head.addOrReplaceChild("headhairs_r2", CubeListBuilder.create()
                        .texOffs(27, 14).addBox(-0.5F, 0.2F, 0.0F, 1.0F, 2.0F, 0.0F),
                PartPose.offsetAndRotation(-1.6F, -5.5339F, 3.6385F,
                        0.4659F, 0.1198F, -0.2333F));

        head.addOrReplaceChild("headhairs_r3", CubeListBuilder.create()
                        .texOffs(27, 14).addBox(-2.5F, 0.2F, 0.0F, 1.0F, 2.0F, 0.0F),
                PartPose.offsetAndRotation(1.5F, -5.8F, 3.5F,
                        0.48F, 0.0F, 0.0F));

        head.addOrReplaceChild("headhairs_r4", CubeListBuilder.create()
                        .texOffs(27, 14).addBox(-1.4F, 0.2F, 0.0F, 1.0F, 2.0F, 0.0F),
                PartPose.offsetAndRotation(1.5F, -5.8F, 3.5F,
                        0.4784F, 0.0403F, -0.0774F));

        head.addOrReplaceChild("headhairs_r5", CubeListBuilder.create()
                        .texOffs(27, 14).addBox(0.1F, 0.5F, 0.0F, 1.0F, 2.0F, 0.0F),
                PartPose.offsetAndRotation(1.5F, -5.8F, 3.5F,
                        0.4765F, 0.0603F, -0.1163F));

        head.addOrReplaceChild("headhairs_r6", CubeListBuilder.create()
                        .texOffs(27, 14).addBox(-0.5F, -0.1F, 0.0F, 1.0F, 2.0F, 0.0F),
                PartPose.offsetAndRotation(1.5F, -5.8F, 3.5F,
                        0.4659F, 0.1198F, -0.2333F));

        // Each leg box spans y 0 to 3 below its pivot, so xRot swings the leg from its top.
        root.addOrReplaceChild(LEFT_HIND_LEG, CubeListBuilder.create()
                        .texOffs(18, 22).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(2.0F, 0.2143F, 3.1429F));

        root.addOrReplaceChild(RIGHT_HIND_LEG, CubeListBuilder.create()
                        .texOffs(24, 12).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(-2.0F, 0.2143F, 3.1429F));

        root.addOrReplaceChild(RIGHT_FRONT_LEG, CubeListBuilder.create()
                        .texOffs(8, 26).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(2.0F, 0.2143F, -2.8571F));

        root.addOrReplaceChild(LEFT_FRONT_LEG, CubeListBuilder.create()
                        .texOffs(24, 17).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(-2.0F, 0.2143F, -2.8571F));

        // The 2x5x2 tail box is built along Y and rests turned -pi/2 about X, which lays it along
        // Z; the standing pose restores this same angle.
        root.addOrReplaceChild(TAIL, CubeListBuilder.create()
                        .texOffs(0, 22).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.7857F, -4.8571F,
                        -(float) Math.PI / 2.0F, 0.0F, 0.0F));

        // Every texOffs above must fit inside this 32x32 texture size.
        return LayerDefinition.create(mesh, 32, 32);
    }
}
