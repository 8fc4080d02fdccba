/** Stand-in for Minecraft's PlayerModel: the humanoid parts plus jacket, sleeves and pants as separate parts that follow body, arms and legs. */
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
	public final ModelPart leftSleeve;
	public final ModelPart rightSleeve;
	public final ModelPart leftPants;
	public final ModelPart rightPants;
	public final ModelPart jacket;
	private final boolean slim;

	public PlayerModel(ModelPart root, boolean slim) {
		super(root);
		this.slim = slim;
		this.leftSleeve = root.getChild("left_sleeve");
		this.rightSleeve = root.getChild("right_sleeve");
		this.leftPants = root.getChild("left_pants");
		this.rightPants = root.getChild("right_pants");
		this.jacket = root.getChild("jacket");
	}

	/** The humanoid mesh with 3-pixel arms when slim, plus jacket, sleeves and pants one half pixel larger. */
	public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
		MeshDefinition mesh = HumanoidModel.createMesh(deformation, 0.0F);
		PartDefinition root = mesh.getRoot();
		CubeDeformation outer = deformation.extend(0.25F);
		float armWidth = slim ? 3.0F : 4.0F;
		float rightArmX = slim ? -2.0F : -3.0F;
		float armY = slim ? 2.5F : 2.0F;
		root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
				.addBox(rightArmX, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, deformation), PartPose.offset(-5.0F, armY, 0.0F));
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
				.addBox(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, deformation), PartPose.offset(5.0F, armY, 0.0F));
		root.addOrReplaceChild("right_sleeve", CubeListBuilder.create().texOffs(40, 32)
				.addBox(rightArmX, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, outer), PartPose.offset(-5.0F, armY, 0.0F));
		root.addOrReplaceChild("left_sleeve", CubeListBuilder.create().texOffs(48, 48)
				.addBox(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, outer), PartPose.offset(5.0F, armY, 0.0F));
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48)
				.addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation), PartPose.offset(1.9F, 12.0F, 0.0F));
		root.addOrReplaceChild("right_pants", CubeListBuilder.create().texOffs(0, 32)
				.addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, outer), PartPose.offset(-1.9F, 12.0F, 0.0F));
		root.addOrReplaceChild("left_pants", CubeListBuilder.create().texOffs(0, 48)
				.addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, outer), PartPose.offset(1.9F, 12.0F, 0.0F));
		root.addOrReplaceChild("jacket", CubeListBuilder.create().texOffs(16, 32)
				.addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, outer), PartPose.ZERO);
		return mesh;
	}

	/** Poses the humanoid parts, then copies them to the outer layer parts and shows those the state asks for. */
	@Override
	public void setupAnim(AvatarRenderState state) {
		super.setupAnim(state);
		// Here the outer parts are children of the root, not of the limbs as in Minecraft. So they
		// only follow body, arms and legs by copying those poses after the humanoid pose is set,
		// and any pose change made to a limb after setupAnim is not carried over to its sleeve or
		// pants.
		leftSleeve.copyFrom(leftArm);
		rightSleeve.copyFrom(rightArm);
		leftPants.copyFrom(leftLeg);
		rightPants.copyFrom(rightLeg);
		jacket.copyFrom(body);
		hat.visible = state.showHat;
		jacket.visible = state.showJacket;
		leftSleeve.visible = state.showLeftSleeve;
		rightSleeve.visible = state.showRightSleeve;
		leftPants.visible = state.showLeftPants;
		rightPants.visible = state.showRightPants;
	}
}
