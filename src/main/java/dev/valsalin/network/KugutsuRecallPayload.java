/*
 * Defines an empty custom packet under the kugutsu_recall id, carrying no target.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Requests a Kugutsu recall. */
public record KugutsuRecallPayload() implements CustomPacketPayload {
    /**
     * Shared object returned for every decoded recall request.
     */
    public static final KugutsuRecallPayload INSTANCE = new KugutsuRecallPayload();
    public static final Type<KugutsuRecallPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kugutsu_recall"));
    /**
     * Writes nothing, so the recall cannot name which puppet it applies to.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KugutsuRecallPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
