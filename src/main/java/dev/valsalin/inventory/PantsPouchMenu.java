/*
 * Defines a pouch menu of ten slots, each accepting one item type, shown above the standard player
 * inventory. The three-argument constructor wraps the worn pants stack in PantsPouchContainer so
 * changes persist on the item. The two-argument one uses a plain container and an empty stack.
 * Shift-clicking sends an inventory item only to the slot group for its type, and the menu stays
 * valid only while those exact pants are worn.
 */
package dev.valsalin.inventory;

import dev.valsalin.item.ModItems;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class PantsPouchMenu extends AbstractContainerMenu {
    public static final int POUCH_SLOT_COUNT = 10;
    public static final int POUCH_START_X = 44;
    public static final int POUCH_START_Y = 26;

    /**
     * Slots 0 to 9 are the pouch, and 10 to 45 are the 36 player slots.
     */
    private static final int POUCH_END = POUCH_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_START = POUCH_END;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 36;
    private static final int INVENTORY_START_X = 8;
    private static final int INVENTORY_START_Y = 91;

    private final Container pouch;
    private final ItemStack serverPantsStack;

    public PantsPouchMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(POUCH_SLOT_COUNT), ItemStack.EMPTY);
    }

    public PantsPouchMenu(int containerId, Inventory inventory, ItemStack pantsStack) {
        this(containerId, inventory, new PantsPouchContainer(pantsStack), pantsStack);
    }

    private PantsPouchMenu(int containerId, Inventory inventory, Container pouch, ItemStack serverPantsStack) {
        super(ModMenuTypes.PANTS_POUCH, containerId);
        // Fails if the container has fewer than ten slots.
        checkContainerSize(pouch, POUCH_SLOT_COUNT);

        this.pouch = pouch;
        this.serverPantsStack = serverPantsStack;
        this.pouch.startOpen(inventory.player);

        // Each slot takes its single accepted item from acceptedItemForSlot, so the placement
        // rules follow the slot index.
        for (int slot = 0; slot < POUCH_SLOT_COUNT; slot++) {
            int column = slot % 5;
            int row = slot / 5;
            this.addSlot(new RestrictedPouchSlot(
                    pouch,
                    slot,
                    POUCH_START_X + column * 18,
                    POUCH_START_Y + row * 18,
                    acceptedItemForSlot(slot)
            ));
        }

        this.addStandardInventorySlots(inventory, INVENTORY_START_X, INVENTORY_START_Y);
    }

    public static boolean isSupportedPants(ItemStack stack) {
        return stack.is(ModItems.NEJIPANTS)
                || stack.is(ModItems.SHIKAMARUPANTS)
                || stack.is(ModItems.SHTANIFULL)
                || stack.is(ModItems.SHINOBI_PANTS_JACKET)
                || stack.is(ModItems.SHINOBI_PANTS_HOODED_JACKET);
    }

    /**
     * Groups by index: 0 to 4 take SHURIKEN, 5 and 6 take KUNAI, 7 and 8 take KIBAKUFUDA. The
     * chain falls through, so index 9 or any higher index gives SMOKE_BOMB.
     */
    public static Item acceptedItemForSlot(int slot) {
        if (slot >= 0 && slot < 5) {
            return ModItems.SHURIKEN;
        }
        if (slot < 7) {
            return ModItems.KUNAI;
        }
        if (slot < 9) {
            return ModItems.KIBAKUFUDA;
        }
        return ModItems.SMOKE_BOMB;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (slotIndex < POUCH_END) {
            // Pouch stacks go back to the player inventory, trying its last slots first.
            if (!this.moveItemStackTo(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // These ranges repeat the groups of acceptedItemForSlot. A kunai, for example, may
            // only fill or merge into slots 5 and 6, and an item outside every group is not moved.
            int targetStart;
            int targetEnd;
            if (stack.is(ModItems.SHURIKEN)) {
                targetStart = 0;
                targetEnd = 5;
            } else if (stack.is(ModItems.KUNAI)) {
                targetStart = 5;
                targetEnd = 7;
            } else if (stack.is(ModItems.KIBAKUFUDA)) {
                targetStart = 7;
                targetEnd = 9;
            } else if (stack.is(ModItems.SMOKE_BOMB)) {
                targetStart = 9;
                targetEnd = POUCH_END;
            } else {
                return ItemStack.EMPTY;
            }

            if (!this.moveItemStackTo(stack, targetStart, targetEnd, false)) {
                return ItemStack.EMPTY;
            }
        }

        // An emptied source slot is cleared through setByPlayer. A partly moved one is only marked
        // changed, which for a pouch slot also saves the contents to the pants.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // An empty stack marks a menu with no backing item, which this check never closes.
        if (this.serverPantsStack.isEmpty()) {
            return true;
        }

        // The worn leg item must be the same object, not an equal copy, and must still be one of
        // the supported pants.
        return player.getItemBySlot(EquipmentSlot.LEGS) == this.serverPantsStack && isSupportedPants(this.serverPantsStack);
    }

    @Override
    public void removed(Player player) {
        // Saves once more before the base close handling and stopOpen run.
        if (this.pouch instanceof PantsPouchContainer persistentPouch) {
            persistentPouch.saveToPants();
        }

        super.removed(player);
        this.pouch.stopOpen(player);
    }

    private static final class RestrictedPouchSlot extends Slot {
        private final Item acceptedItem;

        private RestrictedPouchSlot(Container container, int slot, int x, int y, Item acceptedItem) {
            super(container, slot, x, y);
            this.acceptedItem = acceptedItem;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.is(this.acceptedItem);
        }
    }
}
