/** Stand-in for Minecraft's BuiltInLootTables: the keys of the host's own (vanilla) loot tables that the mod names; their vanilla pools are not carried. */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltInLootTables {
	private static final List<ResourceKey<LootTable>> ALL = new ArrayList<>();

	public static final ResourceKey<LootTable> SIMPLE_DUNGEON = register("chests/simple_dungeon");
	public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = register("chests/abandoned_mineshaft");
	public static final ResourceKey<LootTable> ANCIENT_CITY = register("chests/ancient_city");
	public static final ResourceKey<LootTable> DESERT_PYRAMID = register("chests/desert_pyramid");
	public static final ResourceKey<LootTable> JUNGLE_TEMPLE = register("chests/jungle_temple");
	public static final ResourceKey<LootTable> STRONGHOLD_CORRIDOR = register("chests/stronghold_corridor");
	public static final ResourceKey<LootTable> STRONGHOLD_CROSSING = register("chests/stronghold_crossing");
	public static final ResourceKey<LootTable> WOODLAND_MANSION = register("chests/woodland_mansion");
	public static final ResourceKey<LootTable> PILLAGER_OUTPOST = register("chests/pillager_outpost");
	public static final ResourceKey<LootTable> BURIED_TREASURE = register("chests/buried_treasure");

	private BuiltInLootTables() {
	}

	private static ResourceKey<LootTable> register(String path) {
		// Registering a path twice is accepted in this stub, unlike Minecraft, whose register
		// throws on a duplicate key.
		ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("minecraft", path));
		ALL.add(key);
		return key;
	}

	/**
	 * This stub gives only these ten keys, as a list in declaration order, unlike Minecraft, whose
	 * all() gives an unmodifiable set of every built-in table.
	 */
	public static List<ResourceKey<LootTable>> all() {
		return Collections.unmodifiableList(ALL);
	}
}
