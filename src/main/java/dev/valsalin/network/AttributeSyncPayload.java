/*
 * Bundles five ints into one payload, written as fixed four-byte values in the order strength,
 * agility, intelligence, availablePoints, innateAspect, which makes twenty bytes per message.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AttributeSyncPayload(int strength, int agility, int intelligence, int availablePoints, int innateAspect) implements CustomPacketPayload {
    public static final Type<AttributeSyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "attribute_sync"));
    /**
     * The entries have to follow the record component order so that decode hands each value to the
     * right slot of the canonical constructor. All five are INT, so a swap would compile silently,
     * and adding a field means adding a codec pair here too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AttributeSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, AttributeSyncPayload::strength,
            ByteBufCodecs.INT, AttributeSyncPayload::agility,
            ByteBufCodecs.INT, AttributeSyncPayload::intelligence,
            ByteBufCodecs.INT, AttributeSyncPayload::availablePoints,
            ByteBufCodecs.INT, AttributeSyncPayload::innateAspect,
            AttributeSyncPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
