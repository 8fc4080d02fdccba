/** Stand-in for Minecraft's LootTable: its list of pools (built through LootTable.Builder). */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
	private final List<LootPool> pools;

	private LootTable(List<LootPool> pools) {
		this.pools = List.copyOf(pools);
	}

	public List<LootPool> pools() {
		return pools;
	}

	public static class Builder {
		private final List<LootPool> pools = new ArrayList<>();

		public Builder withPool(LootPool.Builder pool) {
			pools.add(pool.build());
			return this;
		}

		public LootTable build() {
			return new LootTable(pools);
		}
	}
}
