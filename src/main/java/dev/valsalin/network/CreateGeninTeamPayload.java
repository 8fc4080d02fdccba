/*
 * Wraps a single team number in a custom packet under the create_genin_team id.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CreateGeninTeamPayload(int teamNumber) implements CustomPacketPayload {
    public static final Type<CreateGeninTeamPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "create_genin_team"));
    /**
     * One four-byte int is the whole wire form; decoding builds a fresh record from it, and zero
     * or negative team numbers pass through the codec unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateGeninTeamPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, CreateGeninTeamPayload::teamNumber,
            CreateGeninTeamPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
