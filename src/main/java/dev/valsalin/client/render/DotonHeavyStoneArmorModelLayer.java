package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * Defines and registers the model layer for the Kajugan heavy stone armour: one stone piece per
 * player body part.
 */
public final class DotonHeavyStoneArmorModelLayer {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "doton_heavy_stone_armor"),
		"main"
	);

	/**
	 * These names must match the children that DotonHeavyStoneArmorRenderLayer looks up.
	 */
	public static final String BODY = "body";
	public static final String RIGHT_ARM = "right_arm";
	public static final String LEFT_ARM = "left_arm";
	public static final String RIGHT_LEG = "right_leg";
	public static final String LEFT_LEG = "left_leg";

	/**
	 * The stone sits 0.75 units proud of each limb on every side.
	 */
	private static final CubeDeformation STONE = new CubeDeformation(0.75F);

	private DotonHeavyStoneArmorModelLayer() {
	}

	public static void initialize() {
		ModelLayerRegistry.registerModelLayer(LAYER, DotonHeavyStoneArmorModelLayer::createLayerDefinition);
	}

	public static LayerDefinition createLayerDefinition() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// Every piece stays at PartPose.ZERO. The render layer first applies the matching player
		// part's own pivot and rotation, so the boxes are written relative to that pivot, the same
		// way the player's limbs are; a pivot here would be added on top and shift the stone.
		root.addOrReplaceChild(
			BODY,
			CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, STONE),
			PartPose.ZERO
		);
		root.addOrReplaceChild(
			RIGHT_ARM,
			CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, STONE),
			PartPose.ZERO
		);
		root.addOrReplaceChild(
			LEFT_ARM,
			CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, STONE),
			PartPose.ZERO
		);
		root.addOrReplaceChild(
			RIGHT_LEG,
			CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, STONE),
			PartPose.ZERO
		);
		root.addOrReplaceChild(
			LEFT_LEG,
			CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, STONE),
			PartPose.ZERO
		);
		// Shares doton_stone_fist.png with the stone fist, so UVs are laid out against 32 × 32.
		return LayerDefinition.create(mesh, 32, 32);
	}
}
