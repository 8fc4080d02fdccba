/*
 * Places the orb relative to the hand by applying the Chidori hand transforms first and then
 * adding a small fixed offset for each view.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public final class RasenganHandTransforms {
    private RasenganHandTransforms() {
    }

    public static void applyThirdPerson(
            final PoseStack poseStack,
            final HumanoidArm arm) {
        ChidoriHandTransforms.applyThirdPerson(poseStack, arm);

        // Shift the orb from the Chidori hand position toward the body,
        // slightly up and forward.
        final float towardBody = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poseStack.translate(towardBody * 0.055F, 0.070F, -0.015F);
    }

    public static void applyFirstPerson(
            final PoseStack poseStack,
            final HumanoidArm arm) {
        ChidoriHandTransforms.applyFirstPerson(poseStack, arm);
        // Unlike the third-person offset, this shift is the same for both arms: 0.135 up and 0.06
        // along negative z.
        poseStack.translate(0.0F, 0.135F, -0.06F);
    }
}
