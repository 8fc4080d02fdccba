/*
 * A payload with no fields, so only its type id carries meaning and its body is zero bytes.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenBingoBookPayload() implements CustomPacketPayload {
    /**
     * Shared instance returned on every decode, since there is nothing to rebuild.
     */
    public static final OpenBingoBookPayload INSTANCE = new OpenBingoBookPayload();
    public static final Type<OpenBingoBookPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_bingo_book"));
    /**
     * StreamCodec.unit writes nothing and on encode checks that the value equals INSTANCE; a
     * record with no components equals any other instance, so fresh ones pass too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenBingoBookPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
