/*
 * Carries a member identifier string and a boolean flag as one custom payload, tagged by TYPE.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SetGeninTeamModePayload(String memberUuid, boolean following) implements CustomPacketPayload {
    public static final Type<SetGeninTeamModePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "set_genin_team_mode"));
    /**
     * Writes memberUuid as a VarInt length plus UTF-8 bytes, then one byte for following: a
     * 36-character UUID string gives 1 + 36 + 1 = 38 bytes, and the text is not checked as a UUID
     * here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetGeninTeamModePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SetGeninTeamModePayload::memberUuid,
            ByteBufCodecs.BOOL, SetGeninTeamModePayload::following,
            SetGeninTeamModePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
