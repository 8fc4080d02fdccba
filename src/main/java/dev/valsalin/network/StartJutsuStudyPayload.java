/*
 * Carries one technique id as a four-byte int, with the same body layout as
 * SpecialAbilitySlotSetPayload but its own identifier.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record StartJutsuStudyPayload(int techniqueId) implements CustomPacketPayload {
    public static final Type<StartJutsuStudyPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "start_jutsu_study"));
    /**
     * Any int decodes as sent, so the handler must check that the id names a real technique before
     * acting on it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartJutsuStudyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, StartJutsuStudyPayload::techniqueId,
            StartJutsuStudyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
