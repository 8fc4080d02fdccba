/*
 * Carries a slot and a combinationSlot as two four-byte ints, written in that order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TechniqueUsePayload(int slot, int combinationSlot) implements CustomPacketPayload {
    public static final Type<TechniqueUsePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "technique_use"));
    /**
     * Both values decode as sent with no range check, negatives included; (0, 2) becomes slot 0,
     * combinationSlot 2, eight bytes on the wire. The receiver must bound both before indexing.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueUsePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, TechniqueUsePayload::slot,
            ByteBufCodecs.INT, TechniqueUsePayload::combinationSlot,
            TechniqueUsePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
