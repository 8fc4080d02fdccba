/*
 * A payload with no fields whose body encodes as zero bytes; only its type id matters.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenShinobiMenuPayload() implements CustomPacketPayload {
    /**
     * Single shared instance, which decoding always hands back.
     */
    public static final OpenShinobiMenuPayload INSTANCE = new OpenShinobiMenuPayload();
    public static final Type<OpenShinobiMenuPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_shinobi_menu"));
    /**
     * The unit codec writes no bytes, and on encode it compares the value with INSTANCE. Every
     * instance of an empty record is equal, so that check never fails.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenShinobiMenuPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
