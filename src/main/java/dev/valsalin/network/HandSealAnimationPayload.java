/*
 * Packages one entity's numeric network id as the hand_seal_animation custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Plays the hand-seal animation on the given entity. */
public record HandSealAnimationPayload(int entityId) implements CustomPacketPayload {
    /**
     * The namespaced id routes incoming packets to this codec, so both ends must register the same
     * namespace and path.
     */
    public static final Type<HandSealAnimationPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hand_seal_animation"));
    /**
     * The id is written as a plain four-byte int; the codec does not check that it names a live
     * entity, leaving that lookup and any miss to the receiver.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HandSealAnimationPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.INT, HandSealAnimationPayload::entityId,
                    HandSealAnimationPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
