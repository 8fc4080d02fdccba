/** Stand-in for Minecraft's ClientPacketListener: the client's connection while it is in a world (payloads go through the loopback). */
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
