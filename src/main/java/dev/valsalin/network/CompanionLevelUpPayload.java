/*
 * A payload with no fields that signals by its type alone. The unit codec writes no bytes, and
 * decoding always returns the shared INSTANCE.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CompanionLevelUpPayload() implements CustomPacketPayload {
    public static final CompanionLevelUpPayload INSTANCE = new CompanionLevelUpPayload();
    public static final Type<CompanionLevelUpPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "companion_level_up"));
    /**
     * The record has no components, so any newly built instance equals INSTANCE, and encoding
     * either one succeeds.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionLevelUpPayload> CODEC = StreamCodec.unit(INSTANCE);
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
