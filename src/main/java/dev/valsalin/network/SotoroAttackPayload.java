/*
 * Carries one entity id as a four-byte int under the sotoro_attack identifier.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SotoroAttackPayload(int entityId) implements CustomPacketPayload {
    public static final Type<SotoroAttackPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "sotoro_attack"));
    /**
     * Decoding reads exactly four bytes and passes them to the constructor. Any int, including a
     * negative one, arrives unchanged, so resolving and validating the entity is left to the
     * handler.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SotoroAttackPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SotoroAttackPayload::entityId,
            SotoroAttackPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
