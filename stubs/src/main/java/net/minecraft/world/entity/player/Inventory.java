/**
 * Stand-in for Minecraft's player Inventory: 36 item slots (the first 9 the hotbar, one selected: the main hand), then
 * feet, legs, chest, head and offhand backed by the player's equipment.
 */
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public static final int INVENTORY_SIZE = 36;
	private static final EquipmentSlot[] EQUIPMENT_SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

	public final Player player;
	private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
	private int selected;

	public Inventory(Player player) {
		this.player = player;
	}

	/** The hotbar slot (0-8) whose stack is the player's main hand. */
	public int getSelectedSlot() {
		return this.selected;
	}

	public void setSelectedSlot(int slot) {
		this.selected = slot;
	}

	@Override
	public int getContainerSize() {
		return INVENTORY_SIZE + EQUIPMENT_SLOTS.length;
	}

	@Override
	public ItemStack getItem(int slot) {
		if (slot < INVENTORY_SIZE) {
			return this.items.get(slot);
		}
		return this.player.getItemBySlot(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE]);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot < INVENTORY_SIZE) {
			this.items.set(slot, stack);
		} else {
			this.player.setItemSlot(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE], stack);
		}
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack stack = this.getItem(slot);
		if (stack.isEmpty() || amount <= 0) {
			return ItemStack.EMPTY;
		}
		ItemStack taken = stack.split(amount);
		if (stack.isEmpty()) {
			this.setItem(slot, ItemStack.EMPTY);
		}
		return taken;
	}

	@Override
	public void setChanged() {
	}

	/** Merges the stack into matching slots, then empty ones; the stack shrinks by what was taken. Returns whether all of it fit. */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}
		for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
			ItemStack existing = this.items.get(i);
			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
				int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
				existing.grow(moved);
				stack.shrink(moved);
			}
		}
		for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
			if (this.items.get(i).isEmpty()) {
				this.items.set(i, stack.copy());
				stack.setCount(0);
			}
		}
		return stack.isEmpty();
	}

}
