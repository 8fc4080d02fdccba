/*
 * Pairs an entity id with a tick count in the kanchi_sensor_mark custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Kanchi sensor mark for one entity, lasting the given number of ticks. */
public record KanchiSensorMarkPayload(int entityId, int durationTicks) implements CustomPacketPayload {
    public static final Type<KanchiSensorMarkPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kanchi_sensor_mark"));
    /**
     * entityId is written first, then durationTicks, each as a four-byte int; zero or negative
     * durations are not rejected here. At the game's 20 ticks per second, a durationTicks of 100
     * lasts five seconds.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KanchiSensorMarkPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, KanchiSensorMarkPayload::entityId,
                    ByteBufCodecs.INT, KanchiSensorMarkPayload::durationTicks,
                    KanchiSensorMarkPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
