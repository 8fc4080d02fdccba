/*
 * Defines a data-free custom packet under the kanchi_sensor_clear id, so it names no entity and
 * can only mean clearing as a whole.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Clears Kanchi sensor marks. */
public record KanchiSensorClearPayload() implements CustomPacketPayload {
    /**
     * Decoding always yields this shared object rather than a new record.
     */
    public static final KanchiSensorClearPayload INSTANCE = new KanchiSensorClearPayload();
    public static final Type<KanchiSensorClearPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "kanchi_sensor_clear"));
    /**
     * The body is empty, so the packet costs only its id on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KanchiSensorClearPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
