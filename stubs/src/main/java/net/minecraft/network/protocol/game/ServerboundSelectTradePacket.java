/** Stand-in for Minecraft's ServerboundSelectTradePacket: the offer a player picks in the merchant screen, by its index. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundSelectTradePacket(int item) implements Packet<Object> {
}
