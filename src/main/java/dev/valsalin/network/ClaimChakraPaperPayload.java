/*
 * Carries one entity id, senseiEntityId, as a fixed four-byte int that is decoded straight back
 * into the record.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClaimChakraPaperPayload(int senseiEntityId) implements CustomPacketPayload {
    public static final Type<ClaimChakraPaperPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "claim_chakra_paper"));
    /**
     * This payload has the same field shape as the jutsu scroll payload. Only the type identifier
     * tells the two apart on the wire, so those identifiers must stay distinct.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClaimChakraPaperPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ClaimChakraPaperPayload::senseiEntityId,
            ClaimChakraPaperPayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
