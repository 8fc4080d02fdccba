/*
 * Checks each listed chest loot table as the server has loaded it. Each table must have a single
 * pool whose rolls give one of the five discs or nothing. Every table is rolled 2400 times with a
 * seed made from its key, so the results are the same on every run. The number of empty rolls must
 * fall in a band around the expected share.
 */
package dev.valsalin.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dev.valsalin.item.ModItems;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** The five music discs join the host's dungeon and structure chest loot when the server loads those tables. */
class ModLootTest {
	@Test
	void musicDiscsJoinTheChestLootTables() {
		Session session = Launcher.start("Tenten");
		List<ResourceKey<LootTable>> chests = List.of(BuiltInLootTables.SIMPLE_DUNGEON, BuiltInLootTables.ABANDONED_MINESHAFT,
				BuiltInLootTables.ANCIENT_CITY, BuiltInLootTables.DESERT_PYRAMID, BuiltInLootTables.JUNGLE_TEMPLE,
				BuiltInLootTables.STRONGHOLD_CORRIDOR, BuiltInLootTables.STRONGHOLD_CROSSING, BuiltInLootTables.WOODLAND_MANSION,
				BuiltInLootTables.PILLAGER_OUTPOST, BuiltInLootTables.BURIED_TREASURE);
		List<Item> discs = List.of(ModItems.MUSIC_ALONE, ModItems.MUSIC_ALWAYS_WATCHING, ModItems.MUSIC_CONTINUING_THE_ROAD,
				ModItems.MUSIC_KORRA, ModItems.MUSIC_TENTENS_THEME);
		for (ResourceKey<LootTable> key : chests) {
			LootTable table = session.server().reloadableRegistries().getLootTable(key);
			assertEquals(1, table.pools().size(), key.toString());
			// One roll: each disc at weight 1 against an empty entry at weight 19, so about one chest in 24.8 has no disc.
			LootPool pool = table.pools().getFirst();
			// Seeding from the hash of the key makes each table's 2400 rolls repeat exactly from
			// run to run, so the bounds below cannot fail by chance on one run and pass on the
			// next.
			RandomSource random = RandomSource.create(key.identifier().hashCode());
			Map<Item, Integer> counts = new LinkedHashMap<>();
			int empty = 0;
			// The bounds of 1700 to 2100 sit around 1900, which is 2400 × 19/24 for an empty entry
			// of weight 19 beside five discs of weight 1.
			for (int i = 0; i < 2400; i++) {
				ItemStack stack = pool.roll(random);
				if (stack.isEmpty()) {
					empty++;
				} else {
					counts.merge(stack.getItem(), 1, Integer::sum);
				}
			}
			// Every disc must come up at least once and nothing else may; at about 100 expected
			// rolls per disc, missing one is very unlikely.
			assertEquals(Set.copyOf(discs), counts.keySet(), key.toString());
			assertTrue(empty > 1700 && empty < 2100, key + ": " + empty + " empty rolls");
		}
	}
}
