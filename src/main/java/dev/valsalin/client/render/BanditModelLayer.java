package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * Player-shaped rig for bandits, nukenin and genin, one layer with wide arms and one with slim
 * arms. The part tree is the one BanditModel and NukeninModel look up:
 * root > waist > body > head / rightArm > rightItem / leftArm > leftItem, and root > both legs.
 */
public final class BanditModelLayer {
	public static final ModelLayerLocation STEVE_LAYER = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "bandit_steve"),
			"main"
	);
	public static final ModelLayerLocation SLIM_LAYER = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "bandit_slim"),
			"main"
	);

	private BanditModelLayer() {
	}

	public static void initialize() {
		// The suppliers run when layers are baked, so initialize must run before any renderer
		// bakes these locations.
		ModelLayerRegistry.registerModelLayer(STEVE_LAYER, () -> createBodyLayer(false));
		ModelLayerRegistry.registerModelLayer(SLIM_LAYER, () -> createBodyLayer(true));
	}

	/**
	 * The models only rotate these parts and translateToHand walks root, waist, body and arm in
	 * turn, so the offsets along each chain add up to the usual player pivots: the neck at 0, the
	 * shoulders 5 to either side and 2 down, the hips 1.9 to either side and 12 down. The waist
	 * sits at the hips and body moves back up by the same 12, so bending the waist turns the upper
	 * body about the hips.
	 */
	private static LayerDefinition createBodyLayer(boolean slim) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot().addOrReplaceChild("root", CubeListBuilder.create(), PartPose.ZERO);
		PartDefinition waist = root.addOrReplaceChild("waist", CubeListBuilder.create(), PartPose.offset(0.0F, 12.0F, 0.0F));
		PartDefinition body = waist.addOrReplaceChild(
				"body",
				CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F),
				PartPose.offset(0.0F, -12.0F, 0.0F)
		);
		body.addOrReplaceChild(
				"head",
				CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
				PartPose.ZERO
		);
		// Slim arms are one unit narrower, trimmed on the outer side, so the inner faces stay
		// against the body. The models' translateToHand adds the matching half-unit hand shift.
		float armWidth = slim ? 3.0F : 4.0F;
		PartDefinition rightArm = body.addOrReplaceChild(
				"rightArm",
				CubeListBuilder.create().texOffs(40, 16).addBox(slim ? -2.0F : -3.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F),
				PartPose.offset(-5.0F, 2.0F, 0.0F)
		);
		PartDefinition leftArm = body.addOrReplaceChild(
				"leftArm",
				CubeListBuilder.create().texOffs(32, 48).addBox(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F),
				PartPose.offset(5.0F, 2.0F, 0.0F)
		);
		// Empty anchors at each arm's pivot; the held item itself is placed by ItemInHandLayer.
		rightArm.addOrReplaceChild("rightItem", CubeListBuilder.create(), PartPose.ZERO);
		leftArm.addOrReplaceChild("leftItem", CubeListBuilder.create(), PartPose.ZERO);
		root.addOrReplaceChild(
				"rightLeg",
				CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
				PartPose.offset(-1.9F, 12.0F, 0.0F)
		);
		root.addOrReplaceChild(
				"leftLeg",
				CubeListBuilder.create().texOffs(16, 48).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
				PartPose.offset(1.9F, 12.0F, 0.0F)
		);
		// UVs follow the 64 by 64 player skin layout the bandit, nukenin and genin textures use.
		return LayerDefinition.create(mesh, 64, 64);
	}
}
