/*
 * Bundles six values into one payload: the name string, level and availablePoints as ints, both
 * health values as floats, then entityId. They are encoded and decoded in that order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CompanionSyncPayload(String name, int level, int availablePoints,
                                   float currentHealth, float maxHealth,
                                   int entityId) implements CustomPacketPayload {
    public static final Type<CompanionSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "companion_sync"));
    /**
     * STRING_UTF8 has no explicit cap here, unlike the rename payload's 24-character limit, so the
     * name is bounded only by the library default of 32767 characters. The floats travel as
     * four-byte IEEE values, so fractional health arrives exactly as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, CompanionSyncPayload::name,
            ByteBufCodecs.INT, CompanionSyncPayload::level,
            ByteBufCodecs.INT, CompanionSyncPayload::availablePoints,
            ByteBufCodecs.FLOAT, CompanionSyncPayload::currentHealth,
            ByteBufCodecs.FLOAT, CompanionSyncPayload::maxHealth,
            ByteBufCodecs.INT, CompanionSyncPayload::entityId,
            CompanionSyncPayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
