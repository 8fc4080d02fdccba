/*
 * Builds and registers the geometry for one entity model layer: a mesh on a 64×64 texture holding
 * two complete copies of the same figure, a standing pose under the root part "Kuroari" and a
 * different pose under "cap_Kuroari". initialize gives the layer key and a reference to
 * createLayerDefinition to Fabric's model layer registry, which calls that method later to get the
 * mesh; the class keeps no state besides the constant key. createLayerDefinition builds the part
 * tree from the top down. Each group part sets a pivot, and its children's boxes and rotations are
 * measured from that pivot. The two copies use the same texture offsets part for part, so both
 * poses sample the same texture regions.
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

/**
 * Holds only static members. The layer key and the geometry it maps to are defined together so the
 * registered name and the built mesh cannot drift apart.
 */
public final class KuroariModelLayer {
    /**
     * Key that renderers use to look up the baked layer. The namespace and path form the resource
     * identifier, and "main" is the layer name within it. A renderer that asks for a different
     * namespace, path or layer name will not find this geometry.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kuroari"), "main");

    /**
     * Private and empty so the class cannot be instantiated; all access goes through the static
     * members.
     */
    private KuroariModelLayer() {
    }

    /**
     * Must run on the client before entity models are loaded, or the registry has no definition
     * for LAYER when a renderer asks for it.
     */
    public static void initialize() {
        // Passes a method reference rather than a built LayerDefinition, so the mesh is built when
        // the registry invokes the supplier, not at registration time.
        ModelLayerRegistry.registerModelLayer(LAYER, KuroariModelLayer::createLayerDefinition);
    }

    /**
     * Returns a fresh definition on each call. Coordinates are in model units (16 per block), with
     * Y growing downward, so negative box Y values extend upward from a pivot. Rotations are in
     * radians and apply around each part's pivot, after the parent's transform.
     */
    public static LayerDefinition createLayerDefinition() {
        // MeshDefinition owns the part tree. Only its root, obtained next, is used to attach
        // parts.
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Empty group for the standing pose, lowered 18 units. Every part below sits relative to
        // this pivot, so changing the offset moves the whole figure.
        PartDefinition Kuroari = partdefinition.addOrReplaceChild("Kuroari", CubeListBuilder.create(), PartPose.offset(0.0F, 18.0F, 0.0F));

        // The body needs no rotation, so all six boxes sit on one part at the group pivot. Texture
        // offsets are laid out so the regions do not overlap: a box W×H×D unwraps to 2(W+D) wide
        // and D+H tall. For example, the 8×11×6 torso at (0,0) covers u 0–28 and v 0–17. The 1×3×5
        // side plates at (28,0) and (28,8) each cover 12×8, so they end at u 40 and v 16.
        PartDefinition body = Kuroari.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -16.0F, -3.0F, 8.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 16).addBox(-0.5F, -18.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(16, 17).addBox(-2.5F, -5.0F, -2.0F, 6.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(32, 37).addBox(-0.5F, -5.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(28, 8).addBox(-3.7F, -15.5F, -2.4F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(28, 0).addBox(3.7F, -15.5F, -2.4F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The leg pivot is at its top, and the 7-long box hangs down from y 0 to 7. Right and left
        // legs sit at x −1.3607 and 2.3607, which is 1.8607 either side of x 0.5, the centre of
        // the 8-wide torso (−3.5 to 4.5).
        PartDefinition rightleg = Kuroari.addOrReplaceChild("rightleg", CubeListBuilder.create().texOffs(24, 37).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 7.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(-1.3607F, -2.4465F, 0.0F));

        // Has its own part because it needs a rotation. 0.6981 rad is 40° about X, placed just
        // past the leg's 7-unit bottom so the 1×1×2 block tilts forward there.
        PartDefinition cube_r1 = rightleg.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(40, 13).addBox(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 7.2598F, -0.5874F, 0.6981F, 0.0F, 0.0F));

        // A 45° (0.7854 rad) roll about Z at the top of the leg. The left-leg counterpart uses
        // −0.5607 and −0.7854, which gives the mirror image about x 0.5.
        PartDefinition cube_r2 = rightleg.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(38, 41).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.5607F, -0.3535F, 0.0F, 0.0F, 0.0F, 0.7854F));

        // Same box size and height as the right leg, with its own texture region at (28,37) so
        // each leg can be painted separately.
        PartDefinition leftleg = Kuroari.addOrReplaceChild("leftleg", CubeListBuilder.create().texOffs(28, 37).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 7.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(2.3607F, -2.4465F, 0.0F));

        // Identical pose to cube_r1 but sampling the texture at (40,10), not (40,13).
        PartDefinition cube_r3 = leftleg.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(40, 10).addBox(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 7.2598F, -0.5874F, 0.6981F, 0.0F, 0.0F));

        // Mirror of cube_r2: the X offset and Z angle are both negated.
        PartDefinition cube_r4 = leftleg.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(0, 42).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.5607F, -0.3535F, 0.0F, 0.0F, 0.0F, -0.7854F));

        // Empty group with a zero offset, so its children's pivots are in the same frame as the
        // body. It exists so the whole hand set can be posed as one unit.
        PartDefinition lefthand = Kuroari.addOrReplaceChild("lefthand", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The left hand has three sets of four bars (groups 1, 3 and 2 below). Within a set, all
        // four bars share one pivot and one Z tilt and differ only in Y angle: −14°, 7°, 19.5° and
        // 42° (−0.2443, 0.1222, 0.3403, 0.733 rad). The box offsets then push each bar out from
        // the shared pivot.
        PartDefinition lefthand1_r1 = lefthand.addOrReplaceChild("lefthand1_r1", CubeListBuilder.create().texOffs(40, 4).addBox(-5.8278F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.4199F, -10.1F, -2.3534F, 0.0F, -0.2443F, 0.829F));

        PartDefinition lefthand1_r2 = lefthand.addOrReplaceChild("lefthand1_r2", CubeListBuilder.create().texOffs(8, 40).addBox(-3.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.4199F, -10.1F, -2.3534F, 0.0F, 0.1222F, 0.829F));

        PartDefinition lefthand1_r3 = lefthand.addOrReplaceChild("lefthand1_r3", CubeListBuilder.create().texOffs(30, 28).addBox(-0.8862F, -0.5F, 0.2898F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.4199F, -10.1F, -2.3534F, 0.0F, 0.3403F, 0.829F));

        PartDefinition lefthand1_r4 = lefthand.addOrReplaceChild("lefthand1_r4", CubeListBuilder.create().texOffs(40, 30).addBox(3.3071F, -0.5F, 1.7659F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.4199F, -10.1F, -2.3534F, 0.0F, 0.733F, 0.829F));

        // Same four boxes and Y angles as set 1 but with a different pivot and a steeper Z tilt:
        // 1.0332 rad, about 59.2°, against 0.829 rad, 47.5°, for set 1.
        PartDefinition lefthand3_r1 = lefthand.addOrReplaceChild("lefthand3_r1", CubeListBuilder.create().texOffs(8, 38).addBox(-5.8278F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.3199F, -9.4F, 0.9466F, 0.0F, -0.2443F, 1.0332F));

        PartDefinition lefthand3_r2 = lefthand.addOrReplaceChild("lefthand3_r2", CubeListBuilder.create().texOffs(0, 38).addBox(-3.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.3199F, -9.4F, 0.9466F, 0.0F, 0.1222F, 1.0332F));

        PartDefinition lefthand3_r3 = lefthand.addOrReplaceChild("lefthand3_r3", CubeListBuilder.create().texOffs(26, 35).addBox(-0.8862F, -0.5F, 0.2898F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.3199F, -9.4F, 0.9466F, 0.0F, 0.3403F, 1.0332F));

        PartDefinition lefthand3_r4 = lefthand.addOrReplaceChild("lefthand3_r4", CubeListBuilder.create().texOffs(40, 32).addBox(3.3071F, -0.5F, 1.7659F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.3199F, -9.4F, 0.9466F, 0.0F, 0.733F, 1.0332F));

        // Set 2 lists its bars in the opposite order, starting from the 42° bar. Order does not
        // matter here because each child is named independently. Its Z tilt is 35° (0.6109 rad).
        PartDefinition lefthand2_r1 = lefthand.addOrReplaceChild("lefthand2_r1", CubeListBuilder.create().texOffs(16, 40).addBox(3.3071F, -0.5F, 1.7659F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(9.3199F, -11.1F, -0.8534F, 0.0F, 0.733F, 0.6109F));

        PartDefinition lefthand2_r2 = lefthand.addOrReplaceChild("lefthand2_r2", CubeListBuilder.create().texOffs(14, 34).addBox(-0.8862F, -0.5F, 0.2898F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(9.3199F, -11.1F, -0.8534F, 0.0F, 0.3403F, 0.6109F));

        PartDefinition lefthand2_r3 = lefthand.addOrReplaceChild("lefthand2_r3", CubeListBuilder.create().texOffs(40, 2).addBox(-3.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(9.3199F, -11.1F, -0.8534F, 0.0F, 0.1222F, 0.6109F));

        PartDefinition lefthand2_r4 = lefthand.addOrReplaceChild("lefthand2_r4", CubeListBuilder.create().texOffs(40, 0).addBox(-5.8278F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(9.3199F, -11.1F, -0.8534F, 0.0F, -0.2443F, 0.6109F));

        // The group is offset 1 unit on X, so each child's X pivot is shifted by +1 in the body
        // frame. For example, −6.8199 here lands at −5.8199.
        PartDefinition righthand = Kuroari.addOrReplaceChild("righthand", CubeListBuilder.create(), PartPose.offset(1.0F, 0.0F, 0.0F));

        // Right-hand bars mirror the left ones. Box X ranges are negated (2.8278 to 5.8278 against
        // −5.8278 to −2.8278), and Y and Z angles flip sign. The Z tilt of this set is −65°
        // (−1.1345 rad).
        PartDefinition righthand1_r1 = righthand.addOrReplaceChild("righthand1_r1", CubeListBuilder.create().texOffs(0, 40).addBox(2.8278F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.8199F, -8.6F, -2.3534F, 0.0F, 0.2443F, -1.1345F));

        PartDefinition righthand1_r2 = righthand.addOrReplaceChild("righthand1_r2", CubeListBuilder.create().texOffs(28, 33).addBox(-4.1138F, -0.5F, 0.2898F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.8199F, -8.6F, -2.3534F, 0.0F, -0.3403F, -1.1345F));

        PartDefinition righthand1_r3 = righthand.addOrReplaceChild("righthand1_r3", CubeListBuilder.create().texOffs(40, 8).addBox(0.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.8199F, -8.6F, -2.3534F, 0.0F, -0.1222F, -1.1345F));

        PartDefinition righthand1_r4 = righthand.addOrReplaceChild("righthand1_r4", CubeListBuilder.create().texOffs(40, 39).addBox(-5.3071F, -0.5F, 1.7659F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.8199F, -8.6F, -2.3534F, 0.0F, -0.733F, -1.1345F));

        // Set 3 uses a −55.7° (−0.9721 rad) Z tilt. Pivots and tilts differ from the left side, so
        // the two hands are not exact mirrors.
        PartDefinition righthand3_r1 = righthand.addOrReplaceChild("righthand3_r1", CubeListBuilder.create().texOffs(36, 20).addBox(2.8278F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.6199F, -9.3F, 0.9466F, 0.0F, 0.2443F, -0.9721F));

        PartDefinition righthand3_r2 = righthand.addOrReplaceChild("righthand3_r2", CubeListBuilder.create().texOffs(38, 35).addBox(0.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.6199F, -9.3F, 0.9466F, 0.0F, -0.1222F, -0.9721F));

        PartDefinition righthand3_r3 = righthand.addOrReplaceChild("righthand3_r3", CubeListBuilder.create().texOffs(12, 36).addBox(-4.1138F, -0.5F, 0.2898F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.6199F, -9.3F, 0.9466F, 0.0F, -0.3403F, -0.9721F));

        PartDefinition righthand3_r4 = righthand.addOrReplaceChild("righthand3_r4", CubeListBuilder.create().texOffs(40, 37).addBox(-5.3071F, -0.5F, 1.7659F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.6199F, -9.3F, 0.9466F, 0.0F, -0.733F, -0.9721F));

        // Set 2 has a −37.5° (−0.6545 rad) tilt.
        PartDefinition righthand2_r1 = righthand.addOrReplaceChild("righthand2_r1", CubeListBuilder.create().texOffs(32, 41).addBox(-5.3071F, -0.5F, 1.7659F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-9.2199F, -10.5F, -0.8534F, 0.0F, -0.733F, -0.6545F));

        PartDefinition righthand2_r2 = righthand.addOrReplaceChild("righthand2_r2", CubeListBuilder.create().texOffs(0, 36).addBox(-4.1138F, -0.5F, 0.2898F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-9.2199F, -10.5F, -0.8534F, 0.0F, -0.3403F, -0.6545F));

        PartDefinition righthand2_r3 = righthand.addOrReplaceChild("righthand2_r3", CubeListBuilder.create().texOffs(40, 6).addBox(0.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-9.2199F, -10.5F, -0.8534F, 0.0F, -0.1222F, -0.6545F));

        PartDefinition righthand2_r4 = righthand.addOrReplaceChild("righthand2_r4", CubeListBuilder.create().texOffs(16, 38).addBox(2.8278F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-9.2199F, -10.5F, -0.8534F, 0.0F, 0.2443F, -0.6545F));

        // The second box has zero height and sits at y −20.01, 0.01 above the top face of the head
        // box at −20. That gap keeps the flat plane from sharing the same surface as the box face
        // and flickering against it.
        PartDefinition head = Kuroari.addOrReplaceChild("head", CubeListBuilder.create().texOffs(16, 22).addBox(-1.0F, -20.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(14, 30).addBox(-1.0F, -20.01F, -2.0F, 3.0F, 0.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, 0.0F));

        // mirror() flips the UV mapping for this box only. mirror(false) turns it off again so it
        // does not carry over to any later box on the same builder.
        PartDefinition cube_r5 = head.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(43, 25).mirror().addBox(0.8653F, -2.5655F, 0.0F, 1.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.5F, -20.5856F, 1.0F, -0.532F, 0.2071F, 0.3361F));

        // Unmirrored twin of cube_r5. It uses the same texture at (43,25), a box X range reflected
        // about 0 (−1.8653 to −0.8653), and negated Y and Z angles, so the two flat pieces form a
        // symmetric pair.
        PartDefinition cube_r6 = head.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(43, 25).addBox(-1.8653F, -2.5655F, 0.0F, 1.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.5F, -20.5856F, 1.0F, -0.532F, -0.2071F, -0.3361F));

        // Tilted 20° (0.3491 rad) about X and pivoted 5 units in front of the head, so this 3×2×4
        // block leans out ahead of the face.
        PartDefinition cube_r7 = head.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(0, 30).addBox(-1.5F, 1.1F, -1.2F, 3.0F, 2.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.5F, -18.0F, -5.0F, 0.3491F, 0.0F, 0.0F));

        // A flat 3×0×5 plane turned −95° about X and flipped 180° (3.1416 rad) about Z. The flip
        // reverses which side of the plane faces which way.
        PartDefinition cube_r8 = head.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(27, 22).addBox(-2.0F, 0.0F, -3.5F, 3.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -18.5166F, 2.1297F, -1.6581F, 0.0F, 3.1416F));

        // Side planes: 90° (1.5708 rad) about Y turns the plane edge-on to the front, then 85°
        // (1.4835 rad) about Z tilts it. cube_r10 uses the opposite signs at x 2.0426 for the
        // other side.
        PartDefinition cube_r9 = head.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(28, 22).addBox(-2.5F, 0.0F, -4.5F, 4.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0426F, -19.5128F, -0.5F, 0.0F, 1.5708F, -1.4835F));

        PartDefinition cube_r10 = head.addOrReplaceChild("cube_r10", CubeListBuilder.create().texOffs(29, 23).addBox(-1.5F, 0.0F, -3.5F, 4.0F, 0.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0426F, -19.5128F, -0.5F, 0.0F, -1.5708F, 1.4835F));

        // A small 3×1 plane tilted 72.5° (1.2654 rad) about X at the front of the head.
        PartDefinition cube_r11 = head.addOrReplaceChild("cube_r11", CubeListBuilder.create().texOffs(28, 16).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 0.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.5F, -19.5338F, -2.1494F, 1.2654F, 0.0F, 0.0F));

        // Empty group at zero offset, so the flat wrap planes below use body coordinates. Every
        // one of them has zero thickness in at least one axis.
        PartDefinition rope = Kuroari.addOrReplaceChild("rope", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The box is zero in both X and Z, so it is a 3-unit line with no width.
        PartDefinition cube_r12 = rope.addOrReplaceChild("cube_r12", CubeListBuilder.create().texOffs(0, 0).addBox(5.0F, -6.5F, 6.0F, 0.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.553F, -7.3703F, -1.0F, 0.0F, -1.5708F, 0.5236F));

        // Mirrored copy of cube_r14 on the other side: same texture at (2,16), pivot X about 5.013
        // against −4.0121, and a Z roll of ∓20° (0.3491 rad).
        PartDefinition cube_r13 = rope.addOrReplaceChild("cube_r13", CubeListBuilder.create().texOffs(2, 16).mirror().addBox(0.0F, -1.5F, -3.0F, 0.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(5.013F, -14.5905F, 0.0F, 0.0F, 0.0F, -0.3491F));

        PartDefinition cube_r14 = rope.addOrReplaceChild("cube_r14", CubeListBuilder.create().texOffs(2, 16).addBox(0.0F, -1.5F, -3.0F, 0.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0121F, -14.5901F, 0.0F, 0.0F, 0.0F, 0.3491F));

        // Front plane, pivoted at the body's front face (z −3). The box Z of −0.1 puts it 0.1
        // outside that face, and it leans −5° (0.0873 rad).
        PartDefinition cube_r15 = rope.addOrReplaceChild("cube_r15", CubeListBuilder.create().texOffs(0, 21).addBox(-3.5F, -1.0F, -0.1F, 8.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -15.0F, -3.0F, -0.0873F, 0.0F, 0.0F));

        // Long side planes, 9 tall and 6 deep, each rolled 2.5° (0.0436 rad) toward the body. The
        // ±0.1 box X offset keeps each one clear of the side it covers.
        PartDefinition cube_r16 = rope.addOrReplaceChild("cube_r16", CubeListBuilder.create().texOffs(2, 15).mirror().addBox(-0.1F, -1.0F, -4.5F, 0.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-4.4688F, -12.1775F, 1.5F, 0.0F, 0.0F, 0.0436F));

        PartDefinition cube_r17 = rope.addOrReplaceChild("cube_r17", CubeListBuilder.create().texOffs(2, 15).addBox(0.1F, -1.0F, -4.5F, 0.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.4698F, -12.1775F, 1.5F, 0.0F, 0.0F, -0.0436F));

        // Back counterpart of cube_r15, at z +3 with a +0.1 gap and +5° lean, but 13 tall against
        // 3 for the front plane.
        PartDefinition cube_r18 = rope.addOrReplaceChild("cube_r18", CubeListBuilder.create().texOffs(0, 17).addBox(-3.5F, -1.0F, 0.1F, 8.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -15.0F, 3.0F, 0.0873F, 0.0F, 0.0F));

        // Second root with the same 18-unit offset as "Kuroari", so both poses share one origin.
        // The two roots are separate children of the mesh root, so each can be reached by its own
        // name.
        PartDefinition cap_Kuroari = partdefinition.addOrReplaceChild("cap_Kuroari", CubeListBuilder.create(), PartPose.offset(0.0F, 18.0F, 0.0F));

        // Box for box identical to body. Only the name differs, so both poses show the same torso.
        PartDefinition cap_body = cap_Kuroari.addOrReplaceChild("cap_body", CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -16.0F, -3.0F, 8.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(36, 16).addBox(-0.5F, -18.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(16, 17).addBox(-2.5F, -5.0F, -2.0F, 6.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(32, 37).addBox(-0.5F, -5.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(28, 8).addBox(-3.7F, -15.5F, -2.4F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(28, 0).addBox(3.7F, -15.5F, -2.4F, 1.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The standing leg is one 7-long box. Here it becomes two rotated pieces that both sample
        // (24,37): cap_cube_r2 is 4 long at −65° and cap_cube_r3 is 3 long at 45°. 4+3 keeps the
        // total length at 7, and the group itself carries no boxes.
        PartDefinition cap_rightleg = cap_Kuroari.addOrReplaceChild("cap_rightleg", CubeListBuilder.create(), PartPose.offset(-1.1738F, 1.0223F, -0.1958F));

        // Same 1×1×2 block and texture as cube_r1, but rotated on all three axes instead of only
        // X, so moving its pivot alone will not reproduce the standing pose.
        PartDefinition cap_cube_r1 = cap_rightleg.addOrReplaceChild("cap_cube_r1", CubeListBuilder.create().texOffs(40, 13).addBox(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.5282F, -3.865F, 0.1676F, 1.1241F, 1.5392F, 1.0709F));

        // cap_cube_r2 and cap_cube_r3 both read the texture from (24,37), so each shows the top
        // strip of the leg texture rather than splitting the 7-unit texture between them.
        PartDefinition cap_cube_r2 = cap_rightleg.addOrReplaceChild("cap_cube_r2", CubeListBuilder.create().texOffs(24, 37).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.3865F, -5.358F, 0.1958F, 0.0F, 0.0F, -1.1345F));

        PartDefinition cap_cube_r3 = cap_rightleg.addOrReplaceChild("cap_cube_r3", CubeListBuilder.create().texOffs(24, 37).addBox(-0.5F, -2.3799F, -0.2063F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.4107F, -4.1974F, -0.0979F, 0.0F, 0.0F, 0.7854F));

        PartDefinition cap_cube_r4 = cap_rightleg.addOrReplaceChild("cap_cube_r4", CubeListBuilder.create().texOffs(38, 41).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0738F, -4.2223F, 0.1958F, 0.0F, 0.0F, 1.4835F));

        // Unlike the right leg group, this one moves only 0.5 on Z. Its children carry the full X
        // and Y placement in their own pivots.
        PartDefinition cap_leftleg = cap_Kuroari.addOrReplaceChild("cap_leftleg", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.5F));

        PartDefinition cap_cube_r5 = cap_leftleg.addOrReplaceChild("cap_cube_r5", CubeListBuilder.create().texOffs(40, 10).addBox(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.372F, -2.5343F, -0.5223F, 0.4864F, -1.5509F, -0.3025F));

        // Reflection of cap_cube_r4: the Z angle is −85° against +85°.
        PartDefinition cap_cube_r6 = cap_leftleg.addOrReplaceChild("cap_cube_r6", CubeListBuilder.create().texOffs(0, 42).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.1F, -3.2F, -0.5F, 0.0F, 0.0F, -1.4835F));

        // The 4-long piece of the split left leg, at 65° about Z. cap_cube_r8 adds the 3-long
        // piece; both sample (28,37).
        PartDefinition cap_cube_r7 = cap_leftleg.addOrReplaceChild("cap_cube_r7", CubeListBuilder.create().texOffs(28, 37).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.5602F, -4.3358F, -0.5F, 0.0F, 0.0F, 1.1345F));

        PartDefinition cap_cube_r8 = cap_leftleg.addOrReplaceChild("cap_cube_r8", CubeListBuilder.create().texOffs(28, 37).addBox(-0.5F, -2.3799F, -0.2063F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.3073F, -3.0191F, -0.7937F, 0.0F, 0.0F, -0.6545F));

        // Zero-offset group like lefthand, so child pivots are in body coordinates.
        PartDefinition cap_lefthand = cap_Kuroari.addOrReplaceChild("cap_lefthand", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Each bar keeps its standing texture region but takes a rotation on all three axes. Bars
        // are grouped in pairs that share a pivot (r1 and r2, r3 and r4), where each standing set
        // shared a single pivot.
        PartDefinition cap_lefthand1_r1 = cap_lefthand.addOrReplaceChild("cap_lefthand1_r1", CubeListBuilder.create().texOffs(40, 4).addBox(-5.8074F, -0.5F, 1.7217F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.0419F, -13.5F, -7.321F, 0.2084F, 1.1431F, 0.2053F));

        PartDefinition cap_lefthand1_r2 = cap_lefthand.addOrReplaceChild("cap_lefthand1_r2", CubeListBuilder.create().texOffs(8, 40).addBox(-3.5963F, -0.5F, 0.5348F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.0419F, -13.5F, -7.321F, 1.0194F, 1.4699F, 1.0323F));

        // X and Z angles near ±π (3.0818 and −3.0984) flip the bar almost upside down. Small
        // changes to these values swing it by nearly a full half turn, so edit them with care.
        PartDefinition cap_lefthand1_r3 = cap_lefthand.addOrReplaceChild("cap_lefthand1_r3", CubeListBuilder.create().texOffs(30, 28).addBox(-4.1163F, -0.5F, -0.3277F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.4323F, -13.7519F, -7.4645F, 3.0818F, 0.3553F, -3.0984F));

        PartDefinition cap_lefthand1_r4 = cap_lefthand.addOrReplaceChild("cap_lefthand1_r4", CubeListBuilder.create().texOffs(40, 30).addBox(0.5592F, -0.5F, -0.0407F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.4323F, -13.7519F, -7.4645F, 3.0855F, -0.0367F, -3.0756F));

        PartDefinition cap_lefthand3_r1 = cap_lefthand.addOrReplaceChild("cap_lefthand3_r1", CubeListBuilder.create().texOffs(8, 38).addBox(-5.8279F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.7199F, -8.1F, -4.7534F, 0.0717F, 1.1509F, 0.0707F));

        PartDefinition cap_lefthand3_r2 = cap_lefthand.addOrReplaceChild("cap_lefthand3_r2", CubeListBuilder.create().texOffs(0, 38).addBox(-3.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.7199F, -8.1F, -4.7534F, 0.5087F, 1.5108F, 0.5131F));

        PartDefinition cap_lefthand3_r3 = cap_lefthand.addOrReplaceChild("cap_lefthand3_r3", CubeListBuilder.create().texOffs(26, 35).addBox(-4.1163F, -0.5F, -0.3277F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.4921F, -8.0036F, -6.0976F, 3.1098F, 0.6628F, 3.1061F));

        PartDefinition cap_lefthand3_r4 = cap_lefthand.addOrReplaceChild("cap_lefthand3_r4", CubeListBuilder.create().texOffs(40, 32).addBox(0.5592F, -0.5F, -0.0407F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.4921F, -8.0036F, -6.0976F, 3.1156F, 0.2702F, 3.1187F));

        // The three sets keep their texture offsets from the standing hand. Only pivots, box
        // offsets and rotations change between the two poses.
        PartDefinition cap_lefthand2_r1 = cap_lefthand.addOrReplaceChild("cap_lefthand2_r1", CubeListBuilder.create().texOffs(16, 40).addBox(0.5592F, -0.5F, -0.0407F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.1295F, -10.5783F, -6.4741F, 3.0997F, 0.0944F, -3.1203F));

        PartDefinition cap_lefthand2_r2 = cap_lefthand.addOrReplaceChild("cap_lefthand2_r2", CubeListBuilder.create().texOffs(14, 34).addBox(-4.1163F, -0.5F, -0.3277F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.1295F, -10.5783F, -6.4741F, 3.0944F, 0.4867F, -3.1384F));

        PartDefinition cap_lefthand2_r3 = cap_lefthand.addOrReplaceChild("cap_lefthand2_r3", CubeListBuilder.create().texOffs(40, 2).addBox(-3.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.6199F, -10.5F, -5.6534F, 1.9484F, 1.4773F, 1.9575F));

        PartDefinition cap_lefthand2_r4 = cap_lefthand.addOrReplaceChild("cap_lefthand2_r4", CubeListBuilder.create().texOffs(40, 0).addBox(-5.8279F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.6199F, -10.5F, -5.6534F, 0.2613F, 1.2281F, 0.2544F));

        // Keeps the same +1 X offset as righthand, so child pivots here also land 1 unit further
        // right in the body frame.
        PartDefinition cap_righthand = cap_Kuroari.addOrReplaceChild("cap_righthand", CubeListBuilder.create(), PartPose.offset(1.0F, 0.0F, 0.0F));

        // As with the left hand, the bars share pivots in pairs and rotate on all three axes,
        // keeping the standing texture offsets.
        PartDefinition cap_righthand1_r1 = cap_righthand.addOrReplaceChild("cap_righthand1_r1", CubeListBuilder.create().texOffs(0, 40).addBox(2.8279F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8199F, -8.0F, -4.6534F, 0.1053F, -1.1497F, -0.1037F));

        PartDefinition cap_righthand1_r2 = cap_righthand.addOrReplaceChild("cap_righthand1_r2", CubeListBuilder.create().texOffs(28, 33).addBox(-0.8837F, -0.5F, -0.3277F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.5981F, -7.8582F, -5.9972F, 3.0949F, -0.6623F, -3.0894F));

        PartDefinition cap_righthand1_r3 = cap_righthand.addOrReplaceChild("cap_righthand1_r3", CubeListBuilder.create().texOffs(40, 8).addBox(0.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.8199F, -8.0F, -4.6534F, 0.6862F, -1.5029F, -0.6927F));

        PartDefinition cap_righthand1_r4 = cap_righthand.addOrReplaceChild("cap_righthand1_r4", CubeListBuilder.create().texOffs(40, 39).addBox(-2.5592F, -0.5F, -0.0407F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.5981F, -7.8582F, -5.9972F, 3.1034F, -0.2699F, -3.108F));

        PartDefinition cap_righthand3_r1 = cap_righthand.addOrReplaceChild("cap_righthand3_r1", CubeListBuilder.create().texOffs(36, 20).addBox(2.8279F, -0.5F, 1.6397F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.7199F, -11.0F, -4.6534F, 0.0936F, -0.9748F, -0.0966F));

        PartDefinition cap_righthand3_r2 = cap_righthand.addOrReplaceChild("cap_righthand3_r2", CubeListBuilder.create().texOffs(38, 35).addBox(0.586F, -0.5F, 0.451F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.7199F, -11.0F, -4.6534F, 0.2289F, -1.3375F, -0.242F));

        PartDefinition cap_righthand3_r3 = cap_righthand.addOrReplaceChild("cap_righthand3_r3", CubeListBuilder.create().texOffs(12, 36).addBox(-0.8837F, -0.5F, -0.3277F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.3721F, -10.8185F, -5.7589F, 3.0819F, -0.6617F, -3.0748F));

        PartDefinition cap_righthand3_r4 = cap_righthand.addOrReplaceChild("cap_righthand3_r4", CubeListBuilder.create().texOffs(40, 37).addBox(-2.5592F, -0.5F, -0.0407F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.3721F, -10.8185F, -5.7589F, 3.0927F, -0.2695F, -3.0985F));

        // Exact ±3.1416 (180°) turns on X and Z around a −23° (−0.4014 rad) Y angle.
        // cap_righthand2_r2 uses the same pattern with −0.7941.
        PartDefinition cap_righthand2_r1 = cap_righthand.addOrReplaceChild("cap_righthand2_r1", CubeListBuilder.create().texOffs(32, 41).addBox(-2.5592F, -0.5F, -0.0407F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0305F, -13.8F, -6.9854F, -3.1416F, -0.4014F, 3.1416F));

        PartDefinition cap_righthand2_r2 = cap_righthand.addOrReplaceChild("cap_righthand2_r2", CubeListBuilder.create().texOffs(0, 36).addBox(-0.8837F, -0.5F, -0.3277F, 5.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0305F, -13.8F, -6.9854F, 3.1416F, -0.7941F, -3.1416F));

        // These two bars rotate only about Y, by −84.5° and −63.5° (−1.4748 and −1.1083 rad),
        // around a shared pivot. Their box offsets differ, so they reach out in different
        // directions from that point.
        PartDefinition cap_righthand2_r3 = cap_righthand.addOrReplaceChild("cap_righthand2_r3", CubeListBuilder.create().texOffs(40, 6).addBox(-2.8606F, -0.5F, -0.2478F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.3723F, -13.8F, -1.7453F, 0.0F, -1.4748F, 0.0F));

        PartDefinition cap_righthand2_r4 = cap_righthand.addOrReplaceChild("cap_righthand2_r4", CubeListBuilder.create().texOffs(16, 38).addBox(-0.1394F, -0.5F, -0.2478F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.3723F, -13.8F, -1.7453F, 0.0F, -1.1083F, 0.0F));

        // Box for box identical to head, including the plane raised 0.01 above the top face.
        PartDefinition cap_head = cap_Kuroari.addOrReplaceChild("cap_head", CubeListBuilder.create().texOffs(16, 22).addBox(-1.0F, -20.0F, -2.0F, 3.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(14, 30).addBox(-1.0F, -20.01F, -2.0F, 3.0F, 0.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, 0.0F));

        // cap_cube_r9 to cap_cube_r15 repeat cube_r5 to cube_r11 exactly, including the mirrored
        // UV on this box, so the head looks the same in both poses.
        PartDefinition cap_cube_r9 = cap_head.addOrReplaceChild("cap_cube_r9", CubeListBuilder.create().texOffs(43, 25).mirror().addBox(0.8653F, -2.5655F, 0.0F, 1.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.5F, -20.5856F, 1.0F, -0.532F, 0.2071F, 0.3361F));

        PartDefinition cap_cube_r10 = cap_head.addOrReplaceChild("cap_cube_r10", CubeListBuilder.create().texOffs(43, 25).addBox(-1.8653F, -2.5655F, 0.0F, 1.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.5F, -20.5856F, 1.0F, -0.532F, -0.2071F, -0.3361F));

        PartDefinition cap_cube_r11 = cap_head.addOrReplaceChild("cap_cube_r11", CubeListBuilder.create().texOffs(0, 30).addBox(-1.5F, 1.1F, -1.2F, 3.0F, 2.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.5F, -18.0F, -5.0F, 0.3491F, 0.0F, 0.0F));

        PartDefinition cap_cube_r12 = cap_head.addOrReplaceChild("cap_cube_r12", CubeListBuilder.create().texOffs(27, 22).addBox(-2.0F, 0.0F, -3.5F, 3.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -18.5166F, 2.1297F, -1.6581F, 0.0F, 3.1416F));

        PartDefinition cap_cube_r13 = cap_head.addOrReplaceChild("cap_cube_r13", CubeListBuilder.create().texOffs(28, 22).addBox(-2.5F, 0.0F, -4.5F, 4.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0426F, -19.5128F, -0.5F, 0.0F, 1.5708F, -1.4835F));

        PartDefinition cap_cube_r14 = cap_head.addOrReplaceChild("cap_cube_r14", CubeListBuilder.create().texOffs(29, 23).addBox(-1.5F, 0.0F, -3.5F, 4.0F, 0.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0426F, -19.5128F, -0.5F, 0.0F, -1.5708F, 1.4835F));

        PartDefinition cap_cube_r15 = cap_head.addOrReplaceChild("cap_cube_r15", CubeListBuilder.create().texOffs(28, 16).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 0.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.5F, -19.5338F, -2.1494F, 1.2654F, 0.0F, 0.0F));

        // The rope group and its seven planes copy rope exactly. Changes to one wrap must be made
        // to both, or the poses will show different wraps.
        PartDefinition cap_rope = cap_Kuroari.addOrReplaceChild("cap_rope", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition cap_cube_r16 = cap_rope.addOrReplaceChild("cap_cube_r16", CubeListBuilder.create().texOffs(0, 0).addBox(5.0F, -6.5F, 6.0F, 0.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.553F, -7.3703F, -1.0F, 0.0F, -1.5708F, 0.5236F));

        PartDefinition cap_cube_r17 = cap_rope.addOrReplaceChild("cap_cube_r17", CubeListBuilder.create().texOffs(2, 16).mirror().addBox(0.0F, -1.5F, -3.0F, 0.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(5.013F, -14.5905F, 0.0F, 0.0F, 0.0F, -0.3491F));

        PartDefinition cap_cube_r18 = cap_rope.addOrReplaceChild("cap_cube_r18", CubeListBuilder.create().texOffs(2, 16).addBox(0.0F, -1.5F, -3.0F, 0.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0121F, -14.5901F, 0.0F, 0.0F, 0.0F, 0.3491F));

        PartDefinition cap_cube_r19 = cap_rope.addOrReplaceChild("cap_cube_r19", CubeListBuilder.create().texOffs(0, 21).addBox(-3.5F, -1.0F, -0.1F, 8.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -15.0F, -3.0F, -0.0873F, 0.0F, 0.0F));

        PartDefinition cap_cube_r20 = cap_rope.addOrReplaceChild("cap_cube_r20", CubeListBuilder.create().texOffs(2, 15).mirror().addBox(-0.1F, -1.0F, -4.5F, 0.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(-4.4688F, -12.1775F, 1.5F, 0.0F, 0.0F, 0.0436F));

        PartDefinition cap_cube_r21 = cap_rope.addOrReplaceChild("cap_cube_r21", CubeListBuilder.create().texOffs(2, 15).addBox(0.1F, -1.0F, -4.5F, 0.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.4698F, -12.1775F, 1.5F, 0.0F, 0.0F, -0.0436F));

        // Last plane of the copied wrap, matching cube_r18.
        PartDefinition cap_cube_r22 = cap_rope.addOrReplaceChild("cap_cube_r22", CubeListBuilder.create().texOffs(0, 17).addBox(-3.5F, -1.0F, 0.1F, 8.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -15.0F, 3.0F, 0.0873F, 0.0F, 0.0F));

        // 64 and 64 are the texture width and height, and every texOffs region above must fit
        // inside them. For example, the torso's 28×17 region at (0,0) fits, but a region starting
        // past u 36 that is 28 wide would run off the texture.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }
}
