/*
 * Carries a single target entity id as a four-byte int, tagged with its own TYPE so it is routed
 * apart from the other payloads.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShosenHealTargetPayload(int targetEntityId) implements CustomPacketPayload {
    public static final Type<ShosenHealTargetPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "shosen_heal_target"));
    /**
     * The id is sent as a raw number, so whoever handles it must look it up in the world and
     * handle an id with no matching entity.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShosenHealTargetPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ShosenHealTargetPayload::targetEntityId,
            ShosenHealTargetPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
