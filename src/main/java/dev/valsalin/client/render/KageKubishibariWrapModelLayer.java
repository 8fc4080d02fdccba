/*
 * Builds a static mesh of thin boxes under a single "wrap" part on a 16x16 texture. Every box uses
 * PartPose.ZERO and texture offset (0,0), so each piece is placed only by its box corner and all
 * pieces sample the same texture area.
 */
package dev.valsalin.client.render;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class KageKubishibariWrapModelLayer {
    public static final String WRAP = "wrap";

    private KageKubishibariWrapModelLayer() {
    }

    public static LayerDefinition createLayerDefinition() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition wrap = root.addOrReplaceChild(
                WRAP,
                CubeListBuilder.create(),
                PartPose.ZERO);

        // Flat diagonal bands across the front and back, then side pieces and a ring around the neck.
        add(wrap, "fl0", -4.0F, 1.0F, -3.25F, 2.6F, 5.0F, 0.85F);
        // Each step moves down about 4.2 in y and shifts x by 0.8 to 1.5. Front pieces drift
        // toward +x and back pieces toward -x, forming opposite diagonals. Each step also sets the
        // box z 0.05 further in the direction its row is moving.
        add(wrap, "fl1", -3.2F, 5.0F, -3.30F, 2.6F, 5.2F, 0.85F);
        add(wrap, "fl2", -1.9F, 9.2F, -3.35F, 2.6F, 5.2F, 0.85F);
        add(wrap, "fl3", -0.4F, 13.4F, -3.40F, 2.6F, 5.2F, 0.85F);
        add(wrap, "fl4", 1.1F, 17.6F, -3.45F, 2.6F, 5.2F, 0.85F);
        add(wrap, "fl5", 2.0F, 21.7F, -3.50F, 2.3F, 4.7F, 0.85F);

        add(wrap, "br0", 1.4F, 1.0F, 2.40F, 2.6F, 5.0F, 0.85F);
        add(wrap, "br1", 0.6F, 5.0F, 2.45F, 2.6F, 5.2F, 0.85F);
        add(wrap, "br2", -0.7F, 9.2F, 2.50F, 2.6F, 5.2F, 0.85F);
        add(wrap, "br3", -2.2F, 13.4F, 2.55F, 2.6F, 5.2F, 0.85F);
        add(wrap, "br4", -3.7F, 17.6F, 2.60F, 2.6F, 5.2F, 0.85F);
        add(wrap, "br5", -4.3F, 21.7F, 2.65F, 2.3F, 4.7F, 0.85F);

        // The side pieces are symmetric about x=0, since 3.7 + 0.85 = 4.55. At y 25.1 the four
        // neck boxes close a ring: z -3.60 to -2.65 at the front, 2.65 to 3.60 at the back, and x
        // plus or minus 4.0 to 4.95 at the sides.
        add(wrap, "side_l0", -4.55F, 7.0F, -2.5F, 0.85F, 4.0F, 5.0F);
        add(wrap, "side_r0", 3.7F, 14.5F, -2.5F, 0.85F, 4.0F, 5.0F);
        add(wrap, "neck_front", -4.0F, 25.1F, -3.60F, 8.0F, 2.2F, 0.95F);
        add(wrap, "neck_back", -4.0F, 25.1F, 2.65F, 8.0F, 2.2F, 0.95F);
        add(wrap, "neck_left", -4.95F, 25.1F, -2.65F, 0.95F, 2.2F, 5.3F);
        add(wrap, "neck_right", 4.0F, 25.1F, -2.65F, 0.95F, 2.2F, 5.3F);

        return LayerDefinition.create(mesh, 16, 16);
    }

    /**
     * Each call adds one named box child to parent; reusing a name replaces the earlier piece.
     */
    private static void add(PartDefinition parent, String name, float x, float y, float z, float width, float height, float depth) {
        parent.addOrReplaceChild(name, CubeListBuilder.create().texOffs(0, 0).addBox(x, y, z, width, height, depth), PartPose.ZERO);
    }
}
