/** Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's server connection; sent packets queue in an outbox. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	private final ServerPlayer player;
	private final List<Packet<?>> outbox = new ArrayList<>();

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	public ServerPlayer getPlayer() {
		return player;
	}

	public void send(Packet<?> packet) {
		outbox.add(packet);
	}

	/** Takes the packets sent since the last call, in order. */
	public List<Packet<?>> drainOutbox() {
		List<Packet<?>> sent = new ArrayList<>(outbox);
		outbox.clear();
		return sent;
	}

	public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
		player.setPos(packet.x(), packet.y(), packet.z());
	}

	public void handlePlayerInput(ServerboundPlayerInputPacket packet) {
	}
}
