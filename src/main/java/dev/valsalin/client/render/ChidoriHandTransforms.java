/*
 * Pose helpers for chidori rendering. They place the effect cube at a hand in third or first
 * person, scale it about the cube's center, and undo the third-person scale for geometry that must
 * keep its own size. The render layer uses the THIRD_SCALE constants both to place the cube and to
 * undo that scale.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.world.entity.HumanoidArm;

public final class ChidoriHandTransforms {
    public static final float THIRD_SCALE_X = 0.42F;
    public static final float THIRD_SCALE_Y = 0.40F;
    public static final float THIRD_SCALE_Z = 0.40F;

    public static final float FIRST_SCALE_X = 0.48F;
    public static final float FIRST_SCALE_Y = 0.5F;
    public static final float FIRST_SCALE_Z = THIRD_SCALE_Z;

    private ChidoriHandTransforms() {}

    public static void applyThirdPerson(final PoseStack poseStack, final HumanoidArm arm) {
        final float armCenterX = arm == HumanoidArm.LEFT ? 1.0F : -1.0F;
        // The two translations combine to x = ±1/16 - 1/32, y = 0.775 - 0.4375 = 0.3375 and z = 0.
        // For a left arm, that puts x at 0.03125.
        poseStack.translate(armCenterX / 16.0F, 0.775F, -0.03125F);
        poseStack.translate(-0.03125F, -0.4375F, 0.03125F);
        poseStack.scale(THIRD_SCALE_X, THIRD_SCALE_Y, THIRD_SCALE_Z);
    }

    public static void applyFirstPerson(final PoseStack poseStack, final HumanoidArm arm) {
        // side mirrors every translation and every Y and Z rotation for the left hand; only the X
        // tilt is shared by both hands.
        final float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;

        poseStack.translate(0.405F * side, -0.445F, -0.835F);
        poseStack.translate(0.140625F * side, -0.390625F, 0.125F);

        poseStack.mulPose(Axis.XP.rotationDegrees(-14.38F));
        poseStack.mulPose(Axis.YP.rotationDegrees(-1.87F * side));
        poseStack.mulPose(Axis.ZP.rotationDegrees(7.29F * side));
        poseStack.mulPose(Axis.ZN.rotationDegrees(13.0F * side));
        poseStack.mulPose(Axis.YP.rotationDegrees(5.0F * side));

        poseStack.scale(FIRST_SCALE_X, FIRST_SCALE_Y, FIRST_SCALE_Z);
    }

    public static void moveToModelCenterAndUnscale(
            final PoseStack poseStack,
            final float scaleX,
            final float scaleY,
            final float scaleZ
    ) {
        poseStack.translate(0.0F, ChidoriHandModelLayer.MODEL_CENTER_Y, 0.0F);
        // Reciprocal scaling cancels the placement scale: 1 / 0.42 ≈ 2.38 and 1 / 0.40 = 2.5. A
        // zero scale argument would produce infinite factors.
        poseStack.scale(1.0F / scaleX, 1.0F / scaleY, 1.0F / scaleZ);
    }

    public static void scaleAroundModelCenter(final PoseStack poseStack, final float scale) {
        // Translate, scale, then translate back keeps y = 0.875 fixed. For example, at scale 0.5 a
        // point at y = 1.0 lands at 0.875 + 0.125 * 0.5 = 0.9375.
        poseStack.translate(0.0F, ChidoriHandModelLayer.MODEL_CENTER_Y, 0.0F);
        poseStack.scale(scale, scale, scale);
        poseStack.translate(0.0F, -ChidoriHandModelLayer.MODEL_CENTER_Y, 0.0F);
    }
}
