/*
 * Defines an empty custom packet under the kirin_strike id; its arrival is the whole request.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Requests a Kirin strike; carries no data. */
public record KirinStrikePayload() implements CustomPacketPayload {
    /**
     * The unit codec hands back this same object on each decode.
     */
    public static final KirinStrikePayload INSTANCE = new KirinStrikePayload();
    public static final Type<KirinStrikePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kirin_strike"));
    /**
     * Encodes to zero bytes, so the request names no target or position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KirinStrikePayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
