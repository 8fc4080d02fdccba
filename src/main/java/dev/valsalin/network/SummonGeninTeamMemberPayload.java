/*
 * Carries one slot index as a four-byte int under the summon_genin_team_member identifier.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SummonGeninTeamMemberPayload(int slot) implements CustomPacketPayload {
    public static final Type<SummonGeninTeamMemberPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "summon_genin_team_member"));
    /**
     * The codec does no bounds check: a slot of -1, or one past the last slot, decodes just like a
     * valid one, so the receiver must range-check before indexing.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SummonGeninTeamMemberPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SummonGeninTeamMemberPayload::slot,
            SummonGeninTeamMemberPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
