/*
 * Pairs an entity id with a charging flag in a five-byte payload: a fixed-width int followed by a
 * one-byte boolean, read back in the same order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChakraChargeAnimationPayload(int entityId, boolean charging) implements CustomPacketPayload {
    public static final Type<ChakraChargeAnimationPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_charge_animation")
    );
    /**
     * The entity id travels as a raw int and is not checked against any world here, so the code
     * that reads the payload has to find the entity it names.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChakraChargeAnimationPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.INT, ChakraChargeAnimationPayload::entityId,
        ByteBufCodecs.BOOL, ChakraChargeAnimationPayload::charging,
        ChakraChargeAnimationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
