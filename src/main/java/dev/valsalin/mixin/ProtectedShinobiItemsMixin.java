/*
 * Keeps selected items in a dying player's inventory instead of dropping them. At the start of
 * Player.dropEquipment every non-empty slot whose item ModItems.isKeptOnDeath accepts is copied
 * aside and emptied, so the drop logic finds nothing there. At the end each copy is written back
 * to the slot it came from. The two handlers share shinobi$deathKeptStacks and only work as a pair
 * around one call.
 */
package dev.valsalin.mixin;

import dev.valsalin.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class ProtectedShinobiItemsMixin {
    /**
     * Starts empty so the restore step returns at once if nothing was set aside.
     */
    @Unique private List<KeptStack> shinobi$deathKeptStacks = List.of();

    @Inject(method = "dropEquipment", at = @At("HEAD"))
    private void shinobi$removeProtectedBeforeDeathDrops(ServerLevel level, CallbackInfo ci) {
        Player player = (Player) (Object) this;
        Inventory inventory = player.getInventory();
        List<KeptStack> kept = new ArrayList<>();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty() && ModItems.isKeptOnDeath(stack.getItem())) {
                kept.add(new KeptStack(i, stack.copy()));
                // Clearing the slot is what keeps the stack out of the drops; the copy is what
                // gets restored.
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
        shinobi$deathKeptStacks = kept;
    }

    @Inject(method = "dropEquipment", at = @At("TAIL"))
    private void shinobi$restoreProtectedAfterDeathDrops(ServerLevel level, CallbackInfo ci) {
        if (shinobi$deathKeptStacks.isEmpty()) return;
        Player player = (Player) (Object) this;
        Inventory inventory = player.getInventory();
        for (KeptStack kept : shinobi$deathKeptStacks) inventory.setItem(kept.slot(), kept.stack());
        // Cleared so the same copies cannot be restored again by a later call.
        shinobi$deathKeptStacks = List.of();
    }

    @Unique
    private record KeptStack(int slot, ItemStack stack) {}
}
