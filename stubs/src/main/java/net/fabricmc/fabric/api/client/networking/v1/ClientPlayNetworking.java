/**
 * Stand-in for Fabric API's ClientPlayNetworking: a map of client-side payload receivers, and an outbox of
 * payloads sent to the server (delivered by the stand-in's loopback).
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
	private static final List<CustomPacketPayload> OUTBOX = new ArrayList<>();

	private ClientPlayNetworking() {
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

	/** Sending with no connection (no world joined) is refused with an IllegalStateException, as in the host. */
	public static void send(CustomPacketPayload payload) {
		if (Minecraft.getInstance().getConnection() == null) {
			throw new IllegalStateException("the client is not connected to a server");
		}
		synchronized (OUTBOX) {
			OUTBOX.add(payload);
		}
	}

	/** Takes every payload sent since the last call, in sending order. */
	public static List<CustomPacketPayload> drainOutbox() {
		synchronized (OUTBOX) {
			List<CustomPacketPayload> sent = new ArrayList<>(OUTBOX);
			OUTBOX.clear();
			return sent;
		}
	}

	/** What a client-side receiver gets besides the payload: the client. */
	public record Context(Minecraft client) {
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}
}
