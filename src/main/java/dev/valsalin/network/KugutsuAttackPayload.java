/*
 * Defines an empty custom packet under the kugutsu_attack id, carrying no target.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Requests a Kugutsu attack. */
public record KugutsuAttackPayload() implements CustomPacketPayload {
    /**
     * Shared object returned for every decoded attack request.
     */
    public static final KugutsuAttackPayload INSTANCE = new KugutsuAttackPayload();
    public static final Type<KugutsuAttackPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kugutsu_attack"));
    /**
     * No bytes are written; the id alone tells the receiver which request this is.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KugutsuAttackPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
