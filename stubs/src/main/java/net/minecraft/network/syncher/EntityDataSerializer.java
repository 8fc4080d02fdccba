/** Stand-in for Minecraft's EntityDataSerializer: the stream codec for one kind of synced entity value. */
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface EntityDataSerializer<T> {
	StreamCodec<? super FriendlyByteBuf, T> codec();

	static <T> EntityDataSerializer<T> forValueType(StreamCodec<? super FriendlyByteBuf, T> codec) {
		return () -> codec;
	}
}
