/*
 * A payload with no fields; its type id alone is the message and its body is empty.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RasenganDashPayload() implements CustomPacketPayload {
    /**
     * Shared instance that the codec returns on every decode.
     */
    public static final RasenganDashPayload INSTANCE = new RasenganDashPayload();
    public static final Type<RasenganDashPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "rasengan_dash"));
    /**
     * StreamCodec.unit writes nothing and checks on encode that the value equals INSTANCE, which
     * any instance of this empty record does.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RasenganDashPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
