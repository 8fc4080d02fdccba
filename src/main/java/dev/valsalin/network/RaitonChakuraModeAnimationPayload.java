/*
 * Tells which entity, by id, has a mode switched on or off, using an int plus a boolean.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RaitonChakuraModeAnimationPayload(int entityId, boolean active) implements CustomPacketPayload {
    public static final Type<RaitonChakuraModeAnimationPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "raiton_chakura_mode_animation"));
    /**
     * INT then BOOL gives four bytes for the entity id and one byte for the flag, five bytes in
     * all. The reader consumes them in the same order before calling the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RaitonChakuraModeAnimationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, RaitonChakuraModeAnimationPayload::entityId,
            ByteBufCodecs.BOOL, RaitonChakuraModeAnimationPayload::active,
            RaitonChakuraModeAnimationPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
