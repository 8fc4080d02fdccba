/*
 * Carries one boolean, charging, as a single-byte payload. Unlike the charge animation payload it
 * has no entity id, so the message itself does not tie the flag to any entity.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChakraChargeStatePayload(boolean charging) implements CustomPacketPayload {
    public static final Type<ChakraChargeStatePayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_charge_state")
    );
    /**
     * BOOL writes one byte and decodes it back to true or false, so the record is rebuilt from
     * that byte alone.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChakraChargeStatePayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, ChakraChargeStatePayload::charging,
        ChakraChargeStatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
