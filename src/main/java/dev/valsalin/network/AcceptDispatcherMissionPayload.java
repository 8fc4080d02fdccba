/*
 * Pairs an entity id with a quest id. The codec writes entityId and then questId as fixed
 * four-byte ints and rebuilds the record in the same order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AcceptDispatcherMissionPayload(int entityId, int questId) implements CustomPacketPayload {
    public static final Type<AcceptDispatcherMissionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "accept_dispatcher_mission"));
    /**
     * Both entries use the INT type, so swapping them would still compile but would swap the two
     * values on decode; the order here has to follow the component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AcceptDispatcherMissionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            AcceptDispatcherMissionPayload::entityId,
            ByteBufCodecs.INT,
            AcceptDispatcherMissionPayload::questId,
            AcceptDispatcherMissionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
