/*
 * Carries three ints, village index, clan index and rank, which are encoded and decoded in that
 * fixed order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShinobiProfileSyncPayload(int villageIndex, int clanIndex, int rank) implements CustomPacketPayload {
    public static final Type<ShinobiProfileSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shinobi_profile_sync"));
    /**
     * Each INT takes four bytes, so the body is always 12 bytes, and (2, 5, 1) reads back field
     * for field. Any int passes, negatives included, so the receiver must range-check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShinobiProfileSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ShinobiProfileSyncPayload::villageIndex,
            ByteBufCodecs.INT, ShinobiProfileSyncPayload::clanIndex,
            ByteBufCodecs.INT, ShinobiProfileSyncPayload::rank,
            ShinobiProfileSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
