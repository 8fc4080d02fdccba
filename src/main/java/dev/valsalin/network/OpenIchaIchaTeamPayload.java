/*
 * Carries one text snapshot, capped at 8192 characters, as a payload.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenIchaIchaTeamPayload(String snapshot) implements CustomPacketPayload {
    public static final Type<OpenIchaIchaTeamPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_ichaicha_team"));
    /**
     * stringUtf8(8192) enforces the cap on both sides: writing a longer string throws, and a
     * longer one is rejected when read. The sender therefore has to keep the snapshot within 8192
     * characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenIchaIchaTeamPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(8192), OpenIchaIchaTeamPayload::snapshot, OpenIchaIchaTeamPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
