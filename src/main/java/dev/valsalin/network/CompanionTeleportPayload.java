/*
 * A payload with no fields that signals by its type alone. The unit codec writes no bytes and
 * decodes to the shared INSTANCE.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CompanionTeleportPayload() implements CustomPacketPayload {
    public static final CompanionTeleportPayload INSTANCE = new CompanionTeleportPayload();
    public static final Type<CompanionTeleportPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "companion_teleport"));
    /**
     * Decode returns INSTANCE without reading anything, so this payload carries no target or
     * position of its own.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionTeleportPayload> CODEC = StreamCodec.unit(INSTANCE);
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
