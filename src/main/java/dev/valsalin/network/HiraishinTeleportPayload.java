/*
 * Carries one mark id in the hiraishin_teleport custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HiraishinTeleportPayload(int markId) implements CustomPacketPayload {
    public static final Type<HiraishinTeleportPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hiraishin_teleport"));
    /**
     * A single four-byte int makes up the body; any value passes through, so whether markId names
     * an existing mark is for the receiver to check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HiraishinTeleportPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.INT, HiraishinTeleportPayload::markId, HiraishinTeleportPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
