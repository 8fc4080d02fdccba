/*
 * Defines a data-free custom packet under the hand_seal_press id, whose sending is itself the
 * event.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Hand-seal press event; carries no data. */
public record HandSealPressPayload() implements CustomPacketPayload {
    /**
     * Returned by every decode, since the unit codec rebuilds nothing from the buffer.
     */
    public static final HandSealPressPayload INSTANCE = new HandSealPressPayload();
    public static final Type<HandSealPressPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hand_seal_press"));
    /**
     * Writes no bytes, so the receiver learns only that a press happened, not which seal it was.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HandSealPressPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
