/** Stand-in for Minecraft's ClientboundOpenScreenPacket: tells the client to show the screen of a menu the server opened. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.MenuType;

public record ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title) implements Packet<Object> {
}
