/*
 * A payload with no fields that signals by its type alone. The unit codec writes no bytes, and
 * decoding always returns the shared INSTANCE.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CompanionRemovePayload() implements CustomPacketPayload {
    public static final CompanionRemovePayload INSTANCE = new CompanionRemovePayload();
    public static final Type<CompanionRemovePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "companion_remove"));
    /**
     * The record has no components, so any newly built instance equals INSTANCE, and encoding
     * either one succeeds.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionRemovePayload> CODEC = StreamCodec.unit(INSTANCE);
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
