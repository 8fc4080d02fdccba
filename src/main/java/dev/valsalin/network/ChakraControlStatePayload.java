/*
 * Holds a single active flag, encoded as one byte. Decode rebuilds the record from that byte
 * alone, so the message body is one byte after its type identifier.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChakraControlStatePayload(boolean active) implements CustomPacketPayload {
    public static final Type<ChakraControlStatePayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_control_state")
    );
    /**
     * The identifier is separate from the toggle payload's: this payload carries a value, while
     * the toggle carries none.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChakraControlStatePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, ChakraControlStatePayload::active,
        ChakraControlStatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
