/*
 * Bundles five strings and one flag describing a team member into one payload, written field by
 * field in declaration order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * memberUuid travels as plain text rather than through a UUID codec, so it is passed along exactly
 * as the sender built it.
 */
public record OpenGeninTeamMemberPayload(String memberUuid, String name, String rank, String village, String element,
                                         boolean following) implements CustomPacketPayload {
    public static final Type<OpenGeninTeamMemberPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_genin_team_member"));
    /**
     * Each STRING_UTF8 entry writes a VarInt byte-length prefix and then UTF-8 bytes, with a
     * 32767-character cap. The reader takes the fields in this same order, so moving an entry
     * changes the layout for both encode and decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGeninTeamMemberPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, OpenGeninTeamMemberPayload::memberUuid,
            ByteBufCodecs.STRING_UTF8, OpenGeninTeamMemberPayload::name,
            ByteBufCodecs.STRING_UTF8, OpenGeninTeamMemberPayload::rank,
            ByteBufCodecs.STRING_UTF8, OpenGeninTeamMemberPayload::village,
            ByteBufCodecs.STRING_UTF8, OpenGeninTeamMemberPayload::element,
            ByteBufCodecs.BOOL, OpenGeninTeamMemberPayload::following,
            OpenGeninTeamMemberPayload::new);

    /**
     * Returns the shared TYPE, so every instance reports the same id.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
