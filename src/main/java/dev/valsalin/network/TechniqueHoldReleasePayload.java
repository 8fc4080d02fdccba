/*
 * Carries one slot index as a four-byte int. The body is identical to
 * SummonGeninTeamMemberPayload, so only TYPE distinguishes the two.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TechniqueHoldReleasePayload(int slot) implements CustomPacketPayload {
    public static final Type<TechniqueHoldReleasePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "technique_hold_release"));
    /**
     * Encodes exactly four bytes; for slot 3 the body is 00 00 00 03, big-endian as
     * ByteBuf.writeInt writes it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueHoldReleasePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, TechniqueHoldReleasePayload::slot,
            TechniqueHoldReleasePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
