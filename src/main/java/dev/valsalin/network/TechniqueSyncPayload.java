/*
 * Carries two ints, kind then value, eight bytes in all, under one identifier.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TechniqueSyncPayload(int kind, int value) implements CustomPacketPayload {
    public static final Type<TechniqueSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "technique_sync"));
    /**
     * Neither int is checked here, so any kind decodes whether or not the receiver knows it; (1,
     * 40) arrives as kind 1, value 40. The handler must choose what to do with unknown kinds.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, TechniqueSyncPayload::kind,
            ByteBufCodecs.INT, TechniqueSyncPayload::value,
            TechniqueSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
