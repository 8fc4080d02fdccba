/*
 * Carries one int, natureMask, as a fixed four-byte payload. All 32 bits pass through unchanged,
 * so whatever bits the sender sets arrive intact.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChakraNatureSyncPayload(int natureMask) implements CustomPacketPayload {
    public static final Type<ChakraNatureSyncPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_nature_sync")
    );
    /**
     * The codec does no masking or validation, so interpreting the individual bits is left to the
     * code that reads natureMask.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChakraNatureSyncPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.INT, ChakraNatureSyncPayload::natureMask,
        ChakraNatureSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
