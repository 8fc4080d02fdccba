/** Stand-in for Fabric API's ModelLayerRegistry: a map from model layer location to its layer definition provider. */
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import org.jspecify.annotations.Nullable;

public final class ModelLayerRegistry {
	private static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> PROVIDERS = new LinkedHashMap<>();

	private ModelLayerRegistry() {
	}

	public static void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
		if (PROVIDERS.putIfAbsent(location, provider) != null) {
			throw new IllegalArgumentException("Model layer " + location + " is already registered");
		}
	}

	/** The provider registered for a location, or null. */
	public static @Nullable TexturedLayerDefinitionProvider get(ModelLayerLocation location) {
		return PROVIDERS.get(location);
	}

	@FunctionalInterface
	public interface TexturedLayerDefinitionProvider {
		LayerDefinition createLayerDefinition();
	}
}
