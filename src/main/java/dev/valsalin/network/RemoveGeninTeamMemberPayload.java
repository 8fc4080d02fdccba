/*
 * Names one team slot by index as a payload whose body is a four-byte int.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RemoveGeninTeamMemberPayload(int slot) implements CustomPacketPayload {
    public static final Type<RemoveGeninTeamMemberPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "remove_genin_team_member"));
    /**
     * The codec accepts any int, including negatives and values past the team size, so range
     * checks on the slot fall to whatever handles the payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoveGeninTeamMemberPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, RemoveGeninTeamMemberPayload::slot,
            RemoveGeninTeamMemberPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
