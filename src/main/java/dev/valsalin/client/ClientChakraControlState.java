/*
 * Keeps a client-side on/off flag. While it is on and both a player and a level exist, each call
 * to tick applies the water-walk physics to the local player.
 */
package dev.valsalin.client;

import dev.valsalin.chakra.ChakraWaterWalkPhysics;

import net.minecraft.client.Minecraft;

public final class ClientChakraControlState {

    private static boolean active;

    private ClientChakraControlState() {
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static void tick(Minecraft client) {
        if (!active || client.player == null || client.level == null) {
            return;
        }
        ChakraWaterWalkPhysics.apply(client.player);
    }

    public static void reset() {
        active = false;
    }
}
