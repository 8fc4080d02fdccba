/*
 * Answers a team invite with the inviter's id as text and whether the invite was accepted.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * inviterUuid is plain text, not parsed here, so it is matched exactly as sent.
 */
public record RespondPlayerTeamInvitePayload(String inviterUuid, boolean accepted) implements CustomPacketPayload {
    public static final Type<RespondPlayerTeamInvitePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "respond_player_team_invite"));
    /**
     * The body is a length-prefixed UTF-8 string followed by a one-byte boolean. composite reads
     * them in this order and passes both to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RespondPlayerTeamInvitePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RespondPlayerTeamInvitePayload::inviterUuid,
            ByteBufCodecs.BOOL, RespondPlayerTeamInvitePayload::accepted,
            RespondPlayerTeamInvitePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
