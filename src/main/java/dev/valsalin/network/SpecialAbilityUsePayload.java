/*
 * An empty payload whose meaning comes only from its TYPE, so sending it carries no data beyond
 * that identifier.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpecialAbilityUsePayload() implements CustomPacketPayload {
    public static final SpecialAbilityUsePayload INSTANCE = new SpecialAbilityUsePayload();
    public static final Type<SpecialAbilityUsePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "special_ability_use"));
    /**
     * Encodes to zero bytes, and decoding yields the shared INSTANCE rather than a new record;
     * that INSTANCE equals any other instance of this field-less record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpecialAbilityUsePayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
