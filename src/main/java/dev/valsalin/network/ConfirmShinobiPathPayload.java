/*
 * Sends a village index and a clan index together as one custom packet under the
 * confirm_shinobi_path id.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ConfirmShinobiPathPayload(int villageIndex, int clanIndex) implements CustomPacketPayload {
    public static final Type<ConfirmShinobiPathPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "confirm_shinobi_path"));
    /**
     * Fields are written villageIndex then clanIndex and read back in that same order as two
     * unlabelled ints, so both ends must use this order or the values swap. Neither index is
     * bounds-checked by the codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmShinobiPathPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ConfirmShinobiPathPayload::villageIndex,
            ByteBufCodecs.INT, ConfirmShinobiPathPayload::clanIndex,
            ConfirmShinobiPathPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
