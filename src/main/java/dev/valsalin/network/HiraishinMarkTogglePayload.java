/*
 * Describes a mark target in one fixed-shape custom packet: a kind code, an entity id, three block
 * coordinates and a face number. targetKind is meant to hold TARGET_BLOCK or TARGET_ENTITY, yet
 * all six ints are always written whatever the kind, so fields the kind does not use still travel.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HiraishinMarkTogglePayload(
        int targetKind,
        int entityId,
        int blockX,
        int blockY,
        int blockZ,
        int face
) implements CustomPacketPayload {
    /**
     * Values for targetKind; the codec accepts any other int as well, leaving unknown kinds to the
     * receiver.
     */
    public static final int TARGET_BLOCK = 0;
    public static final int TARGET_ENTITY = 1;

    public static final Type<HiraishinMarkTogglePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hiraishin_mark_toggle"));
    /**
     * Six ints in declaration order make a fixed 24-byte body. face is sent as a raw int, so its
     * meaning rests on both ends agreeing on one numbering.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HiraishinMarkTogglePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, HiraishinMarkTogglePayload::targetKind,
                    ByteBufCodecs.INT, HiraishinMarkTogglePayload::entityId,
                    ByteBufCodecs.INT, HiraishinMarkTogglePayload::blockX,
                    ByteBufCodecs.INT, HiraishinMarkTogglePayload::blockY,
                    ByteBufCodecs.INT, HiraishinMarkTogglePayload::blockZ,
                    ByteBufCodecs.INT, HiraishinMarkTogglePayload::face,
                    HiraishinMarkTogglePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
