/** Stand-in for Minecraft's FriendlyByteBuf: a growable byte array with read and write positions (no netty). */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
	private byte[] data;
	private int readerIndex;
	private int writerIndex;

	public FriendlyByteBuf() {
		this.data = new byte[64];
	}

	public FriendlyByteBuf(byte[] bytes) {
		this.data = bytes.clone();
		this.writerIndex = bytes.length;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	public byte[] toByteArray() {
		return Arrays.copyOfRange(data, readerIndex, writerIndex);
	}

	private void ensureWritable(int n) {
		if (writerIndex + n > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
		}
	}

	private void ensureReadable(int n) {
		if (readerIndex + n > writerIndex) {
			throw new IndexOutOfBoundsException("Need " + n + " bytes, " + readableBytes() + " readable");
		}
	}

	public FriendlyByteBuf writeByte(int value) {
		ensureWritable(1);
		data[writerIndex++] = (byte) value;
		return this;
	}

	public byte readByte() {
		ensureReadable(1);
		return data[readerIndex++];
	}

	public FriendlyByteBuf writeBytes(byte[] bytes) {
		ensureWritable(bytes.length);
		System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
		writerIndex += bytes.length;
		return this;
	}

	public byte[] readBytes(int length) {
		ensureReadable(length);
		byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
		readerIndex += length;
		return out;
	}

	public FriendlyByteBuf writeBoolean(boolean value) {
		return writeByte(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public FriendlyByteBuf writeInt(int value) {
		writeByte(value >>> 24);
		writeByte(value >>> 16);
		writeByte(value >>> 8);
		return writeByte(value);
	}

	public int readInt() {
		return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
	}

	public FriendlyByteBuf writeLong(long value) {
		writeInt((int) (value >>> 32));
		return writeInt((int) value);
	}

	public long readLong() {
		return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
	}

	public FriendlyByteBuf writeFloat(float value) {
		return writeInt(Float.floatToIntBits(value));
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public FriendlyByteBuf writeDouble(double value) {
		return writeLong(Double.doubleToLongBits(value));
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		return writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		int shift = 0;
		byte b;
		do {
			if (shift >= 35) {
				throw new IllegalStateException("VarInt too big");
			}
			b = readByte();
			value |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}

	public FriendlyByteBuf writeUtf(String value, int maxLength) {
		// Minecraft throws EncoderException here and also rejects text whose UTF-8 form is longer
		// than three bytes per allowed character; the stub checks only the character count and
		// throws IllegalArgumentException.
		if (value.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		return writeBytes(bytes);
	}

	public String readUtf(int maxLength) {
		int length = readVarInt();
		// Minecraft reports both length limits with DecoderException; the stub uses
		// IllegalStateException, so code catching the netty type will not see these.
		if (length > maxLength * 3) {
			throw new IllegalStateException("String too long (" + length + " bytes, max " + maxLength * 3 + ")");
		}
		String value = new String(readBytes(length), StandardCharsets.UTF_8);
		if (value.length() > maxLength) {
			throw new IllegalStateException("String too long (" + value.length() + " characters, max " + maxLength + ")");
		}
		return value;
	}
}
