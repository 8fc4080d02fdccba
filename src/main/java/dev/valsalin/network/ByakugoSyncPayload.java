/*
 * Sends two ints and a flag together. diamonds and dayProgress go as four-byte ints, then slotted
 * as a single byte, nine bytes per message, all decoded in the same order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ByakugoSyncPayload(int diamonds, int dayProgress, boolean slotted) implements CustomPacketPayload {
    public static final Type<ByakugoSyncPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "byakugo_sync"));
    /**
     * diamonds and dayProgress share the INT type, so their order here has to match the component
     * order by hand; the compiler cannot catch a swap between them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ByakugoSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ByakugoSyncPayload::diamonds,
            ByteBufCodecs.INT, ByakugoSyncPayload::dayProgress,
            ByteBufCodecs.BOOL, ByakugoSyncPayload::slotted,
            ByakugoSyncPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
