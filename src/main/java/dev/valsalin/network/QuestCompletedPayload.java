/*
 * Reports one quest id as a payload whose body is a single four-byte int.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record QuestCompletedPayload(int questId) implements CustomPacketPayload {
    public static final Type<QuestCompletedPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "quest_completed"));
    /**
     * A composite with one INT entry; the decoded int goes straight to the constructor without a
     * range check, so negative ids round-trip too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestCompletedPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, QuestCompletedPayload::questId,
            QuestCompletedPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
