/*
 * Holds five mission counts, one per rank from D to S, in the mission_stats_sync custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Syncs mission counts per rank. */
public record MissionStatsSyncPayload(int rankD, int rankC, int rankB, int rankA, int rankS)
        implements CustomPacketPayload {
    public static final Type<MissionStatsSyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "mission_stats_sync"));
    /**
     * Counts are written D, C, B, A, S as four-byte ints, 20 bytes in all, and read back
     * positionally, so both ends must list them in this order or counts land on the wrong rank.
     * Negative counts are not rejected.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MissionStatsSyncPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, MissionStatsSyncPayload::rankD,
                    ByteBufCodecs.INT, MissionStatsSyncPayload::rankC,
                    ByteBufCodecs.INT, MissionStatsSyncPayload::rankB,
                    ByteBufCodecs.INT, MissionStatsSyncPayload::rankA,
                    ByteBufCodecs.INT, MissionStatsSyncPayload::rankS,
                    MissionStatsSyncPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
