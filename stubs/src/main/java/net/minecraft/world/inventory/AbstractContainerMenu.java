/** Stand-in for Minecraft's AbstractContainerMenu: its slots, slot moves and open/close hooks; no client sync. */
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public final NonNullList<Slot> slots = NonNullList.create();
	public final int containerId;
	private final MenuType<?> menuType;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		return menuType;
	}

	protected static void checkContainerSize(Container container, int minSize) {
		int size = container.getContainerSize();
		if (size < minSize) {
			throw new IllegalArgumentException("Container size " + size + " is smaller than expected " + minSize);
		}
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	/** The 27 main inventory slots (3 rows from x, y), then the 9 hotbar slots 58 pixels below. */
	protected void addStandardInventorySlots(Container inventory, int x, int y) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(inventory, column + row * 9 + 9, x + column * 18, y + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inventory, column, x + column * 18, y + 58));
		}
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public abstract ItemStack quickMoveStack(Player player, int slotIndex);

	public abstract boolean stillValid(Player player);

	/**
	 * Empty here; Minecraft's version gives the stack held on the cursor back to the player or
	 * drops it.
	 */
	public void removed(Player player) {
	}

	/** Merges the stack into matching stacks in [start, end), then into empty slots that accept it. */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		if (stack.isStackable()) {
			for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
				Slot slot = slots.get(i);
				ItemStack target = slot.getItem();
				if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
					int limit = slot.getMaxStackSize(target);
					int total = target.getCount() + stack.getCount();
					if (total <= limit) {
						stack.setCount(0);
						target.setCount(total);
						slot.setChanged();
						moved = true;
					} else if (target.getCount() < limit) {
						stack.shrink(limit - target.getCount());
						target.setCount(limit);
						slot.setChanged();
						moved = true;
					}
				}
			}
		}
		if (!stack.isEmpty()) {
			for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
				Slot slot = slots.get(i);
				if (!slot.getItem().isEmpty() || !slot.mayPlace(stack)) {
					continue;
				}
				int limit = slot.getMaxStackSize(stack);
				slot.setByPlayer(stack.split(Math.min(stack.getCount(), limit)));
				moved = true;
				break;
			}
		}
		return moved;
	}
}
