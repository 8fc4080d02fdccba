/** Stand-in for Minecraft's ByteBufCodecs: the primitive stream codecs the mod composes, really encoding bytes. */
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Unlike Minecraft's, whose primitive codecs take any Netty ByteBuf, these work only on
 * FriendlyByteBuf.
 */
public final class ByteBufCodecs {
	public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
	public static final StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
	public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
	public static final StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
	public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = stringUtf8(32767);

	private ByteBufCodecs() {
	}

	public static StreamCodec<FriendlyByteBuf, String> stringUtf8(int maxLength) {
		return StreamCodec.of((buf, value) -> buf.writeUtf(value, maxLength), buf -> buf.readUtf(maxLength));
	}
}
