/*
 * Defines a payload with no fields, so its type is the only information it carries and receiving
 * it is the whole signal.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChakraControlTogglePayload() implements CustomPacketPayload {
    /**
     * A shared instance that every decode returns. The record has no components, so any instance
     * of it equals this one.
     */
    public static final ChakraControlTogglePayload INSTANCE = new ChakraControlTogglePayload();
    public static final Type<ChakraControlTogglePayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_control_toggle")
    );
    /**
     * The unit codec writes no bytes and always decodes to INSTANCE. It would fail on encoding a
     * value that is not equal to INSTANCE, and every instance of this record is equal to it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChakraControlTogglePayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
