package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenPantsPouchPayload() implements CustomPacketPayload {
    public static final OpenPantsPouchPayload INSTANCE = new OpenPantsPouchPayload();
    /**
     * This identifier must be unique among the payloads and registered identically on both ends.
     */
    public static final Type<OpenPantsPouchPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_pants_pouch"));
    /**
     * No bytes are sent. Decoding always yields INSTANCE, so the packet itself is the signal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPantsPouchPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
