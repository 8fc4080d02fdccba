/*
 * Pairs an entity id with an on/off flag, written as a four-byte int followed by a one-byte
 * boolean, five bytes in all.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShosenActiveAnimationPayload(int entityId, boolean active) implements CustomPacketPayload {
    public static final Type<ShosenActiveAnimationPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shosen_active_animation"));
    /**
     * Field order here is the wire order, so both sides must use this same codec. The id is not
     * resolved to an entity here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShosenActiveAnimationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ShosenActiveAnimationPayload::entityId,
            ByteBufCodecs.BOOL, ShosenActiveAnimationPayload::active,
            ShosenActiveAnimationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
