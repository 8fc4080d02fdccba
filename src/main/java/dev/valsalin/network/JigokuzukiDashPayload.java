/*
 * Defines an empty custom packet under the jigokuzuki_dash id, so the request carries no direction
 * or target of its own.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Requests the Jigokuzuki dash; carries no data. */
public record JigokuzukiDashPayload() implements CustomPacketPayload {
    /**
     * The one object every decode returns.
     */
    public static final JigokuzukiDashPayload INSTANCE = new JigokuzukiDashPayload();
    public static final Type<JigokuzukiDashPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "jigokuzuki_dash"));
    /**
     * Nothing is written to the buffer; encoding checks only that the value equals INSTANCE, which
     * holds for any instance of this field-less record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, JigokuzukiDashPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
