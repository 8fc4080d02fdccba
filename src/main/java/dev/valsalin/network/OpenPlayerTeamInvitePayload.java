/*
 * Carries a team invite's sender, as an id string and a name, plus the team number, in one
 * payload.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * inviterUuid stays a String on the wire, so whatever text the sender supplies arrives unparsed.
 */
public record OpenPlayerTeamInvitePayload(String inviterUuid, String inviterName, int teamNumber) implements CustomPacketPayload {
    public static final Type<OpenPlayerTeamInvitePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_player_team_invite"));
    /**
     * The body is two length-prefixed UTF-8 strings followed by one four-byte int. The entry order
     * fixes the byte layout, so reordering it changes both encode and decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPlayerTeamInvitePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenPlayerTeamInvitePayload::inviterUuid,
            ByteBufCodecs.STRING_UTF8, OpenPlayerTeamInvitePayload::inviterName,
            ByteBufCodecs.INT, OpenPlayerTeamInvitePayload::teamNumber,
            OpenPlayerTeamInvitePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
