/*
 * Packs an active technique id and four counters into a payload as five fixed four-byte ints, in
 * declaration order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The counters travel as full signed ints, so each is limited to the int range.
 */
public record OpenJutsuScrollPayload(int activeTechniqueId, int sprintBlocks, int chakraRestored,
                                     int damageDealt, int completedMissions) implements CustomPacketPayload {
    public static final Type<OpenJutsuScrollPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_jutsu_scroll"));
    /**
     * Five INT entries give a 20-byte body. For example, (3, 120, 40, 75, 2) is written as 3, 120,
     * 40, 75, 2, and the reader passes those values to the constructor in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenJutsuScrollPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, OpenJutsuScrollPayload::activeTechniqueId,
            ByteBufCodecs.INT, OpenJutsuScrollPayload::sprintBlocks,
            ByteBufCodecs.INT, OpenJutsuScrollPayload::chakraRestored,
            ByteBufCodecs.INT, OpenJutsuScrollPayload::damageDealt,
            ByteBufCodecs.INT, OpenJutsuScrollPayload::completedMissions,
            OpenJutsuScrollPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
