/*
 * Carries one charging flag as the homatsu_charge custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HomatsuChargePayload(boolean charging) implements CustomPacketPayload {
    public static final Type<HomatsuChargePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "homatsu_charge"));
    /**
     * The flag is encoded as a single byte, and the packet holds nothing else: no entity id and no
     * duration, so any timing has to come from when each packet arrives.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HomatsuChargePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, HomatsuChargePayload::charging,
            HomatsuChargePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
