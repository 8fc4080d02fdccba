/*
 * Carries one technique id as a four-byte int and, unlike TechniqueSlotSetPayload, names no slot
 * index.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpecialAbilitySlotSetPayload(int techniqueId) implements CustomPacketPayload {
    public static final Type<SpecialAbilitySlotSetPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "special_ability_slot_set"));
    /**
     * The single-field composite codec writes the id and rebuilds the record from it. Nothing ties
     * the id to a known technique, so the receiver must check it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpecialAbilitySlotSetPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SpecialAbilitySlotSetPayload::techniqueId,
            SpecialAbilitySlotSetPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
