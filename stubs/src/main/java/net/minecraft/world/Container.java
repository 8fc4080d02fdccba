/** Stand-in for Minecraft's Container: an indexed set of item slots. */
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
	int getContainerSize();

	ItemStack getItem(int slot);

	void setItem(int slot, ItemStack stack);

	ItemStack removeItem(int slot, int amount);

	void setChanged();

	/**
	 * Always true in this stub, while in Minecraft stillValid has no default and each container
	 * decides.
	 */
	default boolean stillValid(Player player) {
		return true;
	}

	default void startOpen(Player player) {
	}

	default void stopOpen(Player player) {
	}

	default int getMaxStackSize() {
		return 99;
	}

	default boolean canPlaceItem(int slot, ItemStack stack) {
		return true;
	}

	default boolean isEmpty() {
		for (int i = 0; i < getContainerSize(); i++) {
			if (!getItem(i).isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
