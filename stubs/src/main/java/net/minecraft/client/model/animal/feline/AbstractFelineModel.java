/** Stand-in for Minecraft's AbstractFelineModel: a cat-shaped model (head, body, tail, four legs) that turns its head and swings its legs. */
package net.minecraft.client.model.animal.feline;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public abstract class AbstractFelineModel<S extends LivingEntityRenderState> extends EntityModel<S> {
	private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	protected final ModelPart head;
	protected final ModelPart leftHindLeg;
	protected final ModelPart rightHindLeg;
	protected final ModelPart leftFrontLeg;
	protected final ModelPart rightFrontLeg;

	protected AbstractFelineModel(ModelPart root) {
		super(root);
		this.head = root.getChild("head");
		this.leftHindLeg = root.getChild("left_hind_leg");
		this.rightHindLeg = root.getChild("right_hind_leg");
		this.leftFrontLeg = root.getChild("left_front_leg");
		this.rightFrontLeg = root.getChild("right_front_leg");
	}

	public static MeshDefinition createBodyMesh(CubeDeformation deformation) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// Minecraft's cat head also carries ear and nose boxes; here it is one 5x4x5 box.
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
				.addBox(-2.5F, -2.0F, -3.0F, 5.0F, 4.0F, 5.0F, deformation), PartPose.offset(0.0F, 15.0F, -9.0F));
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(20, 0)
				.addBox(-2.0F, 3.0F, -8.0F, 4.0F, 16.0F, 6.0F, deformation),
				PartPose.offsetAndRotation(0.0F, 12.0F, -10.0F, (float) (Math.PI / 2), 0.0F, 0.0F));
		root.addOrReplaceChild("tail1", CubeListBuilder.create().texOffs(0, 15)
				.addBox(-0.5F, 0.0F, 0.0F, 1.0F, 8.0F, 1.0F, deformation),
				PartPose.offsetAndRotation(0.0F, 15.0F, 8.0F, 0.9F, 0.0F, 0.0F));
		root.addOrReplaceChild("tail2", CubeListBuilder.create().texOffs(4, 15)
				.addBox(-0.5F, 0.0F, 0.0F, 1.0F, 8.0F, 1.0F, deformation), PartPose.offset(0.0F, 20.0F, 14.0F));
		CubeListBuilder hindLeg = CubeListBuilder.create().texOffs(8, 13).addBox(-1.0F, 0.0F, 1.0F, 2.0F, 6.0F, 2.0F, deformation);
		root.addOrReplaceChild("left_hind_leg", hindLeg, PartPose.offset(1.1F, 18.0F, 5.0F));
		root.addOrReplaceChild("right_hind_leg", hindLeg, PartPose.offset(-1.1F, 18.0F, 5.0F));
		CubeListBuilder frontLeg = CubeListBuilder.create().texOffs(40, 0).addBox(-1.0F, 0.0F, 0.0F, 2.0F, 10.0F, 2.0F, deformation);
		root.addOrReplaceChild("left_front_leg", frontLeg, PartPose.offset(1.2F, 14.1F, -5.0F));
		root.addOrReplaceChild("right_front_leg", frontLeg, PartPose.offset(-1.2F, 14.1F, -5.0F));
		return mesh;
	}

	/**
	 * Minecraft's feline model also animates the tail and poses sitting, crouching, sprinting and
	 * lying; here only the head and legs move, and the tail parts keep their initial pose.
	 */
	@Override
	public void setupAnim(S state) {
		super.setupAnim(state);
		head.xRot = state.xRot * DEG_TO_RAD;
		head.yRot = state.yRot * DEG_TO_RAD;
		float swing = state.walkAnimationPos * 0.6662F;
		float amount = state.walkAnimationSpeed;
		leftHindLeg.xRot = (float) Math.cos(swing) * amount;
		rightHindLeg.xRot = (float) Math.cos(swing + Math.PI) * amount;
		leftFrontLeg.xRot = (float) Math.cos(swing + Math.PI) * amount;
		rightFrontLeg.xRot = (float) Math.cos(swing) * amount;
	}
}
