/*
 * Defines a field-less custom packet under the disband_genin_team id, whose arrival alone is the
 * message.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DisbandGeninTeamPayload() implements CustomPacketPayload {
    /**
     * Shared object that the unit codec returns on every decode.
     */
    public static final DisbandGeninTeamPayload INSTANCE = new DisbandGeninTeamPayload();
    public static final Type<DisbandGeninTeamPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "disband_genin_team"));
    /**
     * Writes zero bytes; encoding only compares the value with INSTANCE, which any instance of
     * this empty record equals.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DisbandGeninTeamPayload> CODEC = StreamCodec.unit(INSTANCE);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
