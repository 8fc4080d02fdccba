/*
 * Builds and registers a client-side model layer: a bone tree under one root group, with a few
 * small boxes on a body bone, one box on a head bone, and many zero-depth cards on the head
 * arranged in four mirrored clusters. initialize gives the Fabric model-layer registry a reference
 * to createBodyLayer under the key LAYER. The game calls that method later to get the
 * LayerDefinition, so initialize has to run during client setup, before layer definitions are
 * collected. createBodyLayer keeps no state between calls: each call builds a fresh mesh and
 * returns it with a 64 by 64 texture size.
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
 * Ties one layer key to one geometry factory. LAYER is the only value other rendering code needs
 * from this class, both for registration here and for baking the model where it is drawn.
 */
public final class KarasuHeadOstrieModelLayer {
    /**
     * Key under which the definition is registered and later looked up. A layer location is
     * identified by the identifier together with the layer name "main", so the same identifier
     * with a different name would be a separate layer. Namespace and path may use only lowercase
     * letters, digits, underscore, hyphen and dot, plus slash in the path. Any other character
     * makes the identifier constructor throw while this class initializes, which would fail the
     * first access to the class.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "karasu_head_ostrie"),
        "main"
    );

    /**
     * Blocks instantiation, since the class offers only static members.
     */
    private KarasuHeadOstrieModelLayer() {}

    /**
     * Call once during client initialization, before the game gathers registered layer
     * definitions. The registry stores a provider and does not build anything at this point, so
     * registering after that collection has run is too late for the layer to be included.
     */
    public static void initialize() {
        // Passes a method reference rather than a built definition. createBodyLayer runs only when
        // the registry invokes the provider, so the geometry is produced on demand and can be
        // rebuilt whenever the game asks for it again.
        ModelLayerRegistry.registerModelLayer(LAYER, KarasuHeadOstrieModelLayer::createBodyLayer);
    }

    /**
     * Returns a new definition on each call and reads no fields, so repeated calls give identical
     * geometry. Coordinates are in model units, sixteen to a block, and positive y points down. A
     * part's pose offset is its pivot, measured in its parent's frame. Each box is given as its
     * minimum corner (x, y, z) followed by its size (width, height, depth), in the frame of the
     * part that owns it. CubeDeformation(0.0F) draws every box at exactly that size; a positive
     * value would grow each side outward without changing the texture mapping.
     */
    public static LayerDefinition createBodyLayer() {
        // The mesh owns the whole part tree. Only its root is reached directly, and every part
        // below hangs off that root through addOrReplaceChild.
        MeshDefinition meshdefinition = new MeshDefinition();
        // The root has no cubes and no pose of its own, so Kuroari's frame below is measured
        // straight from the model origin.
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Kuroari is the single top group. Its pivot sits 18 units down, which adds 18 to the y of
        // every descendant in root space. For example, a corner at y -17 in a zero-offset child
        // ends up at y 1 in root space. Changing this offset moves the whole model at once, and
        // rotating Kuroari turns everything about that point.
        PartDefinition Kuroari = partdefinition.addOrReplaceChild("Kuroari", CubeListBuilder.create(), PartPose.offset(0.0F, 18.0F, 0.0F));

        // body sits on Kuroari's pivot with zero offset, so its boxes are effectively placed in
        // Kuroari's frame. The first box spans x 0..1, y -17..-16, z -0.5..0.5. Its texture block
        // starts at (38, 17) and is 2*(w+d) wide by d+h tall, so it covers u 38..42, v 17..19. The
        // other two boxes have depth 0, which makes them flat 1 by 3 quads whose texture strips
        // start at (28, 51) and (24, 48). The second strip is shifted 0.26 toward -x and starts
        // 1.6 lower.
        PartDefinition body = Kuroari.addOrReplaceChild("body", CubeListBuilder.create().texOffs(38, 17).addBox(0.0F, -17.0F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(28, 51).addBox(0.0F, -16.0F, 0.0F, 1.0F, 3.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(24, 48).addBox(-0.26F, -14.4F, 0.0F, 1.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // rightleg has no cubes, so it draws nothing itself. It still becomes a named child of
        // Kuroari, with its pivot half a unit toward +z, and after baking it can be fetched by
        // this name and given a pose.
        PartDefinition rightleg = Kuroari.addOrReplaceChild("rightleg", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.5F));

        // Uses the same empty setup and pivot (0, 0, 0.5) as rightleg. Children are keyed by name,
        // not pivot, so the two remain separate parts. A repeated name would not add a second
        // part: addOrReplaceChild would overwrite the earlier child of that name.
        PartDefinition leftleg = Kuroari.addOrReplaceChild("leftleg", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.5F));

        // Empty group at Kuroari's own pivot. Any rotation later given to it would turn about that
        // point, which is 18 units below the model origin.
        PartDefinition lefthand = Kuroari.addOrReplaceChild("lefthand", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // Empty group with its pivot one unit toward +x from lefthand's, so the same rotation
        // applied to both would turn them about points one unit apart.
        PartDefinition righthand = Kuroari.addOrReplaceChild("righthand", CubeListBuilder.create(), PartPose.offset(1.0F, 0.0F, 0.0F));

        // The head box spans x -1..2, y -19.7..-15.7, z -1.4..1.6 in head's frame. Adding head's
        // offset of -1 and Kuroari's 18 gives y -2.7..1.3 in root space. Its texture block at (17,
        // 23) is 2*(3+3) = 12 wide and 3+4 = 7 tall, so it uses u 17..29, v 23..30. head is the
        // parent of all 44 cube_r parts below, so a rotation given to head carries every card with
        // it around head's pivot. head must exist before those calls because they attach through
        // this reference.
        PartDefinition head = Kuroari.addOrReplaceChild("head", CubeListBuilder.create().texOffs(17, 23).addBox(-1.0F, -19.7F, -1.4F, 3.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -1.0F, 0.0F));

        // Each cube_r part sets a pivot and a rotation, and its boxes are placed in that rotated
        // frame. This pivot, (0.45, -18.6462, 0.4892), lies inside the head box, about 1.05 units
        // below its top face at -19.7. Rotations are in radians and are combined as a Z-Y-X turn;
        // zRot -0.4835 is about -27.7 degrees. Every cube_r box is 1 by 2 by 0, a flat card. With
        // texOffs(33, 47), its two faces take the 1 by 2 texel strips at u 33..34 and u 34..35, v
        // 47..49, and the other four faces have no area.
        PartDefinition cube_r1 = head.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.0607F, -0.116F, -0.4835F));

        // Same pivot as cube_r1, but zRot -2.2211 is about -127.3 degrees. Rotating (x, y) gives
        // y' = x sin + y cos. The card's centre (-0.22, 2.51) therefore lands near (2.13, -1.35)
        // relative to the pivot, above it rather than below (ignoring the small x and y turns).
        PartDefinition cube_r2 = head.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1041F, 0.0795F, -2.2211F));

        // zRot 3.0986 is about 177.5 degrees, nearly a half turn, so (x, y) maps close to (-x,
        // -y). The card spanning x -1.94..-0.94 and y 0.97..2.97 ends up near x 0.94..1.94 and y
        // -0.97..-2.97 from the pivot. With the pivot at y -18.6462, the card reaches about -21.6,
        // roughly 1.9 units above the head's top face. The xRot of 0.1744, about 10 degrees, tips
        // it slightly in depth.
        PartDefinition cube_r3 = head.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1744F, 0.0076F, 3.0986F));

        // zRot 2.8836 is about 165.2 degrees, about 12.3 degrees short of cube_r3's turn. Its box
        // also starts at x -1.6526 instead of -1.9371, so this card stands beside cube_r3's with a
        // slightly smaller lean.
        PartDefinition cube_r4 = head.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1687F, 0.045F, 2.8836F));

        // Two card positions share this frame: (-0.1306, 0.2839) and (0.5293, 1.0929). They are
        // 0.66 apart in x and 0.81 in y, about 1.04 in all. The shared zRot of -2.7543, about
        // -157.8 degrees, rotates both together, so that spacing is kept in head space.
        PartDefinition cube_r5 = head.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1615F, -0.0665F, -2.7543F));

        // Repeats cube_r5's rotation and first card but moves the pivot by +0.4 in x and +0.1 in
        // y, to (0.85, -18.5462). The offset is applied before the rotation, so the card moves by
        // exactly that amount in head space, whatever the angle.
        PartDefinition cube_r6 = head.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.85F, -18.5462F, 0.4892F, 0.1615F, -0.0665F, -2.7543F));

        // zRot 2.7974 is about 160.3 degrees, and yRot is +0.0594 where cube_r5 has -0.0665. The
        // two card positions (-0.1384, 1.0764) and (0.6476, 1.2561) differ by 0.79 in x but only
        // 0.18 in y, so after rotation they sit almost side by side.
        PartDefinition cube_r7 = head.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1642F, 0.0594F, 2.7974F));

        // zRot 1.6573 is about 95 degrees, just past a quarter turn. The card's long y axis
        // becomes roughly (-0.996, -0.087), running toward -x and slightly up, and its centre
        // (-0.86, 2.31) lands near (-2.23, -1.05) from the pivot.
        PartDefinition cube_r8 = head.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1304F, -0.0114F, 1.6573F));

        // zRot -1.9171 is about -109.8 degrees, which turns the card's long axis toward +x and
        // slightly up. Of the three positions, the middle one at x -0.9035 sits at z 0.0305 while
        // the outer two sit at z -0.1695, so it is 0.2 units nearer +z.
        PartDefinition cube_r9 = head.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1231F, 0.0447F, -1.9171F));

        // Left-right mirror of cube_r9 across the plane x = 0 through the pivot: a box's new
        // minimum x is -(old minimum x + width). For example, -1.2794 becomes -(-1.2794 + 1) =
        // 0.2794, and -0.9035 becomes -0.0965. yRot and zRot change sign while xRot is kept, which
        // is how a reflection in that plane transforms the rotation. mirror() flips each card's
        // texture horizontally to match. mirror(false) clears the builder's flag after each box;
        // without it, the flag would stay on for every later addBox in the chain.
        PartDefinition cube_r10 = head.addOrReplaceChild("cube_r10", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.1231F, -0.0447F, 1.9171F));

        // Mirrors cube_r1 left to right. Its first card spanned x 0.0368..1.0368, so here it spans
        // -1.0368..-0.0368. Its rotation (0.0607, 0.116, 0.4835) has yRot and zRot negated. Both
        // parts pivot at head x 0.45, so together they form a pair that is symmetric about the
        // plane x = 0.45 in head space.
        PartDefinition cube_r11 = head.addOrReplaceChild("cube_r11", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, 0.4892F, 0.0607F, 0.116F, 0.4835F));

        // Starts the second cluster, a front-to-back mirror of cube_r1. Card z corners are negated
        // (-0.5695 becomes 0.5695; for a zero-depth box the new minimum is simply -z), xRot and
        // yRot change sign, and zRot is kept. The pivot z values 1.0108 and 0.4892 are 0.75 ±
        // 0.2608, so cube_r12 through cube_r22 reflect cube_r1 through cube_r11 across the plane z
        // = 0.75 in head space.
        PartDefinition cube_r12 = head.addOrReplaceChild("cube_r12", CubeListBuilder.create().texOffs(33, 47).addBox(0.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.0607F, 0.116F, -0.4835F));

        // Depth mirror of cube_r2: the card moves to z 0.2695, and the rotation becomes (-0.1041,
        // -0.0795, -2.2211), keeping the -127.3 degree z turn.
        PartDefinition cube_r13 = head.addOrReplaceChild("cube_r13", CubeListBuilder.create().texOffs(33, 47).addBox(-0.7205F, 1.5112F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1041F, -0.0795F, -2.2211F));

        // Depth mirror of cube_r3. It keeps the near half-turn zRot 3.0986, so the card still
        // rises above the head, but xRot -0.1744 tips it toward the opposite depth side.
        PartDefinition cube_r14 = head.addOrReplaceChild("cube_r14", CubeListBuilder.create().texOffs(33, 47).addBox(-1.9371F, 0.9667F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1744F, -0.0076F, 3.0986F));

        // Depth mirror of cube_r4: cards at z 0.3112, rotation (-0.1687, -0.045, 2.8836).
        PartDefinition cube_r15 = head.addOrReplaceChild("cube_r15", CubeListBuilder.create().texOffs(33, 47).addBox(-1.6526F, 0.7902F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1687F, -0.045F, 2.8836F));

        // Depth mirror of cube_r5. Both positions keep their x and y, so their 1.04-unit spacing
        // is unchanged, and only z and the x and y turns are reflected.
        PartDefinition cube_r16 = head.addOrReplaceChild("cube_r16", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1615F, 0.0665F, -2.7543F));

        // Depth mirror of cube_r6. Its pivot keeps the +0.4 x and +0.1 y shift relative to
        // cube_r16 and uses the same depth pivot, 1.0108.
        PartDefinition cube_r17 = head.addOrReplaceChild("cube_r17", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.85F, -18.5462F, 1.0108F, -0.1615F, 0.0665F, -2.7543F));

        // Depth mirror of cube_r7, with rotation (-0.1642, -0.0594, 2.7974).
        PartDefinition cube_r18 = head.addOrReplaceChild("cube_r18", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1384F, 1.0764F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1642F, -0.0594F, 2.7974F));

        // Depth mirror of cube_r8. The card still lies nearly along -x, since the 95 degree z turn
        // is unchanged.
        PartDefinition cube_r19 = head.addOrReplaceChild("cube_r19", CubeListBuilder.create().texOffs(33, 47).addBox(-1.3557F, 1.3099F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1304F, 0.0114F, 1.6573F));

        // Depth mirror of cube_r9. The middle card at z -0.0305 now sits 0.2 units nearer -z than
        // its neighbours at 0.1695, the reverse of cube_r9's layout.
        PartDefinition cube_r20 = head.addOrReplaceChild("cube_r20", CubeListBuilder.create().texOffs(33, 47).addBox(-0.3397F, 1.6406F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1231F, -0.0447F, -1.9171F));

        // Reflected from cube_r9 in both x and z, or equally from cube_r10 in depth. Its rotation
        // (-0.1231, 0.0447, 1.9171) flips xRot and zRot and keeps yRot relative to cube_r9, which
        // matches a half turn about the vertical axis. The mirror flag is again reset after each
        // box.
        PartDefinition cube_r21 = head.addOrReplaceChild("cube_r21", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.1231F, 0.0447F, 1.9171F));

        // Depth mirror of cube_r11, and the reflection of cube_r1 in both x and z. It completes
        // the second cluster around pivot z 1.0108.
        PartDefinition cube_r22 = head.addOrReplaceChild("cube_r22", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, 1.0108F, -0.0607F, -0.116F, 0.4835F));

        // Starts the third cluster, which repeats cube_r12's boxes and rotation exactly. Only the
        // pivot z changes, from 1.0108 to -0.3892, a shift of -1.4. Because only the pivot moves,
        // these cards slide 1.4 units toward -z without turning.
        PartDefinition cube_r23 = head.addOrReplaceChild("cube_r23", CubeListBuilder.create().texOffs(33, 47).addBox(0.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.0607F, 0.116F, -0.4835F));

        // cube_r13's card and rotation, moved to pivot z -0.3892.
        PartDefinition cube_r24 = head.addOrReplaceChild("cube_r24", CubeListBuilder.create().texOffs(33, 47).addBox(-0.7205F, 1.5112F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1041F, -0.0795F, -2.2211F));

        // cube_r14's card and near half-turn rotation, moved to pivot z -0.3892.
        PartDefinition cube_r25 = head.addOrReplaceChild("cube_r25", CubeListBuilder.create().texOffs(33, 47).addBox(-1.9371F, 0.9667F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1744F, -0.0076F, 3.0986F));

        // cube_r15's card and rotation, moved to pivot z -0.3892.
        PartDefinition cube_r26 = head.addOrReplaceChild("cube_r26", CubeListBuilder.create().texOffs(33, 47).addBox(-1.6526F, 0.7902F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1687F, -0.045F, 2.8836F));

        // cube_r16's two card positions and rotation, moved to pivot z -0.3892.
        PartDefinition cube_r27 = head.addOrReplaceChild("cube_r27", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1615F, 0.0665F, -2.7543F));

        // cube_r17's shifted pivot, (0.85, -18.5462), with its z moved to -0.3892. It keeps the
        // same 0.4 and 0.1 offset from cube_r27's pivot.
        PartDefinition cube_r28 = head.addOrReplaceChild("cube_r28", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.85F, -18.5462F, -0.3892F, -0.1615F, 0.0665F, -2.7543F));

        // cube_r18's two cards and rotation, moved to pivot z -0.3892.
        PartDefinition cube_r29 = head.addOrReplaceChild("cube_r29", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1384F, 1.0764F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, 0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1642F, -0.0594F, 2.7974F));

        // cube_r19's near quarter-turn card, moved to pivot z -0.3892.
        PartDefinition cube_r30 = head.addOrReplaceChild("cube_r30", CubeListBuilder.create().texOffs(33, 47).addBox(-1.3557F, 1.3099F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, 0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1304F, 0.0114F, 1.6573F));

        // cube_r20's three-card row, with the middle card 0.2 toward -z, moved to pivot z -0.3892.
        PartDefinition cube_r31 = head.addOrReplaceChild("cube_r31", CubeListBuilder.create().texOffs(33, 47).addBox(-0.3397F, 1.6406F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1231F, -0.0447F, -1.9171F));

        // cube_r21's mirrored cards and rotation, moved to pivot z -0.3892. The mirror flag is
        // reset after each box.
        PartDefinition cube_r32 = head.addOrReplaceChild("cube_r32", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, -0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, 0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.1231F, 0.0447F, 1.9171F));

        // cube_r22's mirrored cards and rotation, moved to pivot z -0.3892. This ends the third
        // cluster.
        PartDefinition cube_r33 = head.addOrReplaceChild("cube_r33", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, 0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, 0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, 0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, 0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.3892F, -0.0607F, -0.116F, 0.4835F));

        // Starts the fourth cluster, which uses cube_r1's boxes and rotation with pivot z -0.9108,
        // cube_r1 shifted by -1.4. With the third cluster, it repeats the front-to-back mirror of
        // the first two clusters: -0.3892 and -0.9108 are symmetric about z = -0.65, exactly 1.4
        // below 0.75.
        PartDefinition cube_r34 = head.addOrReplaceChild("cube_r34", CubeListBuilder.create().texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(1.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.0607F, -0.116F, -0.4835F));

        // cube_r2's card and -127.3 degree z turn, at pivot z -0.9108.
        PartDefinition cube_r35 = head.addOrReplaceChild("cube_r35", CubeListBuilder.create().texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.7205F, 1.5112F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1041F, 0.0795F, -2.2211F));

        // cube_r3's card and near half-turn, at pivot z -0.9108, so this card also rises about 1.9
        // units above the head's top face.
        PartDefinition cube_r36 = head.addOrReplaceChild("cube_r36", CubeListBuilder.create().texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.9371F, 0.9667F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1744F, 0.0076F, 3.0986F));

        // cube_r4's card and rotation, at pivot z -0.9108.
        PartDefinition cube_r37 = head.addOrReplaceChild("cube_r37", CubeListBuilder.create().texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.6526F, 0.7902F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1687F, 0.045F, 2.8836F));

        // cube_r5's two card positions and -157.8 degree z turn, at pivot z -0.9108.
        PartDefinition cube_r38 = head.addOrReplaceChild("cube_r38", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.5293F, 1.0929F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1615F, -0.0665F, -2.7543F));

        // cube_r6's shifted pivot x 0.85 and y -18.5462, with z -0.9108.
        PartDefinition cube_r39 = head.addOrReplaceChild("cube_r39", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1306F, 0.2839F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.85F, -18.5462F, -0.9108F, 0.1615F, -0.0665F, -2.7543F));

        // cube_r7's two cards and rotation, at pivot z -0.9108.
        PartDefinition cube_r40 = head.addOrReplaceChild("cube_r40", CubeListBuilder.create().texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(0.6476F, 1.2561F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.1384F, 1.0764F, -0.3112F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1642F, 0.0594F, 2.7974F));

        // cube_r8's near quarter-turn card, at pivot z -0.9108.
        PartDefinition cube_r41 = head.addOrReplaceChild("cube_r41", CubeListBuilder.create().texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.3557F, 1.3099F, -0.2695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1304F, -0.0114F, 1.6573F));

        // cube_r9's three-card row, with the middle card 0.2 toward +z, at pivot z -0.9108.
        PartDefinition cube_r42 = head.addOrReplaceChild("cube_r42", CubeListBuilder.create().texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-1.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.9035F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                .texOffs(33, 47).addBox(-0.3397F, 1.6406F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1231F, 0.0447F, -1.9171F));

        // cube_r10's left-right mirror of the row, at pivot z -0.9108. The mirror flag is cleared
        // after each box.
        PartDefinition cube_r43 = head.addOrReplaceChild("cube_r43", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-0.0965F, 1.4354F, 0.0305F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(0.2794F, 1.2986F, -0.1695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.1231F, -0.0447F, 1.9171F));

        // cube_r11's mirrored cards, at pivot z -0.9108. This is the last child of head. Across
        // the four clusters, pivot z runs from -0.9108 to 1.0108, all inside the head box's depth
        // of -1.4..1.6.
        PartDefinition cube_r44 = head.addOrReplaceChild("cube_r44", CubeListBuilder.create().texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.36F, 1.3036F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.8217F, 0.4166F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.4147F, -0.2894F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.9457F, 1.0448F, -0.4695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.7998F, 1.758F, -0.6695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-1.0368F, 1.9245F, -0.5695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(33, 47).mirror().addBox(-2.2191F, 0.7361F, -0.3695F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)).mirror(false), PartPose.offsetAndRotation(0.45F, -18.6462F, -0.9108F, 0.0607F, 0.116F, 0.4835F));

        // Empty group at Kuroari's pivot. It adds no geometry but exists as a named child that can
        // be fetched and posed after baking.
        PartDefinition rope = Kuroari.addOrReplaceChild("rope", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The 64 by 64 size is what texture offsets are divided by to get normalized coordinates;
        // for example, u 33 becomes 33/64 = 0.515625. The furthest region used ends at v 54 (the
        // strip at (28, 51), 3 texels tall), which fits inside 64. The bound texture has to follow
        // this 64 by 64 layout, or every face samples the wrong texels.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }
}
