/*
 * Poses the crow-like model's root, hands, head and legs from its render state on each frame.
 * `setupAnim` first resets the root transform and the hand and head positions. It then picks a
 * hanging leg pose or a flat flight pose from `state.controlled`, and adds a gentle bob to the
 * hands and head only while controlled.
 */
package dev.valsalin.client.render;

import dev.valsalin.client.render.state.KarasuRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class KarasuModel extends EntityModel<KarasuRenderState> {
    /**
     * The root is enlarged by 55% on every axis.
     */
    private static final float ROOT_SCALE = 1.55F;

    private final ModelPart karasu;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart leftHand;
    private final ModelPart rightHand;
    private final ModelPart head;

    public KarasuModel(ModelPart bakedRoot) {
        super(bakedRoot);
        this.karasu = bakedRoot.getChild("Kuroari");
        this.rightLeg = karasu.getChild("rightleg");
        this.leftLeg = karasu.getChild("leftleg");
        this.leftHand = karasu.getChild("lefthand");
        this.rightHand = karasu.getChild("righthand");
        this.head = karasu.getChild("head");
    }

    @Override
    public void setupAnim(KarasuRenderState state) {
        super.setupAnim(state);
        // The root and limbs are written on every call because the same parts are reused for each
        // entity. Without the reset, a controlled entity's bob would carry over to an uncontrolled
        // one.
        karasu.setPos(0.0F, 26.2F, 0.0F);
        karasu.xRot = 0.0F;
        karasu.yRot = 0.0F;
        karasu.zRot = 0.0F;
        karasu.xScale = ROOT_SCALE;
        karasu.yScale = ROOT_SCALE;
        karasu.zScale = ROOT_SCALE;
        leftHand.setPos(0.0F, 0.0F, 0.0F);
        rightHand.setPos(1.0F, 0.0F, 0.0F);
        leftHand.xRot = 0.0F;
        leftHand.yRot = 0.0F;
        leftHand.zRot = 0.0F;
        rightHand.xRot = 0.0F;
        rightHand.yRot = 0.0F;
        rightHand.zRot = 0.0F;
        head.setPos(0.0F, -1.0F, 0.0F);

        if (state.controlled) {
            // Hanging pose — legs tilted slightly forward.
            rightLeg.setPos(-1.2607F, -2.9464F, 0.0F);
            leftLeg.setPos(2.2607F, -2.9464F, 0.0F);
            rightLeg.xRot = 0.08F;
            leftLeg.xRot = 0.08F;
        } else {
            // Flight pose with the legs turned horizontal.
            rightLeg.setPos(-1.2607F, -3.9464F, -0.75F);
            leftLeg.setPos(2.2607F, -3.9464F, -0.75F);
            // In flight the legs are turned -90 degrees about X so they lie flat.
            rightLeg.xRot = -Mth.HALF_PI;
            leftLeg.xRot = -Mth.HALF_PI;
        }
        rightLeg.yRot = 0.0F;
        leftLeg.yRot = 0.0F;
        rightLeg.zRot = 0.0F;
        leftLeg.zRot = 0.0F;

        if (state.controlled) {
            // The hands move ±0.12 units with a period of 2π/0.22, about 28.6 ticks. The head
            // moves ±0.10 with a period of about 37 ticks and a 0.9 phase offset, so the two never
            // settle into step.
            float handBob = Mth.sin(state.ageInTicks * 0.22F) * 0.12F;
            float headBob = Mth.sin(state.ageInTicks * 0.17F + 0.9F) * 0.10F;
            leftHand.setPos(0.0F, handBob, 0.0F);
            rightHand.setPos(1.0F, handBob, 0.0F);
            head.setPos(0.0F, -1.0F + headBob, 0.0F);
        }
    }
}
