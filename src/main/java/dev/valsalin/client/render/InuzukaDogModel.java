/*
 * Poses the small dog model each frame from an InuzukaDogRenderState. The constructor fetches the
 * named parts under the "root" child that InuzukaDogModelLayer builds. setupAnim hides that whole
 * tree for the adult form. Otherwise it resets every part to its rest pose and then applies one of
 * three poses: perched, sitting or walking. The reset must come first, because the pose methods
 * only overwrite some fields. Every branch writes the fields the reset skips, which are the leg
 * xRot and the tail xRot and yRot.
 */
package dev.valsalin.client.render;

import dev.valsalin.client.render.state.InuzukaDogRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class InuzukaDogModel extends EntityModel<InuzukaDogRenderState> {
    /**
     * The state's yaw and pitch are in degrees, while ModelPart angles are in radians; for
     * example, 90 degrees becomes about 1.5708.
     */
    private static final float DEG_TO_RAD = (float) Math.PI / 180.0F;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart leftHindLeg;
    private final ModelPart rightHindLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart tail;

    public InuzukaDogModel(ModelPart bakedRoot) {
        super(bakedRoot);
        this.root = bakedRoot.getChild(InuzukaDogModelLayer.ROOT);
        ModelPart root = this.root;
        this.body = root.getChild(InuzukaDogModelLayer.BODY);
        this.head = root.getChild(InuzukaDogModelLayer.HEAD);
        this.leftHindLeg = root.getChild(InuzukaDogModelLayer.LEFT_HIND_LEG);
        this.rightHindLeg = root.getChild(InuzukaDogModelLayer.RIGHT_HIND_LEG);
        this.leftFrontLeg = root.getChild(InuzukaDogModelLayer.LEFT_FRONT_LEG);
        this.rightFrontLeg = root.getChild(InuzukaDogModelLayer.RIGHT_FRONT_LEG);
        this.tail = root.getChild(InuzukaDogModelLayer.TAIL);
    }

    @Override
    public void setupAnim(InuzukaDogRenderState state) {
        super.setupAnim(state);
        // All animated parts are children of root, so hiding root hides the whole small dog; the
        // adult form is left to the adult render layer that the renderer adds.
        this.root.visible = !state.adult;
        if (state.adult) {
            return;
        }

        // These rest values repeat the offsets in InuzukaDogModelLayer; the values set here win
        // each frame, so a changed offset there must also be changed here.
        this.body.setPos(0.0F, 0.0F, 0.0F);
        this.body.xRot = 0.0F;
        this.body.yRot = 0.0F;
        this.body.zRot = 0.0F;

        this.head.setPos(0.0F, -0.7857F, 2.1429F);
        this.head.yRot = -state.yRot * DEG_TO_RAD;
        // Pitch is negated, converted and clamped to plus or minus 0.75 rad; for example, xRot -60
        // degrees gives 1.047 rad, which is clamped to 0.75.
        this.head.xRot = Mth.clamp(-state.xRot * DEG_TO_RAD, -0.75F, 0.75F);
        this.head.zRot = 0.0F;

        this.leftHindLeg.setPos(2.0F, 0.2143F, 3.1429F);
        this.rightHindLeg.setPos(-2.0F, 0.2143F, 3.1429F);
        this.leftFrontLeg.setPos(-2.0F, 0.2143F, -2.8571F);
        this.rightFrontLeg.setPos(2.0F, 0.2143F, -2.8571F);
        // No pose branch sets leg yaw or roll, so they are zeroed only here.
        this.leftHindLeg.yRot = this.rightHindLeg.yRot = this.leftFrontLeg.yRot = this.rightFrontLeg.yRot = 0.0F;
        this.leftHindLeg.zRot = this.rightHindLeg.zRot = this.leftFrontLeg.zRot = this.rightFrontLeg.zRot = 0.0F;

        this.tail.setPos(0.0F, -1.7857F, -4.8571F);
        this.tail.zRot = 0.0F;

        if (state.perched) {
            applyPerchedPose(state);
        } else if (state.sitting) {
            applyVanillaStyleSittingPose(state);
        } else {
            applyVanillaStyleStandingPose(state);
        }
    }

    private void applyVanillaStyleStandingPose(InuzukaDogRenderState state) {
        // Left hind and left front share a phase and the right pair runs pi behind. Since
        // leftHindLeg sits at x=2 and leftFrontLeg at x=-2, each in-phase pair is diagonal. The
        // amplitude caps at 1.4 rad once walkAnimationSpeed reaches 1.
        float swing = state.walkAnimationPos * 0.6662F;
        float amount = Math.min(1.0F, state.walkAnimationSpeed) * 1.4F;
        this.leftHindLeg.xRot = Mth.cos(swing) * amount;
        this.leftFrontLeg.xRot = Mth.cos(swing) * amount;
        this.rightHindLeg.xRot = Mth.cos(swing + (float) Math.PI) * amount;
        this.rightFrontLeg.xRot = Mth.cos(swing + (float) Math.PI) * amount;
        this.tail.xRot = (-(float) Math.PI / 2.0F);
        // The tail wag amplitude is min(0.65, speed*0.85); for example, speed 0.5 gives 0.425 rad
        // and any speed above about 0.765 gives 0.65.
        this.tail.yRot = Mth.cos(swing) * Math.min(0.65F, state.walkAnimationSpeed * 0.85F);
    }

    private void applyVanillaStyleSittingPose(InuzukaDogRenderState state) {
        // The body drops 0.9 and tilts 0.40 rad forward, the front legs fold 1.24 rad, and the
        // tail sways 0.06 rad with a period of about 2*pi/0.14, or 45 ticks.
        this.body.setPos(0.0F, 0.9F, -0.35F);
        this.body.xRot = 0.40F;

        this.head.setPos(0.0F, -1.35F, 2.15F);

        this.leftHindLeg.setPos(2.0F, -0.02F, 2.55F);
        this.rightHindLeg.setPos(-2.0F, -0.02F, 2.55F);
        this.leftHindLeg.xRot = 0.03F;
        this.rightHindLeg.xRot = 0.03F;

        this.leftFrontLeg.setPos(-2.0F, 1.55F, -2.30F);
        this.rightFrontLeg.setPos(2.0F, 1.55F, -2.30F);
        this.leftFrontLeg.xRot = 1.24F;
        this.rightFrontLeg.xRot = 1.24F;

        this.tail.setPos(0.0F, 1.45F, -4.55F);
        this.tail.xRot = -0.86F;
        this.tail.yRot = Mth.cos(state.ageInTicks * 0.14F) * 0.06F;
    }

    private void applyPerchedPose(InuzukaDogRenderState state) {
        // The sitting pose must run first, because it writes tail.yRot, which the next line then
        // zeroes to hold the tail still.
        applyVanillaStyleSittingPose(state);
        this.tail.yRot = 0.0F;
    }
}
