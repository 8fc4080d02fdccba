/*
 * Syncs one quest's id, state, progress, goal and two block positions in a single payload.
 */
package dev.valsalin.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * progress and goal travel as separate ints, and nothing here enforces progress not exceeding
 * goal.
 */
public record QuestSyncPayload(int questId, int state, int progress, int goal,
                               BlockPos origin, BlockPos target) implements CustomPacketPayload {
    public static final Type<QuestSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "quest_sync"));
    /**
     * Four INT entries (16 bytes) come first, then two BlockPos values, each packed into one
     * 8-byte long by BlockPos.STREAM_CODEC. That makes 32 bytes in all, and state is sent as a raw
     * int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, QuestSyncPayload::questId,
            ByteBufCodecs.INT, QuestSyncPayload::state,
            ByteBufCodecs.INT, QuestSyncPayload::progress,
            ByteBufCodecs.INT, QuestSyncPayload::goal,
            BlockPos.STREAM_CODEC, QuestSyncPayload::origin,
            BlockPos.STREAM_CODEC, QuestSyncPayload::target,
            QuestSyncPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
