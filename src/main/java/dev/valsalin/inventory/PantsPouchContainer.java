/*
 * Mirrors ten inventory slots into the CONTAINER data component of a pants item stack. The
 * constructor copies any stored contents into the slots. After loading, each setChanged call, or a
 * direct saveToPants call, rewrites the whole component from fresh copies of all slots.
 */
package dev.valsalin.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

final class PantsPouchContainer extends SimpleContainer {
    private final ItemStack pantsStack;
    /**
     * Set only during construction, so loading the stored items does not save them back through
     * setChanged.
     */
    private boolean loading;

    PantsPouchContainer(ItemStack pantsStack) {
        super(10);
        this.pantsStack = pantsStack;
        this.loading = true;

        ItemContainerContents contents = pantsStack.get(DataComponents.CONTAINER);
        if (contents != null) {
            NonNullList<ItemStack> stored = NonNullList.withSize(10, ItemStack.EMPTY);
            contents.copyInto(stored);
            for (int slot = 0; slot < stored.size(); slot++) {
                super.setItem(slot, stored.get(slot));
            }
        }

        this.loading = false;
    }

    ItemStack pantsStack() {
        return pantsStack;
    }

    void saveToPants() {
        // Builds a full ten-entry list, empty stacks included, from copies of each slot so the
        // component holds no live slot stacks.
        NonNullList<ItemStack> stored = NonNullList.withSize(10, ItemStack.EMPTY);
        for (int slot = 0; slot < stored.size(); slot++) {
            stored.set(slot, getItem(slot).copy());
        }

        pantsStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(stored));
    }

    @Override
    public void setChanged() {
        super.setChanged();
        if (!loading) {
            saveToPants();
        }
    }
}
