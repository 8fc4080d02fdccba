/*
 * Poses the puppet model from its render state. The model switches between a normal part tree and
 * a separate captured tree. Every root and limb value is written on each call rather than left
 * from the previous frame, because the same ModelPart objects serve every entity drawn with this
 * model. Controlled puppets get upright legs and small sine bobs on hands and head, and
 * uncontrolled ones have their legs folded forward.
 */
package dev.valsalin.client.render;

import dev.valsalin.client.render.state.KuroariRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class KuroariModel extends EntityModel<KuroariRenderState> {
    /**
     * Uniform scale applied to both root trees, so the visible one is 1.55 times its authored
     * size.
     */
    private static final float ROOT_SCALE = 1.55F;

    private final ModelPart kuroari;
    private final ModelPart captureRoot;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart leftHand;
    private final ModelPart rightHand;
    private final ModelPart head;

    public KuroariModel(ModelPart bakedRoot) {
        super(bakedRoot);
        this.kuroari = bakedRoot.getChild("Kuroari");
        this.captureRoot = bakedRoot.getChild("cap_Kuroari");
        this.rightLeg = kuroari.getChild("rightleg");
        this.leftLeg = kuroari.getChild("leftleg");
        this.leftHand = kuroari.getChild("lefthand");
        this.rightHand = kuroari.getChild("righthand");
        this.head = kuroari.getChild("head");
    }

    @Override
    public void setupAnim(KuroariRenderState state) {
        super.setupAnim(state);
        // Exactly one of the two trees is visible: the captured tree replaces the normal one.
        kuroari.visible = !state.captured;
        captureRoot.visible = state.captured;

        // The captured root sits 3 units further along Z than the normal root. Both are reset
        // every frame.
        captureRoot.setPos(0.0F, 26.2F, 3.0F);
        captureRoot.xRot = 0.0F;
        captureRoot.yRot = 0.0F;
        captureRoot.zRot = 0.0F;
        captureRoot.xScale = ROOT_SCALE;
        captureRoot.yScale = ROOT_SCALE;
        captureRoot.zScale = ROOT_SCALE;

        kuroari.setPos(0.0F, 26.2F, 0.0F);
        kuroari.xRot = 0.0F;
        kuroari.yRot = 0.0F;
        kuroari.zRot = 0.0F;
        kuroari.xScale = ROOT_SCALE;
        kuroari.yScale = ROOT_SCALE;
        kuroari.zScale = ROOT_SCALE;

        // The limb setup below only applies to the normal tree, which is hidden while captured.
        if (state.captured) {
            return;
        }

        leftHand.setPos(0.0F, 0.0F, 0.0F);
        rightHand.setPos(1.0F, 0.0F, 0.0F);
        leftHand.xRot = 0.0F;
        leftHand.yRot = 0.0F;
        leftHand.zRot = 0.0F;
        rightHand.xRot = 0.0F;
        rightHand.yRot = 0.0F;
        rightHand.zRot = 0.0F;
        head.setPos(0.0F, -1.0F, 0.0F);

        // Controlled legs hang nearly straight down with a 0.08 rad tilt. Otherwise they are
        // raised a unit, pulled back 0.75 and rotated -π/2 about X to fold flat.
        if (state.controlled) {
            rightLeg.setPos(-1.3607F, -2.4465F, 0.0F);
            leftLeg.setPos(2.3607F, -2.4465F, 0.0F);
            rightLeg.xRot = 0.08F;
            leftLeg.xRot = 0.08F;
        } else {
            rightLeg.setPos(-1.3607F, -3.4465F, -0.75F);
            leftLeg.setPos(2.3607F, -3.4465F, -0.75F);
            rightLeg.xRot = -1.5707964F;
            leftLeg.xRot = -1.5707964F;
        }

        rightLeg.yRot = 0.0F;
        leftLeg.yRot = 0.0F;
        rightLeg.zRot = 0.0F;
        leftLeg.zRot = 0.0F;

        if (state.controlled) {
            // Hands and head use different frequencies and a 0.9 phase shift so they do not bob in
            // step. For example, at ageInTicks 0 the hands sit at 0 and the head at sin(0.9) ×
            // 0.10 ≈ 0.078.
            float handBob = Mth.sin(state.ageInTicks * 0.22F) * 0.12F;
            float headBob = Mth.sin(state.ageInTicks * 0.17F + 0.9F) * 0.10F;
            leftHand.setPos(0.0F, handBob, 0.0F);
            rightHand.setPos(1.0F, handBob, 0.0F);
            head.setPos(0.0F, -1.0F + headBob, 0.0F);
        }
    }
}
