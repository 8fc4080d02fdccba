/*
 * Carries a stun duration in ticks as a single variable-length int payload.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RaitonStunPayload(int durationTicks) implements CustomPacketPayload {

    public static final Type<RaitonStunPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "raiton_stun"));

    /**
     * VAR_INT stores 7 bits per byte. So 20 ticks takes one byte, 200 takes two, and any negative
     * duration takes the full five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RaitonStunPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, RaitonStunPayload::durationTicks, RaitonStunPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
