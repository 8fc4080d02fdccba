/*
 * Carries a single int component named ignored, so its body is one four-byte int rather than
 * nothing.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RefreshJutsuScrollPayload(int ignored) implements CustomPacketPayload {
    public static final Type<RefreshJutsuScrollPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "refresh_jutsu_scroll"));
    /**
     * The value is written and read like any INT field, so encode and decode still agree on a
     * four-byte body whatever number is sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RefreshJutsuScrollPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, RefreshJutsuScrollPayload::ignored,
            RefreshJutsuScrollPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
