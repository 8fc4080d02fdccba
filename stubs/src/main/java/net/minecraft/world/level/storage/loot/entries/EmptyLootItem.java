/** Stand-in for Minecraft's EmptyLootItem: an entry that gives nothing. */
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.ItemStack;

public class EmptyLootItem extends LootPoolEntryContainer {
	private EmptyLootItem(int weight) {
		super(weight);
	}

	public static Builder emptyItem() {
		return new Builder();
	}

	@Override
	public ItemStack createItemStack() {
		return ItemStack.EMPTY;
	}

	public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
		@Override
		public EmptyLootItem build() {
			return new EmptyLootItem(weight);
		}
	}
}
