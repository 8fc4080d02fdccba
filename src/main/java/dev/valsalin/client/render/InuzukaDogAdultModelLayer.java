/*
 * Defines the geometry of the adult dog: a mesh with one root part holding the body, a head with
 * hair tufts, the tail and four legs, on a 64 by 64 texture. The part names are public constants
 * so that the model can look up the same parts after baking. initialize registers the definition
 * under LAYER with Fabric's model layer registry so it can be baked from that location.
 */
package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

public final class InuzukaDogAdultModelLayer {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "inuzuka_dog_adult"),
		"main"
	);

	/**
	 * Every other named part is a child of this one, and the model reaches them all through it.
	 */
	public static final String ROOT = "adult_root";
	public static final String BODY = "body";
	public static final String HEAD = "head";
	public static final String TAIL = "tail";
	public static final String LEFT_HIND_LEG = "left_hind_leg";
	public static final String RIGHT_HIND_LEG = "right_hind_leg";
	public static final String LEFT_FRONT_LEG = "left_front_leg";
	public static final String RIGHT_FRONT_LEG = "right_front_leg";

	private InuzukaDogAdultModelLayer() {
	}

	public static void initialize() {
		ModelLayerRegistry.registerModelLayer(LAYER, InuzukaDogAdultModelLayer::createLayerDefinition);
	}

	public static LayerDefinition createLayerDefinition() {
		MeshDefinition mesh = new MeshDefinition();
		// The root sits 24 units down, and the body and legs hang from pivots at y -9 within it. A
		// 9-unit leg box that starts at its pivot therefore ends level with the root itself.
		PartDefinition adultRoot = mesh.getRoot().addOrReplaceChild(ROOT, CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

		// The body is made of two boxes: an 11 by 8 by 9 rear block and a wider, taller 13 by 9 by
		// 8 front block ending at z -9.
		adultRoot.addOrReplaceChild(
			BODY,
			CubeListBuilder.create()
				.texOffs(8, 7).addBox(-6.0F, -8.0F, -1.0F, 11.0F, 8.0F, 9.0F)
				.texOffs(7, 7).addBox(-7.0F, -9.0F, -9.0F, 13.0F, 9.0F, 8.0F),
			PartPose.offset(0.0F, -9.0F, 0.0F)
		);

		// The first box is the skull and the second is a 5 by 4 by 7 snout reaching z -11. The
		// last two are identical thin 1 by 9 by 4 slabs that mirror each other on the two sides
		// and share one texture region.
		PartDefinition head = adultRoot.addOrReplaceChild(
			HEAD,
			CubeListBuilder.create()
				.texOffs(10, 28).addBox(-4.5F, -7.0F, -7.0F, 9.0F, 8.0F, 7.0F)
				.texOffs(40, 33).addBox(-2.5F, -3.1F, -11.0F, 5.0F, 4.0F, 7.0F)
				.texOffs(48, 0).addBox(-4.9F, -6.6F, -5.6F, 1.0F, 9.0F, 4.0F)
				.texOffs(48, 0).addBox(3.9F, -6.6F, -5.6F, 1.0F, 9.0F, 4.0F),
			PartPose.offset(-0.5F, -13.0F, -8.0F)
		);
		// The hair parts all share one pivot and differ only in their rotations and box offsets.
		// Their boxes have zero depth, so each one is a flat quad. As children of head they follow
		// its rotation, even though the model never looks them up by name.
		head.addOrReplaceChild(
			"hairs_r1",
			CubeListBuilder.create()
				.texOffs(12, 53).addBox(1.8927F, -0.1342F, 0.0F, 1.0F, 2.0F, 0.0F)
				.texOffs(10, 55).addBox(2.769F, -0.3135F, 0.0F, 1.0F, 2.0F, 0.0F),
			PartPose.offsetAndRotation(0.3353F, -6.8F, -6.4F, -0.2533F, -0.067F, -0.2533F)
		);
		head.addOrReplaceChild(
			"hairs_r2",
			CubeListBuilder.create().texOffs(10, 54).addBox(1.1796F, -2.0772F, 0.0F, 1.0F, 3.0F, 0.0F),
			PartPose.offsetAndRotation(0.3353F, -6.8F, -6.4F, -0.2559F, 0.056F, 0.211F)
		);
		head.addOrReplaceChild(
			"hairs_r3",
			CubeListBuilder.create()
				.texOffs(9, 54).addBox(-1.7516F, -1.1543F, 0.0F, 1.0F, 3.0F, 0.0F)
				.texOffs(8, 52).addBox(-0.4572F, -0.9977F, 0.0F, 1.0F, 3.0F, 0.0F)
				.texOffs(10, 54).addBox(0.6331F, -0.7499F, 0.0F, 1.0F, 3.0F, 0.0F)
				.texOffs(9, 54).addBox(0.1641F, -1.471F, 0.0F, 1.0F, 3.0F, 0.0F),
			PartPose.offsetAndRotation(0.3353F, -6.8F, -6.4F, -0.2616F, -0.0113F, -0.0421F)
		);
		head.addOrReplaceChild(
			"hairs_r4",
			CubeListBuilder.create().texOffs(8, 54).addBox(-0.8711F, -2.2993F, 0.0F, 1.0F, 3.0F, 0.0F),
			PartPose.offsetAndRotation(0.3353F, -6.8F, -6.4F, -0.2559F, -0.056F, -0.211F)
		);
		head.addOrReplaceChild(
			"hairs_r5",
			CubeListBuilder.create().texOffs(8, 52).addBox(-1.9168F, -2.9734F, 0.0F, 1.0F, 4.0F, 0.0F),
			PartPose.offsetAndRotation(0.3353F, -6.8F, -6.4F, -0.2467F, -0.0886F, -0.3381F)
		);
		head.addOrReplaceChild(
			"hairs_r6",
			CubeListBuilder.create()
				.texOffs(8, 54).addBox(-2.7532F, -3.054F, 0.0F, 1.0F, 3.0F, 0.0F)
				.texOffs(8, 54).addBox(-2.5158F, -2.3099F, 0.0F, 1.0F, 3.0F, 0.0F),
			PartPose.offsetAndRotation(0.3353F, -6.8F, -6.4F, -0.2223F, -0.1395F, -0.5516F)
		);
		head.addOrReplaceChild(
			"hairs_r7",
			CubeListBuilder.create()
				.texOffs(9, 54).addBox(-2.5932F, -3.6177F, 0.0F, 1.0F, 3.0F, 0.0F)
				.texOffs(8, 54).addBox(-2.9865F, -3.8306F, 0.0F, 1.0F, 3.0F, 0.0F),
			PartPose.offsetAndRotation(0.3353F, -6.8F, -6.4F, -0.1525F, -0.2136F, -0.9435F)
		);

		// The tail box starts at its pivot and extends 9 units toward positive z, so rotating it
		// swings it from the body end.
		adultRoot.addOrReplaceChild(
			TAIL,
			CubeListBuilder.create().texOffs(12, 22).addBox(-1.5F, -2.0F, 0.0F, 3.0F, 3.0F, 9.0F),
			PartPose.offset(-0.5F, -13.0F, 7.0F)
		);
		// All four legs use the same 3 by 9 by 3 box and texture region, with the box hanging down
		// from the pivot so that xRot swings it from the top.
		adultRoot.addOrReplaceChild(
			RIGHT_HIND_LEG,
			CubeListBuilder.create().texOffs(2, 45).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
			PartPose.offset(2.5F, -9.0F, 5.5F)
		);
		adultRoot.addOrReplaceChild(
			LEFT_HIND_LEG,
			CubeListBuilder.create().texOffs(2, 45).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
			PartPose.offset(-3.5F, -9.0F, 5.5F)
		);
		adultRoot.addOrReplaceChild(
			LEFT_FRONT_LEG,
			CubeListBuilder.create().texOffs(2, 45).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
			PartPose.offset(-3.5F, -9.0F, -6.5F)
		);
		adultRoot.addOrReplaceChild(
			RIGHT_FRONT_LEG,
			CubeListBuilder.create().texOffs(2, 45).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
			PartPose.offset(2.5F, -9.0F, -6.5F)
		);

		// The 64 by 64 size set here decides how the texOffs values map onto the texture image.
		return LayerDefinition.create(mesh, 64, 64);
	}
}
