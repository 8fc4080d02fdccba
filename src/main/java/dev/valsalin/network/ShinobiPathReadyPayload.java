/*
 * An empty signal payload with no fields, so its only content is its TYPE identifier.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShinobiPathReadyPayload() implements CustomPacketPayload {
    public static final ShinobiPathReadyPayload INSTANCE = new ShinobiPathReadyPayload();
    public static final Type<ShinobiPathReadyPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shinobi_path_ready"));
    /**
     * The unit codec writes no bytes and decodes to the shared INSTANCE, which works because every
     * instance of this field-less record is equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShinobiPathReadyPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
