/*
 * Pairs a sensei's entity id with a technique id in the learn_clan_technique custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Requests learning a technique from a sensei entity. */
public record LearnClanTechniquePayload(int senseiEntityId, int techniqueId) implements CustomPacketPayload {
    public static final Type<LearnClanTechniquePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "learn_clan_technique"));
    /**
     * senseiEntityId goes first and techniqueId second, as two unlabelled four-byte ints that both
     * ends must read in this order. The codec checks neither id against a real entity or
     * technique.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LearnClanTechniquePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, LearnClanTechniquePayload::senseiEntityId,
                    ByteBufCodecs.INT, LearnClanTechniquePayload::techniqueId,
                    LearnClanTechniquePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
