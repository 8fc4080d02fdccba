/*
 * Pairs an entity id with a boolean flag in five bytes: four for the int, then one for the flag.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShosenHealingAnimationPayload(int entityId, boolean active) implements CustomPacketPayload {
    /**
     * The field layout matches ShosenActiveAnimationPayload, so this distinct path is what tells
     * the two messages apart on the wire.
     */
    public static final Type<ShosenHealingAnimationPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shosen_healing_animation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShosenHealingAnimationPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ShosenHealingAnimationPayload::entityId,
            ByteBufCodecs.BOOL, ShosenHealingAnimationPayload::active,
            ShosenHealingAnimationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
