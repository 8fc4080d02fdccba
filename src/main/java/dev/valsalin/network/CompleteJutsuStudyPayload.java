/*
 * Carries one technique number as a custom packet under the
 * steve_way_of_shinobi:complete_jutsu_study id.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CompleteJutsuStudyPayload(int techniqueId) implements CustomPacketPayload {
    public static final Type<CompleteJutsuStudyPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "complete_jutsu_study"));
    /**
     * The codec writes techniqueId as a fixed four-byte int and reads it back into a new record,
     * so any int, negative or zero included, passes through unchanged; no range check happens
     * here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompleteJutsuStudyPayload> CODEC = StreamCodec.composite(ByteBufCodecs.INT, CompleteJutsuStudyPayload::techniqueId, CompleteJutsuStudyPayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
