/** Stand-in for Minecraft's EntityModelSet: layer definitions by location (vanilla ones, then Fabric-registered ones), baked on request. */
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.animal.feline.AbstractFelineModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;

public class EntityModelSet {
	private final Map<ModelLayerLocation, LayerDefinition> roots;

	public EntityModelSet(Map<ModelLayerLocation, LayerDefinition> roots) {
		this.roots = new LinkedHashMap<>(roots);
	}

	/** The vanilla layers the stand-in's own renderers use. */
	public static EntityModelSet vanilla() {
		Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
		roots.put(ModelLayers.CAT, LayerDefinition.create(AbstractFelineModel.createBodyMesh(CubeDeformation.NONE), 64, 32));
		roots.put(ModelLayers.PLAYER, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
		roots.put(ModelLayers.PLAYER_SLIM, LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
		LayerDefinition outerArmor = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32);
		LayerDefinition innerArmor = LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0.5F), 0.0F), 64, 32);
		roots.put(ModelLayers.PLAYER_ARMOR.head(), outerArmor);
		roots.put(ModelLayers.PLAYER_ARMOR.chest(), outerArmor);
		roots.put(ModelLayers.PLAYER_ARMOR.legs(), innerArmor);
		roots.put(ModelLayers.PLAYER_ARMOR.feet(), outerArmor);
		return new EntityModelSet(roots);
	}

	public ModelPart bakeLayer(ModelLayerLocation location) {
		LayerDefinition definition = roots.get(location);
		if (definition == null) {
			// Built on first bake and cached, not loaded up front as in Minecraft.
			ModelLayerRegistry.TexturedLayerDefinitionProvider provider = ModelLayerRegistry.get(location);
			if (provider == null) {
				throw new IllegalArgumentException("No model for layer " + location);
			}
			definition = provider.createLayerDefinition();
			roots.put(location, definition);
		}
		return definition.bakeRoot();
	}
}
