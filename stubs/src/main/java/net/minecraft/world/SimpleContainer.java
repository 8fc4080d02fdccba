/** Stand-in for Minecraft's SimpleContainer: a fixed-size list of item stacks. */
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final int size;
	private final NonNullList<ItemStack> items;

	public SimpleContainer(int size) {
		this.size = size;
		this.items = NonNullList.withSize(size, ItemStack.EMPTY);
	}

	@Override
	public int getContainerSize() {
		return size;
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items.set(slot, stack);
		setChanged();
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack current = getItem(slot);
		if (current.isEmpty() || amount <= 0) {
			return ItemStack.EMPTY;
		}
		ItemStack taken = current.split(amount);
		setChanged();
		return taken;
	}

	/**
	 * Does nothing in this stub, unlike Minecraft's SimpleContainer, which notifies its registered
	 * listeners.
	 */
	@Override
	public void setChanged() {
	}
}
