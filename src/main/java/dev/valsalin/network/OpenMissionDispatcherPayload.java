/*
 * Sends an entity id together with a taken mask, a board cycle and a cooldown in seconds, as four
 * fixed-width ints.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * takenMask is an int, so it holds at most 32 bit flags; for example, 5 (binary 101) has bits 0
 * and 2 set.
 */
public record OpenMissionDispatcherPayload(int entityId, int takenMask, int boardCycle, int cooldownSeconds) implements CustomPacketPayload {
    public static final Type<OpenMissionDispatcherPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_mission_dispatcher"));
    /**
     * Four INT entries make a 16-byte body, read back in the listed order, so this order must
     * match the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMissionDispatcherPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, OpenMissionDispatcherPayload::entityId,
            ByteBufCodecs.INT, OpenMissionDispatcherPayload::takenMask,
            ByteBufCodecs.INT, OpenMissionDispatcherPayload::boardCycle,
            ByteBufCodecs.INT, OpenMissionDispatcherPayload::cooldownSeconds,
            OpenMissionDispatcherPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
