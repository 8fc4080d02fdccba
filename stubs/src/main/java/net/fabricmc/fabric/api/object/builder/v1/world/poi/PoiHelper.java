/** Stand-in for Fabric API's PoiHelper: registers point-of-interest types in an ordered map by id. */
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public final class PoiHelper {
	private static final Map<Identifier, PoiType> TYPES = new LinkedHashMap<>();

	private PoiHelper() {
	}

	public static PoiType register(Identifier id, int ticketCount, int searchDistance, Block... blocks) {
		Set<BlockState> states = new LinkedHashSet<>();
		for (Block block : blocks) {
			// Keeps only each block's default state; Fabric's helper adds every possible state of
			// each block.
			states.add(block.defaultBlockState());
		}
		PoiType type = new PoiType(states, ticketCount, searchDistance);
		if (TYPES.putIfAbsent(id, type) != null) {
			throw new IllegalArgumentException("Point of interest type " + id + " is already registered");
		}
		return type;
	}

	/** The type registered under an id, or null. */
	public static @Nullable PoiType get(Identifier id) {
		return TYPES.get(id);
	}
}
