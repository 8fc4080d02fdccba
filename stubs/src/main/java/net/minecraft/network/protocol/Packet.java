/** Stand-in for Minecraft's Packet: a game packet object (sent in memory, never serialised here). */
package net.minecraft.network.protocol;

public interface Packet<T> {
}
