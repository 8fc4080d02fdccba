/*
 * Carries an entity id, four progress counters and two flags in one payload, written in
 * declaration order.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The two booleans come last on the wire, after the four counters.
 */
public record OpenYouthSenseiPayload(int entityId, int sprintBlocks, int chakraRestored,
                                     int damageDealt, int completedMissions,
                                     boolean chakraPaperClaimed, boolean chakraNatureRevealed) implements CustomPacketPayload {
    public static final Type<OpenYouthSenseiPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "open_youth_sensei"));
    /**
     * Five INT entries (20 bytes) and two BOOL entries (one byte each) give a 22-byte body.
     * composite passes all seven decoded values to the canonical constructor in this order, so
     * these entries must stay aligned with the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenYouthSenseiPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, OpenYouthSenseiPayload::entityId,
            ByteBufCodecs.INT, OpenYouthSenseiPayload::sprintBlocks,
            ByteBufCodecs.INT, OpenYouthSenseiPayload::chakraRestored,
            ByteBufCodecs.INT, OpenYouthSenseiPayload::damageDealt,
            ByteBufCodecs.INT, OpenYouthSenseiPayload::completedMissions,
            ByteBufCodecs.BOOL, OpenYouthSenseiPayload::chakraPaperClaimed,
            ByteBufCodecs.BOOL, OpenYouthSenseiPayload::chakraNatureRevealed,
            OpenYouthSenseiPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
