package dev.valsalin.client.render;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.Identifier;

/**
 * Defines and registers the model layer for the stone shell drawn over petrified non-player
 * entities.
 */
public final class DotonGenericStoneShellModelLayer {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
		Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "doton_generic_stone_shell"),
		"main"
	);

	/**
	 * This name must match the child that DotonGenericStoneShellRenderLayer looks up.
	 */
	public static final String SHELL = "shell";

	private DotonGenericStoneShellModelLayer() {
	}

	public static void initialize() {
		ModelLayerRegistry.registerModelLayer(LAYER, DotonGenericStoneShellModelLayer::createLayerDefinition);
	}

	public static LayerDefinition createLayerDefinition() {
		MeshDefinition mesh = new MeshDefinition();
		// A one-block cube with its top face on the pivot, reaching one block down in the flipped
		// entity space. The render layer moves the pivot to the shell's top and scales the cube to
		// the entity's width and height, so the shell ends at the feet.
		mesh.getRoot().addOrReplaceChild(
			SHELL,
			CubeListBuilder.create()
				.texOffs(0, 0)
				.addBox(-8.0F, 0.0F, -8.0F, 16.0F, 16.0F, 16.0F),
			PartPose.ZERO
		);
		// Shares doton_stone_fist.png with the stone fist, so UVs are laid out against 32 × 32.
		return LayerDefinition.create(mesh, 32, 32);
	}
}
