/*
 * A payload with no fields: its type identifier is the entire message and no body bytes follow it.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChidoriDashPayload() implements CustomPacketPayload {
    /**
     * A single shared instance, which every decode returns; any other instance of this
     * component-free record equals it.
     */
    public static final ChidoriDashPayload INSTANCE = new ChidoriDashPayload();
    public static final Type<ChidoriDashPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chidori_dash")
    );
    /**
     * The unit codec writes nothing on encode and returns INSTANCE on decode without reading any
     * bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChidoriDashPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
