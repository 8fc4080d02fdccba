/*
 * Carries a single charging flag as the mizudeppo_charge_pose custom packet.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Charge state for the Mizudeppo charge pose. */
public record MizudeppoChargePosePayload(boolean charging) implements CustomPacketPayload {
    public static final Type<MizudeppoChargePosePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "mizudeppo_charge_pose"));
    /**
     * The flag is the whole wire form, one byte; no entity is named, so which pose it drives is
     * left to the context in which it is handled.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MizudeppoChargePosePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, MizudeppoChargePosePayload::charging,
                    MizudeppoChargePosePayload::new);

    /**
     * Returns TYPE so the networking layer can match this payload to its registered codec by id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
