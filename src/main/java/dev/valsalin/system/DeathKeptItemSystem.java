/*
 * Carries chosen items across death. When a dead player's data is copied onto the respawned
 * player, each non-empty stack whose item ModItems marks as kept is copied into the same slot of
 * the new inventory.
 */
package dev.valsalin.system;

import dev.valsalin.ValsaLin;
import dev.valsalin.item.ModItems;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class DeathKeptItemSystem {
    private static boolean initialized;

    private DeathKeptItemSystem() {
    }

    public static void initialize() {
        // Stops a second call from registering another listener, which would repeat the copy on
        // every respawn.
        if (initialized) {
            return;
        }
        initialized = true;
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // alive is true when the copy does not follow a death, such as a return from the End,
            // so only deaths are handled here.
            if (alive) {
                return;
            }

            Inventory oldInventory = oldPlayer.getInventory();
            Inventory newInventory = newPlayer.getInventory();
            // Taking the smaller size keeps both getItem and setItem in range if the two
            // inventories differ in size.
            int slots = Math.min(oldInventory.getContainerSize(), newInventory.getContainerSize());
            for (int i = 0; i < slots; i++) {
                ItemStack oldStack = oldInventory.getItem(i);
                if (oldStack.isEmpty()) {
                    continue;
                }
                if (ModItems.isKeptOnDeath(oldStack.getItem())) {
                    // The copy gives the new player its own stack rather than the old player's
                    // object, and it replaces whatever that slot held.
                    newInventory.setItem(i, oldStack.copy());
                }
            }
        });
        ValsaLin.LOGGER.info("Registered keep-on-death shinobi items.");
    }
}
