/** Stand-in for Minecraft's ItemContainerContents: an immutable copy of a container's stacks, stored on an item. */
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
	public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

	private final List<ItemStack> items;

	private ItemContainerContents(List<ItemStack> items) {
		this.items = items;
	}

	public static ItemContainerContents fromItems(List<ItemStack> items) {
		List<ItemStack> copies = new ArrayList<>(items.size());
		for (ItemStack stack : items) {
			copies.add(stack.copy());
		}
		return new ItemContainerContents(List.copyOf(copies));
	}

	/** Copies the stored stacks into the list, up to its size, leaving the rest EMPTY. */
	public void copyInto(NonNullList<ItemStack> target) {
		for (int slot = 0; slot < target.size(); slot++) {
			target.set(slot, slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!ItemStack.matches(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return items.size();
	}
}
