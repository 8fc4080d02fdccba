/*
 * Carries a single charge tick count as a custom packet payload whose body is one int.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MizudeppoFirePayload(int chargeTicks) implements CustomPacketPayload {
    /**
     * This namespaced id is what tells this payload apart from others on the wire, so no other
     * payload may reuse the same path.
     */
    public static final Type<MizudeppoFirePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "mizudeppo_fire"));
    /**
     * ByteBufCodecs.INT writes the value as four big-endian bytes, so zero and negative counts
     * round-trip unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MizudeppoFirePayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.INT, MizudeppoFirePayload::chargeTicks, MizudeppoFirePayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
