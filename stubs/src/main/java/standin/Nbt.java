/**
 * Stand-in for the host's NBT reading: a small reader of (optionally gzipped) binary NBT into plain Java values:
 * compound = Map, list = List, numbers boxed, string = String, arrays as int[]/long[]/byte[]. Only reading.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class Nbt {
	private Nbt() {
	}

	/** The root compound of the file (gzipped or not). */
	public static Map<String, Object> read(byte[] data) {
		try {
			InputStream in = new ByteArrayInputStream(data);
			// Detects gzip from the first two bytes and reads either form through this one call,
			// where Minecraft's NbtIo has separate calls for compressed and uncompressed data.
			if (data.length > 1 && (data[0] & 0xFF) == 0x1F && (data[1] & 0xFF) == 0x8B) {
				in = new GZIPInputStream(in);
			}
			DataInputStream input = new DataInputStream(in);
			int type = input.readByte();
			if (type != 10) {
				throw new IOException("Root tag is not a compound but type " + type);
			}
			input.readUTF();
			return compound(input);
		} catch (IOException e) {
			throw new UncheckedIOException("Bad NBT data", e);
		}
	}

	private static Map<String, Object> compound(DataInputStream in) throws IOException {
		Map<String, Object> values = new LinkedHashMap<>();
		for (int type; (type = in.readByte()) != 0; ) {
			String name = in.readUTF();
			values.put(name, payload(in, type));
		}
		return values;
	}

	private static Object payload(DataInputStream in, int type) throws IOException {
		return switch (type) {
			case 1 -> in.readByte();
			case 2 -> in.readShort();
			case 3 -> in.readInt();
			case 4 -> in.readLong();
			case 5 -> in.readFloat();
			case 6 -> in.readDouble();
			case 7 -> {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				yield bytes;
			}
			case 8 -> in.readUTF();
			case 9 -> {
				int elementType = in.readByte();
				int length = in.readInt();
				List<Object> list = new ArrayList<>(Math.max(0, length));
				for (int i = 0; i < length; i++) {
					list.add(payload(in, elementType));
				}
				yield list;
			}
			case 10 -> compound(in);
			case 11 -> {
				int[] ints = new int[in.readInt()];
				for (int i = 0; i < ints.length; i++) {
					ints[i] = in.readInt();
				}
				yield ints;
			}
			case 12 -> {
				long[] longs = new long[in.readInt()];
				for (int i = 0; i < longs.length; i++) {
					longs[i] = in.readLong();
				}
				yield longs;
			}
			default -> throw new IOException("Unknown NBT tag type " + type);
		};
	}
}
