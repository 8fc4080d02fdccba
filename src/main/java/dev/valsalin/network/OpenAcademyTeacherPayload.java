/*
 * Carries one entity id as a custom payload, encoded as a fixed four-byte int.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenAcademyTeacherPayload(int entityId) implements CustomPacketPayload {
    /**
     * The path "open_academy_teacher" sits under the same namespace as every payload here, so it
     * has to stay distinct from their paths.
     */
    public static final Type<OpenAcademyTeacherPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_academy_teacher"));
    /**
     * The codec writes entityId and rebuilds the record through its canonical constructor, with no
     * range check on the value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenAcademyTeacherPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, OpenAcademyTeacherPayload::entityId, OpenAcademyTeacherPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
