/**
 * Stand-in for Minecraft's ReloadableServerRegistries: the loot tables a server loads with its data. Each built-in
 * table is built once at load and Fabric's loot table modify event fires on its builder (source VANILLA).
 */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
	private ReloadableServerRegistries() {
	}

	public static final class Holder {
		private final Map<ResourceKey<LootTable>, LootTable> lootTables = new LinkedHashMap<>();

		/** Loads the built-in loot tables, each through the modify event. */
		Holder(HolderLookup.Provider registries) {
			for (ResourceKey<LootTable> key : BuiltInLootTables.all()) {
				LootTable.Builder builder = new LootTable.Builder();
				LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.VANILLA, registries);
				lootTables.put(key, builder.build());
			}
		}

		/** The loaded table, or an empty one for an unknown key (as the host returns LootTable.EMPTY). */
		public LootTable getLootTable(ResourceKey<LootTable> key) {
			LootTable table = lootTables.get(key);
			return table != null ? table : new LootTable.Builder().build();
		}
	}
}
