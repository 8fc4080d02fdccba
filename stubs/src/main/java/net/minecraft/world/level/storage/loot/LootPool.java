/** Stand-in for Minecraft's LootPool: weighted entries rolled once per pool roll. */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public class LootPool {
	private final List<LootPoolEntryContainer> entries;

	private LootPool(List<LootPoolEntryContainer> entries) {
		this.entries = List.copyOf(entries);
	}

	public static Builder lootPool() {
		return new Builder();
	}

	/** One weighted pick among the entries; EMPTY when the pick is an empty entry or there are none. */
	public ItemStack roll(RandomSource random) {
		int total = 0;
		for (LootPoolEntryContainer entry : entries) {
			total += entry.weight();
		}
		if (total <= 0) {
			return ItemStack.EMPTY;
		}
		int pick = random.nextInt(total);
		for (LootPoolEntryContainer entry : entries) {
			pick -= entry.weight();
			if (pick < 0) {
				return entry.createItemStack();
			}
		}
		return ItemStack.EMPTY;
	}

	public static class Builder {
		private final List<LootPoolEntryContainer> entries = new ArrayList<>();

		public Builder add(LootPoolEntryContainer.Builder<?> entry) {
			entries.add(entry.build());
			return this;
		}

		public LootPool build() {
			return new LootPool(entries);
		}
	}
}
