/*
 * Wraps one int named aspect in a payload. The codec has a single fixed-width INT entry, so every
 * encoded message body is exactly four bytes.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AttributeSpendPayload(int aspect) implements CustomPacketPayload {
    public static final Type<AttributeSpendPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "attribute_spend"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AttributeSpendPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, AttributeSpendPayload::aspect,
            AttributeSpendPayload::new);
    /**
     * Returning the shared TYPE lets the networking layer look up the codec registered under this
     * identifier.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
