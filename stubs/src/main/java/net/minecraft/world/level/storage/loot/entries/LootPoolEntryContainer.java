/** Stand-in for Minecraft's loot pool entries: a weight and the stack the entry gives (EMPTY for none). */
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.ItemStack;

public abstract class LootPoolEntryContainer {
	private final int weight;

	protected LootPoolEntryContainer(int weight) {
		this.weight = weight;
	}

	public int weight() {
		return weight;
	}

	public abstract ItemStack createItemStack();

	public abstract static class Builder<T extends Builder<T>> {
		protected int weight = 1;

		@SuppressWarnings("unchecked")
		public T setWeight(int weight) {
			this.weight = weight;
			return (T) this;
		}

		public abstract LootPoolEntryContainer build();
	}
}
