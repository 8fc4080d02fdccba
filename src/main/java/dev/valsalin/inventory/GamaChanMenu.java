/*
 * Builds a ten-slot money menu whose slots accept only the four ryo items, laid out above the
 * standard player inventory. The three-argument constructor wraps a wallet stack in
 * GamaChanContainer so edits persist on the item. The two-argument one uses a plain container with
 * no backing item. Shift-click moves, a validity check against the exact wallet object and a final
 * save on close complete the lifecycle.
 */
package dev.valsalin.inventory;

import dev.valsalin.item.ModItems;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class GamaChanMenu extends AbstractContainerMenu {
    public static final int WALLET_SLOT_COUNT = 10;
    public static final int WALLET_START_X = 44;
    public static final int WALLET_START_Y = 26;

    /**
     * Menu slot indices: 0 to 9 are the wallet, and 10 to 45 are the 36 player slots added by
     * addStandardInventorySlots.
     */
    private static final int WALLET_END = WALLET_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_START = WALLET_END;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 36;
    private static final int INVENTORY_START_X = 8;
    private static final int INVENTORY_START_Y = 91;

    private final Container wallet;
    private final ItemStack serverWalletStack;

    public GamaChanMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(WALLET_SLOT_COUNT), ItemStack.EMPTY);
    }

    public GamaChanMenu(int containerId, Inventory inventory, ItemStack walletStack) {
        this(containerId, inventory, new GamaChanContainer(walletStack), walletStack);
    }

    private GamaChanMenu(int containerId, Inventory inventory, Container wallet, ItemStack serverWalletStack) {
        super(ModMenuTypes.GAMA_CHAN, containerId);
        // Throws if the container has fewer than ten slots, since the loop below indexes slots 0
        // to 9.
        checkContainerSize(wallet, WALLET_SLOT_COUNT);

        this.wallet = wallet;
        this.serverWalletStack = serverWalletStack;
        this.wallet.startOpen(inventory.player);

        // Five columns of 18-pixel cells: slot 7 gives column 2, row 1, so x = 44 + 36 = 80 and y
        // = 26 + 18 = 44.
        for (int slot = 0; slot < WALLET_SLOT_COUNT; slot++) {
            int column = slot % 5;
            int row = slot / 5;
            this.addSlot(new RyoSlot(wallet, slot, WALLET_START_X + column * 18, WALLET_START_Y + row * 18));
        }

        this.addStandardInventorySlots(inventory, INVENTORY_START_X, INVENTORY_START_Y);
    }

    public static boolean isAllowedRyo(ItemStack stack) {
        return stack.is(ModItems.RYO_10)
                || stack.is(ModItems.RYO_100)
                || stack.is(ModItems.RYO_1000)
                || stack.is(ModItems.RYO_10000);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Wallet stacks go to the player inventory, filling from the end of that range. Player
        // stacks go only into the wallet, and only if they are ryo.
        if (slotIndex < WALLET_END) {
            if (!this.moveItemStackTo(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            if (!isAllowedRyo(stack) || !this.moveItemStackTo(stack, 0, WALLET_END, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Returns the pre-move copy when something moved and EMPTY when nothing did.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The shared EMPTY stack means the menu has no backing item to check.
        if (this.serverWalletStack == ItemStack.EMPTY) {
            return true;
        }

        if (!this.serverWalletStack.is(ModItems.GAMA_CHAN)) {
            return false;
        }

        // Identity comparison: the exact stack object must still sit in some inventory slot, so an
        // equal copy or a stack that has left the inventory makes the menu invalid.
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (inventory.getItem(i) == this.serverWalletStack) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removed(Player player) {
        // Writes the contents once more before the base close logic and stopOpen run.
        if (this.wallet instanceof GamaChanContainer persistentWallet) {
            persistentWallet.saveToWallet();
        }

        super.removed(player);
        this.wallet.stopOpen(player);
    }

    private static final class RyoSlot extends Slot {
        private RyoSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return isAllowedRyo(stack);
        }
    }
}
