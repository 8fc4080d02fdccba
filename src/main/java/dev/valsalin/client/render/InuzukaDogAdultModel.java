/*
 * Poses a dog model with a body, head, tail and four legs from an InuzukaDogRenderState. Each
 * setupAnim first restores every part to its rest pose and head look. It then applies either a
 * sitting pose, used only when the dog sits and is not ridden, or a trot cycle driven by walk
 * position and speed. rootPart exposes the adult root so that a render layer can submit it
 * directly.
 */
package dev.valsalin.client.render;

import dev.valsalin.client.render.state.InuzukaDogRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class InuzukaDogAdultModel extends EntityModel<InuzukaDogRenderState> {
	private static final float DEG_TO_RAD = 0.017453292F;
	private static final float MODEL_SCALE = 1.08F;

	private final ModelPart root;
	private final ModelPart body;
	private final ModelPart head;
	private final ModelPart tail;
	private final ModelPart leftHindLeg;
	private final ModelPart rightHindLeg;
	private final ModelPart leftFrontLeg;
	private final ModelPart rightFrontLeg;

	public InuzukaDogAdultModel(ModelPart root) {
		super(root);
		// The child names come from InuzukaDogAdultModelLayer, so they must match the names used
		// when the mesh was built.
		this.root = root.getChild(InuzukaDogAdultModelLayer.ROOT);
		this.body = this.root.getChild(InuzukaDogAdultModelLayer.BODY);
		this.head = this.root.getChild(InuzukaDogAdultModelLayer.HEAD);
		this.tail = this.root.getChild(InuzukaDogAdultModelLayer.TAIL);
		this.leftHindLeg = this.root.getChild(InuzukaDogAdultModelLayer.LEFT_HIND_LEG);
		this.rightHindLeg = this.root.getChild(InuzukaDogAdultModelLayer.RIGHT_HIND_LEG);
		this.leftFrontLeg = this.root.getChild(InuzukaDogAdultModelLayer.LEFT_FRONT_LEG);
		this.rightFrontLeg = this.root.getChild(InuzukaDogAdultModelLayer.RIGHT_FRONT_LEG);
	}

	public ModelPart rootPart() {
		return this.root;
	}

	@Override
	public void setupAnim(InuzukaDogRenderState state) {
		super.setupAnim(state);
		resetPose(state);
		if (state.sitting && !state.ridden) {
			applySittingPose(state);
		} else {
			applyStandingAndRunningPose(state);
		}
	}

	/**
	 * The rest values repeat the offsets in the layer definition, so each frame starts from the
	 * same pose whatever the previous state set.
	 */
	private void resetPose(InuzukaDogRenderState state) {
		this.root.setPos(0.0F, 24.0F, 0.0F);
		this.root.xRot = 0.0F;
		this.root.yRot = 0.0F;
		this.root.zRot = 0.0F;
		this.root.xScale = MODEL_SCALE;
		this.root.yScale = MODEL_SCALE;
		this.root.zScale = MODEL_SCALE;

		this.body.setPos(0.0F, -9.0F, 0.0F);
		this.body.xRot = 0.0F;
		this.body.yRot = 0.0F;
		this.body.zRot = 0.0F;

		this.head.setPos(-0.5F, -13.0F, -8.0F);
		// Look angles arrive in degrees and are clamped in radians. For example, a yRot of 60
		// degrees is 1.047 rad and is held at 0.8.
		this.head.xRot = Mth.clamp(state.xRot * DEG_TO_RAD, -0.6F, 0.6F);
		this.head.yRot = Mth.clamp(state.yRot * DEG_TO_RAD, -0.8F, 0.8F);
		this.head.zRot = 0.0F;

		this.tail.setPos(-0.5F, -13.0F, 7.0F);
		this.tail.xRot = 0.0F;
		this.tail.yRot = 0.0F;
		this.tail.zRot = 0.0F;

		this.rightHindLeg.setPos(2.5F, -9.0F, 5.5F);
		this.leftHindLeg.setPos(-3.5F, -9.0F, 5.5F);
		this.leftFrontLeg.setPos(-3.5F, -9.0F, -6.5F);
		this.rightFrontLeg.setPos(2.5F, -9.0F, -6.5F);
		// Leg xRot is not reset here because both pose branches assign it on all four legs.
		this.leftHindLeg.yRot = this.rightHindLeg.yRot = 0.0F;
		this.leftFrontLeg.yRot = this.rightFrontLeg.yRot = 0.0F;
		this.leftHindLeg.zRot = this.rightHindLeg.zRot = 0.0F;
		this.leftFrontLeg.zRot = this.rightFrontLeg.zRot = 0.0F;
	}

	private void applyStandingAndRunningPose(InuzukaDogRenderState state) {
		float speed = Mth.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);
		float swing = state.walkAnimationPos * 0.72F;
		float amount = speed * 1.08F;
		// Diagonal pairs swing together, and the other pair runs half a cycle behind. At speed 0.5
		// and swing 0, amount is 0.54, so the left front leg gets 0.54 and the right front leg
		// gets -0.54.
		this.leftFrontLeg.xRot = Mth.cos(swing) * amount;
		this.rightHindLeg.xRot = Mth.cos(swing) * amount;
		this.rightFrontLeg.xRot = Mth.cos(swing + (float) Math.PI) * amount;
		this.leftHindLeg.xRot = Mth.cos(swing + (float) Math.PI) * amount;

		// The bob peaks at 0.16 at full speed and is added to y, which lowers the part in model
		// space; the head moves 55% as much.
		float bob = Math.abs(Mth.sin(swing)) * speed * 0.16F;
		this.body.y += bob;
		this.head.y += bob * 0.55F;
		this.tail.yRot = Mth.sin(state.ageInTicks * 0.12F) * 0.08F + Mth.cos(swing) * speed * 0.23F;
		this.tail.xRot = -0.1F - speed * 0.08F;
		if (state.ridden) {
			this.body.xRot = 0.055F;
		}
	}

	private void applySittingPose(InuzukaDogRenderState state) {
		// Sitting drops and tilts the body, pulls the head back, and lowers the hind-leg pivots
		// while turning those legs by 1.52 rad, about 87 degrees.
		this.body.setPos(0.0F, -3.95F, 0.95F);
		this.body.xRot = -0.28F;
		this.head.setPos(-0.5F, -11.3F, -5.85F);
		this.head.xRot = Mth.clamp(state.xRot * DEG_TO_RAD, -0.48F, 0.48F);
		this.head.yRot = Mth.clamp(state.yRot * DEG_TO_RAD, -0.7F, 0.7F);

		this.leftFrontLeg.setPos(-3.5F, -8.4F, -5.6F);
		this.rightFrontLeg.setPos(2.5F, -8.4F, -5.6F);
		this.leftFrontLeg.xRot = -0.02F;
		this.rightFrontLeg.xRot = -0.02F;
		this.leftHindLeg.setPos(-3.5F, -1.95F, 7.9F);
		this.rightHindLeg.setPos(2.5F, -1.95F, 7.9F);
		this.leftHindLeg.xRot = -1.52F;
		this.rightHindLeg.xRot = -1.52F;

		this.tail.setPos(-0.5F, -5.55F, 6.55F);
		this.tail.xRot = -0.58F;
		this.tail.yRot = Mth.sin(state.ageInTicks * 0.1F) * 0.03F;
	}
}
