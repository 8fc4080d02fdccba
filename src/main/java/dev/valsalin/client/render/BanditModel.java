/*
 * Poses a player-shaped humanoid model each frame from an ArmedEntityRenderState, and tells the
 * held-item layer where each hand sits. The constructor resolves the part tree: root holds waist
 * and both legs, waist holds body, and body holds head and both arms, with each arm holding an
 * item anchor. setupAnim clears every rotation, then layers on head look, a walk swing and an
 * optional attack swing. translateToHand walks the same root, waist, body and arm chain so items
 * follow the posed arm.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Player-shaped model for mission bandits, able to hold items in either hand.
 */
public final class BanditModel extends EntityModel<ArmedEntityRenderState> implements ArmedModel<ArmedEntityRenderState> {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0D);

    private final ModelPart root;
    private final ModelPart waist;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart rightItem;
    private final ModelPart leftArm;
    private final ModelPart leftItem;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    /**
     * When set, translateToHand nudges the hand anchor sideways by half a unit.
     */
    private final boolean slim;

    public BanditModel(ModelPart bakedRoot) {
        this(bakedRoot, false);
    }

    public BanditModel(ModelPart bakedRoot, boolean slim) {
        super(bakedRoot);
        this.slim = slim;
        // These child names must match the baked layer definition chosen by the renderer.
        this.root = bakedRoot.getChild("root");
        this.waist = this.root.getChild("waist");
        this.body = this.waist.getChild("body");
        this.head = this.body.getChild("head");
        this.rightArm = this.body.getChild("rightArm");
        this.rightItem = this.rightArm.getChild("rightItem");
        this.leftArm = this.body.getChild("leftArm");
        this.leftItem = this.leftArm.getChild("leftItem");
        this.rightLeg = this.root.getChild("rightLeg");
        this.leftLeg = this.root.getChild("leftLeg");
    }

    @Override
    public void setupAnim(ArmedEntityRenderState state) {
        super.setupAnim(state);
        // ModelParts keep last frame's rotations. Without this reset, the attack terms applied
        // with -= and += would pile up frame after frame.
        this.root.zRot = this.root.yRot = this.root.xRot = 0.0F;
        this.waist.zRot = this.waist.yRot = this.waist.xRot = 0.0F;
        this.body.zRot = this.body.yRot = this.body.xRot = 0.0F;
        this.head.zRot = this.head.yRot = this.head.xRot = 0.0F;
        this.rightArm.zRot = this.rightArm.yRot = this.rightArm.xRot = 0.0F;
        this.leftArm.zRot = this.leftArm.yRot = this.leftArm.xRot = 0.0F;
        this.rightLeg.zRot = this.rightLeg.yRot = this.rightLeg.xRot = 0.0F;
        this.leftLeg.zRot = this.leftLeg.yRot = this.leftLeg.xRot = 0.0F;

        // Render state angles are in degrees. Pitch is clamped to ±1.5 rad, about 86°, so the head
        // cannot flip over.
        this.head.yRot = state.yRot * DEG_TO_RAD;
        this.head.xRot = Mth.clamp(state.xRot * DEG_TO_RAD, -1.5F, 1.5F);

        // Arms and legs swing in opposite phase through the +π offset. At strength 1 and walk
        // position 0, the right arm gets cos(π)·1 = -1, the left arm 1, the right leg 1.4 and the
        // left leg -1.4.
        float speed = state.walkAnimationPos * 0.6662F;
        // Clamping strength to 1 caps the swing amplitude when moving fast.
        float strength = Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);
        this.rightArm.xRot = Mth.cos(speed + (float) Math.PI) * 2.0F * strength * 0.5F;
        this.leftArm.xRot = Mth.cos(speed) * 2.0F * strength * 0.5F;
        this.rightLeg.xRot = Mth.cos(speed) * 1.4F * strength;
        this.leftLeg.xRot = Mth.cos(speed + (float) Math.PI) * 1.4F * strength;

        // swingAngle peaks at swing 0.5. recoil is an ease-out, 1-(1-swing)^4. At swing 0.5,
        // recoil is 0.9375 and recoilAngle is sin(0.9375π) ≈ 0.195, so the right arm pitch drops
        // by 1.15 + 0.55·0.195 ≈ 1.26 rad on top of the walk value.
        if (state.attackTime > 0.0F) {
            float swing = Mth.clamp(state.attackTime, 0.0F, 1.0F);
            float swingAngle = Mth.sin(swing * (float) Math.PI);
            float recoil = 1.0F - swing;
            recoil *= recoil * recoil * recoil;
            recoil = 1.0F - recoil;
            float recoilAngle = Mth.sin(recoil * (float) Math.PI);

            this.body.yRot = -0.15F * swingAngle;
            this.rightArm.yRot = -0.22F * swingAngle;
            this.rightArm.xRot -= swingAngle * 1.15F + recoilAngle * 0.55F;
            // This reuses the same sine as swingAngle to add a slight inward roll during the
            // swing.
            this.rightArm.zRot += Mth.sin(swing * (float) Math.PI) * -0.1F;
        }
    }

    @Override
    public void translateToHand(ArmedEntityRenderState state, HumanoidArm arm, PoseStack poseStack) {
        // The parent transforms must be applied in tree order before the arm's own transform, or
        // held items would float away from the hand.
        this.root.translateAndRotate(poseStack);
        this.waist.translateAndRotate(poseStack);
        this.body.translateAndRotate(poseStack);
        ModelPart armPart = arm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
        if (this.slim) {
            // The slim shift (+0.5 right, -0.5 left) is applied only for this transform. Restoring
            // x keeps the arm's stored position unchanged for the next draw.
            float originalX = armPart.x;
            armPart.x += arm == HumanoidArm.RIGHT ? 0.5F : -0.5F;
            armPart.translateAndRotate(poseStack);
            armPart.x = originalX;
        } else {
            armPart.translateAndRotate(poseStack);
        }
    }
}
