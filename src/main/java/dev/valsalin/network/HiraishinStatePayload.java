/*
 * Bundles an active flag with a marks string into the hiraishin_state custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HiraishinStatePayload(boolean active, String marks) implements CustomPacketPayload {
    public static final Type<HiraishinStatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hiraishin_state"));
    /**
     * The boolean takes one byte, then marks goes as length-prefixed UTF-8 capped at 262144
     * characters; a longer string makes encoding or decoding fail, so the marks text must stay
     * within that cap. The string's inner format is not interpreted here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HiraishinStatePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, HiraishinStatePayload::active,
                    ByteBufCodecs.stringUtf8(262144), HiraishinStatePayload::marks,
                    HiraishinStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
