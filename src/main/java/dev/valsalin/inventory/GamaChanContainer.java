/*
 * Keeps a ten-slot inventory in sync with the CONTAINER data component of one item stack. The
 * constructor loads any stored contents into the slots. After that, each setChanged call, or a
 * direct saveToWallet call, writes every slot back onto the stack.
 */
package dev.valsalin.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

final class GamaChanContainer extends SimpleContainer {
    private final ItemStack walletStack;
    /**
     * True only while the constructor fills the slots, so setChanged does not write a partly
     * loaded state back to the stack.
     */
    private boolean loading;

    GamaChanContainer(ItemStack walletStack) {
        super(10);
        this.walletStack = walletStack;
        this.loading = true;

        ItemContainerContents contents = walletStack.get(DataComponents.CONTAINER);
        if (contents != null) {
            NonNullList<ItemStack> stored = NonNullList.withSize(10, ItemStack.EMPTY);
            contents.copyInto(stored);
            for (int slot = 0; slot < stored.size(); slot++) {
                super.setItem(slot, stored.get(slot));
            }
        }

        this.loading = false;
    }

    void saveToWallet() {
        NonNullList<ItemStack> stored = NonNullList.withSize(10, ItemStack.EMPTY);
        for (int slot = 0; slot < stored.size(); slot++) {
            // Copies keep the stacks written to the component separate from the live slot stacks.
            stored.set(slot, getItem(slot).copy());
        }

        walletStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stored));
    }

    @Override
    public void setChanged() {
        super.setChanged();
        if (!loading) {
            saveToWallet();
        }
    }
}
