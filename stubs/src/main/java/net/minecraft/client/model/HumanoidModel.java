/** Stand-in for Minecraft's HumanoidModel: head/hat/body/arms/legs parts; setupAnim resets, turns the head and swings the limbs. */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> implements ArmedModel<T> {
	private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	public final ModelPart head;
	public final ModelPart hat;
	public final ModelPart body;
	public final ModelPart rightArm;
	public final ModelPart leftArm;
	public final ModelPart rightLeg;
	public final ModelPart leftLeg;

	public HumanoidModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.hat = root.getChild("hat");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
		this.rightLeg = root.getChild("right_leg");
		this.leftLeg = root.getChild("left_leg");
	}

	/** Head, hat, body, arms and legs of a 64x64 humanoid skin, all children of the root. */
	public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
				.addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
				.addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation.extend(0.5F)), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
				.addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation), PartPose.offset(0.0F, yOffset, 0.0F));
		root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
				.addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-5.0F, 2.0F + yOffset, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
				.addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(5.0F, 2.0F + yOffset, 0.0F));
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
				.addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(-1.9F, 12.0F + yOffset, 0.0F));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
				.addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(1.9F, 12.0F + yOffset, 0.0F));
		return mesh;
	}

	/**
	 * Minecraft's version also poses the arms for held items, crouching, swimming, riding and
	 * attacks; this one only turns the head and swings arms and legs from the walk values, so
	 * those states look like walking here.
	 */
	@Override
	public void setupAnim(T state) {
		super.setupAnim(state);
		head.yRot = state.yRot * DEG_TO_RAD;
		head.xRot = state.xRot * DEG_TO_RAD;
		float swing = state.walkAnimationPos * 0.6662F;
		float amount = state.walkAnimationSpeed;
		rightArm.xRot = (float) Math.cos(swing + Math.PI) * 2.0F * amount * 0.5F;
		leftArm.xRot = (float) Math.cos(swing) * 2.0F * amount * 0.5F;
		rightLeg.xRot = (float) Math.cos(swing) * 1.4F * amount;
		leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4F * amount;
		hat.copyFrom(head);
	}

	@Override
	public void translateToHand(T state, HumanoidArm arm, PoseStack poseStack) {
		(arm == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
	}
}
