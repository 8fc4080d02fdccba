/*
 * Carries a slot index and then a technique id, each a four-byte int.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TechniqueSlotSetPayload(int slot, int techniqueId) implements CustomPacketPayload {
    public static final Type<TechniqueSlotSetPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "technique_slot_set"));
    /**
     * Both fields are ints, so swapping these two lines still compiles but changes the wire order;
     * a peer using the other order would read (2, 7) as slot 7, id 2.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueSlotSetPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, TechniqueSlotSetPayload::slot,
            ByteBufCodecs.INT, TechniqueSlotSetPayload::techniqueId,
            TechniqueSlotSetPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
