/** Stand-in for Fabric API's FabricDefaultAttributeRegistry: a map from living entity type to its default attributes. */
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import org.jspecify.annotations.Nullable;

public final class FabricDefaultAttributeRegistry {
	private static final Map<EntityType<?>, AttributeSupplier> DEFAULTS = new LinkedHashMap<>();

	private FabricDefaultAttributeRegistry() {
	}

	public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder builder) {
		DEFAULTS.put(type, builder.build());
	}

	/** The default attributes registered for a type, or null. */
	public static @Nullable AttributeSupplier get(EntityType<?> type) {
		return DEFAULTS.get(type);
	}
}
