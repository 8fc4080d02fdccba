/*
 * An empty payload whose only content is its technique_slots_clear identifier. It names no slot,
 * so it carries no per-slot choice.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TechniqueSlotsClearPayload() implements CustomPacketPayload {
    public static final TechniqueSlotsClearPayload INSTANCE = new TechniqueSlotsClearPayload();
    public static final Type<TechniqueSlotsClearPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "technique_slots_clear"));
    /**
     * Writes zero bytes and decodes to the shared INSTANCE, so every received message is the same
     * object.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TechniqueSlotsClearPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
