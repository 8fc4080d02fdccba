/** Stand-in for Minecraft's LootItem: an entry that gives one of an item. */
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class LootItem extends LootPoolEntryContainer {
	private final Item item;

	private LootItem(Item item, int weight) {
		super(weight);
		this.item = item;
	}

	public static Builder lootTableItem(ItemLike item) {
		return new Builder(item.asItem());
	}

	@Override
	public ItemStack createItemStack() {
		return new ItemStack(item);
	}

	public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
		private final Item item;

		private Builder(Item item) {
			this.item = item;
		}

		@Override
		public LootItem build() {
			return new LootItem(item, weight);
		}
	}
}
