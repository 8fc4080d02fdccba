/** Stand-in for Minecraft's ClientboundSetActionBarTextPacket: the action-bar text sent to a player. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet<Object> {
}
