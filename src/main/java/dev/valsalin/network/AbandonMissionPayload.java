/*
 * Carries a single quest id as a custom payload, written as a fixed four-byte int and read back
 * into the record on decode.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AbandonMissionPayload(int questId) implements CustomPacketPayload {
    /**
     * The namespace and path together key this payload type, so the same identifier has to be
     * registered on both ends for the payload to be recognised.
     */
    public static final Type<AbandonMissionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "abandon_dispatcher_mission"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AbandonMissionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            AbandonMissionPayload::questId,
            AbandonMissionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
