/*
 * Poses a bipedal rig each frame from a NukeninRenderState and exposes the hand transform used to
 * place held items. setupAnim zeroes every part's rotation, then sets head look, a walk cycle on
 * arms and legs, and a right-arm swing that also twists the body. translateToHand replays root,
 * waist, body and the chosen arm onto a pose stack, so items follow the rotations left by the
 * latest setupAnim.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

// ============================================================
//  "NukeninModel"
//
//  Bipedal-rigg:
//
//   root ─┬── waist ── body ──┬── head
//         │                   ├── rightArm
//         │                   └── leftArm
//         ├── rightLeg
//         └── leftLeg
//
//  `rightArm`/`leftArm` är barn till `body`. Slim-varianten har
//  ingen separat modell — istället förskjuts armens pivå med
//  +/-0.5 medan handens position beräknas.
// ============================================================
public final class NukeninModel extends EntityModel<NukeninRenderState> implements ArmedModel<NukeninRenderState> {

	private static final float DEG_TO_RAD = (float) Math.PI / 180.0F;

	private final ModelPart root;
	private final ModelPart waist;
	private final ModelPart body;
	private final ModelPart head;
	private final ModelPart rightArm;
	private final ModelPart leftArm;
	private final ModelPart rightLeg;
	private final ModelPart leftLeg;

	private final boolean slim;

	public NukeninModel(ModelPart bakedRoot, boolean slim) {
		super(bakedRoot);
		this.slim = slim;
		this.root = bakedRoot.getChild("root");
		this.waist = this.root.getChild("waist");
		this.body = this.waist.getChild("body");
		this.head = this.body.getChild("head");
		this.rightArm = this.body.getChild("rightArm");
		this.leftArm = this.body.getChild("leftArm");
		this.rightLeg = this.root.getChild("rightLeg");
		this.leftLeg = this.root.getChild("leftLeg");
	}

	@Override
	public void setupAnim(NukeninRenderState state) {
		super.setupAnim(state);
		// Återställ alla delars rotation innan varje bildruta.
		this.root.zRot = this.root.yRot = this.root.xRot = 0.0F;
		this.waist.zRot = this.waist.yRot = this.waist.xRot = 0.0F;
		this.body.zRot = this.body.yRot = this.body.xRot = 0.0F;
		this.head.zRot = this.head.yRot = this.head.xRot = 0.0F;
		this.rightArm.zRot = this.rightArm.yRot = this.rightArm.xRot = 0.0F;
		this.leftArm.zRot = this.leftArm.yRot = this.leftArm.xRot = 0.0F;
		this.rightLeg.zRot = this.rightLeg.yRot = this.rightLeg.xRot = 0.0F;
		this.leftLeg.zRot = this.leftLeg.yRot = this.leftLeg.xRot = 0.0F;

		// Huvudtittning.
		this.head.yRot = state.yRot * DEG_TO_RAD;
		// Pitch is clamped to ±1.5 radians, about 86 degrees, while yaw passes through unclamped.
		this.head.xRot = Mth.clamp(state.xRot * DEG_TO_RAD, -1.5F, 1.5F);

		float walkPos = state.walkAnimationPos * 0.6662F;
		float walkSpeed = Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);

		// At full speed the arms swing by up to 1.0 radian and the legs by 1.4. The π offsets pair
		// rightArm with leftLeg, so each arm moves in phase with the opposite leg.
		this.rightArm.xRot = Mth.cos(walkPos + (float) Math.PI) * 2.0F * walkSpeed * 0.5F;
		this.leftArm.xRot = Mth.cos(walkPos) * 2.0F * walkSpeed * 0.5F;
		this.rightLeg.xRot = Mth.cos(walkPos) * 1.4F * walkSpeed;
		this.leftLeg.xRot = Mth.cos(walkPos + (float) Math.PI) * 1.4F * walkSpeed;

		// Högerhandsslag.
		if (state.attackTime > 0.0F) {
			float attack = Mth.clamp(state.attackTime, 0.0F, 1.0F);
			float attackArc = Mth.sin(attack * (float) Math.PI);
			float easeOut = 1.0F - attack;
			// This is a quartic ease-out, 1 - (1 - attack)^4. At attack 0.25 it is about 0.68,
			// with recovery near 0.84. At 0.5 it is 0.9375, with recovery near 0.20, so the
			// recovery lift peaks early in the swing.
			easeOut = 1.0F - easeOut * easeOut * easeOut * easeOut;
			float recovery = Mth.sin(easeOut * (float) Math.PI);

			this.body.yRot = -0.15F * attackArc;
			this.rightArm.yRot = -0.22F * attackArc;
			// At attack 0.5 the arm's xRot drops by 1.15 + 0.20 × 0.55, about 1.26 radians, on top
			// of the walk swing.
			this.rightArm.xRot = this.rightArm.xRot - (attackArc * 1.15F + recovery * 0.55F);
			// Lätt sidolutning av armen under slaget.
			this.rightArm.zRot = this.rightArm.zRot + Mth.sin(attack * (float) Math.PI) * -0.1F;
		}
	}

	@Override
	public void translateToHand(NukeninRenderState state, HumanoidArm arm, PoseStack poseStack) {
		this.root.translateAndRotate(poseStack);
		this.waist.translateAndRotate(poseStack);
		this.body.translateAndRotate(poseStack);
		ModelPart itemArm = arm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
		if (this.slim) {
			// Förskjut armens pivå en halv pixel tillfälligt för den smala armen.
			float originalX = itemArm.x;
			// The right arm shifts +0.5 along x and the left arm -0.5. Restoring x right after
			// keeps the drawn arm and later calls unaffected.
			itemArm.x += arm == HumanoidArm.RIGHT ? 0.5F : -0.5F;
			itemArm.translateAndRotate(poseStack);
			itemArm.x = originalX;
		} else {
			itemArm.translateAndRotate(poseStack);
		}
	}
}
