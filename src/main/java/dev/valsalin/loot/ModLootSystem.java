/*
 * Adds one extra loot pool of five music items to a fixed set of vanilla chest loot tables,
 * through a Fabric loot-table modify callback that initialize registers. The callback leaves a
 * table alone unless it comes from a builtin source and its key is in the chest set. Each matching
 * table gains exactly one new pool per registration.
 */
package dev.valsalin.loot;

import dev.valsalin.item.ModItems;

import java.util.Set;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;

public final class ModLootSystem {
    /**
     * Keys for vanilla chest tables, each built by chest() as minecraft:chests/<name>; Set.of
     * rejects duplicates at class load.
     */
    private static final Set<ResourceKey<LootTable>> RECORD_CHESTS = Set.of(
            chest("simple_dungeon"),
            chest("abandoned_mineshaft"),
            chest("ancient_city"),
            chest("desert_pyramid"),
            chest("jungle_temple"),
            chest("stronghold_corridor"),
            chest("stronghold_crossing"),
            chest("woodland_mansion"),
            chest("pillager_outpost"),
            chest("buried_treasure")
    );

    private ModLootSystem() {
    }

    public static void initialize() {
        // Each call adds another listener, so calling this twice would give every listed chest two
        // record pools.
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
            // Tables whose source is not builtin, such as ones replaced by a data pack, are
            // skipped.
            if (!source.isBuiltin() || !RECORD_CHESTS.contains(key)) {
                return;
            }

            // Weights total 5 + 19 = 24, so a roll yields some record with chance 5/24 and a given
            // record with chance 1/24.
            LootPool.Builder records = LootPool.lootPool()
                    .add(LootItem.lootTableItem(ModItems.MUSIC_ALONE).setWeight(1))
                    .add(LootItem.lootTableItem(ModItems.MUSIC_ALWAYS_WATCHING).setWeight(1))
                    .add(LootItem.lootTableItem(ModItems.MUSIC_CONTINUING_THE_ROAD).setWeight(1))
                    .add(LootItem.lootTableItem(ModItems.MUSIC_KORRA).setWeight(1))
                    .add(LootItem.lootTableItem(ModItems.MUSIC_TENTENS_THEME).setWeight(1))
                    .add(EmptyLootItem.emptyItem().setWeight(19));

            tableBuilder.withPool(records);
        });
    }

    private static ResourceKey<LootTable> chest(String path) {
        // For "buried_treasure" this yields the key minecraft:chests/buried_treasure.
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("minecraft", "chests/" + path));
    }
}
