/*
 * An empty payload: a message with no fields, identified only by its technique_interrupt TYPE.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TechniqueInterruptPayload() implements CustomPacketPayload {
    public static final TechniqueInterruptPayload INSTANCE = new TechniqueInterruptPayload();
    public static final Type<TechniqueInterruptPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "technique_interrupt"));
    /**
     * The unit codec writes nothing and always decodes to INSTANCE. Encoding compares the value
     * against INSTANCE, which succeeds for any instance because records with no components are all
     * equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueInterruptPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
