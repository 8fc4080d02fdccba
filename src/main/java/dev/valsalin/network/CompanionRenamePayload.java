/*
 * Carries a single name string, encoded as a VarInt length prefix followed by its UTF-8 bytes.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CompanionRenamePayload(String name) implements CustomPacketPayload {
    public static final Type<CompanionRenamePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "companion_rename"));
    /**
     * stringUtf8(24) caps the name at 24 characters on both encode and decode. A longer string
     * makes the codec throw instead of truncating, so a name has to be shortened before it is
     * sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionRenamePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(24),
            CompanionRenamePayload::name,
            CompanionRenamePayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
