/*
 * A payload with no fields that signals by its type alone: encoding writes nothing and decoding
 * yields the shared INSTANCE.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChakraJumpPayload() implements CustomPacketPayload {
    /**
     * The record holds no data, so one instance serves for every message.
     */
    public static final ChakraJumpPayload INSTANCE = new ChakraJumpPayload();
    public static final Type<ChakraJumpPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_jump")
    );
    /**
     * The unit codec ties decode to INSTANCE, so a sender may pass INSTANCE or a freshly built
     * record interchangeably.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChakraJumpPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
