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

public record BuyJutsuScrollPayload(int senseiEntityId) implements CustomPacketPayload {
    public static final Type<BuyJutsuScrollPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "buy_jutsu_scroll"));
    /**
     * Nothing checks the range here: any int, including a negative one, round-trips unchanged and
     * has to be resolved to an entity by whoever reads it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyJutsuScrollPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, BuyJutsuScrollPayload::senseiEntityId,
            BuyJutsuScrollPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
