/*
 * Sends three ints in one payload, written in the order unlocked, chakra, maxChakra as fixed
 * four-byte values. That makes twelve bytes in all, decoded in the same order into the
 * constructor.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChakraSyncPayload(int unlocked, int chakra, int maxChakra) implements CustomPacketPayload {
    public static final Type<ChakraSyncPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_sync")
    );
    /**
     * All three entries share the INT type, so a swap against the component order would compile
     * and scramble the values. Nothing here checks that chakra stays within maxChakra.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChakraSyncPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.INT, ChakraSyncPayload::unlocked,
        ByteBufCodecs.INT, ChakraSyncPayload::chakra,
        ByteBufCodecs.INT, ChakraSyncPayload::maxChakra,
        ChakraSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
