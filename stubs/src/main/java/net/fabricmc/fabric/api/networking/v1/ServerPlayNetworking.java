/**
 * Stand-in for Fabric API's ServerPlayNetworking: a map of server-side payload receivers, and an outbox of
 * payloads sent to players (delivered to the client side by the stand-in's loopback).
 */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
	private static final List<Sent> OUTBOX = new ArrayList<>();

	private ServerPlayNetworking() {
	}

	/** Returns false, and keeps the old receiver, when the type already has one. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	/** The receiver registered for a type, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> PlayPayloadHandler<T> receiver(CustomPacketPayload.Type<T> type) {
		return (PlayPayloadHandler<T>) RECEIVERS.get(type);
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		synchronized (OUTBOX) {
			OUTBOX.add(new Sent(player, payload));
		}
	}

	/** Takes every payload sent since the last call, in sending order. */
	public static List<Sent> drainOutbox() {
		synchronized (OUTBOX) {
			List<Sent> sent = new ArrayList<>(OUTBOX);
			OUTBOX.clear();
			return sent;
		}
	}

	public record Sent(ServerPlayer player, CustomPacketPayload payload) {
	}

	/** What a server-side receiver learns besides the payload: the player who sent it, and so the server. */
	public record Context(ServerPlayer player) {
		public MinecraftServer server() {
			return player.getServer();
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}
}
