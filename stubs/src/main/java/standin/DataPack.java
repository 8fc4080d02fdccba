/**
 * Stand-in for the host's data pack access: reads one file, data/<namespace>/<kind>/<path><extension>, from the class
 * path by id when it is asked for, and keeps the data registries' entries (songs, trade sets) parsed once per key.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DataPack {
	private static final Map<ResourceKey<?>, Optional<?>> ENTRIES = new ConcurrentHashMap<>();

	private DataPack() {
	}

	/** The class path name of a data file: data/ns/kind/path + extension. */
	public static String path(String kind, Identifier id, String extension) {
		return "data/" + id.getNamespace() + "/" + kind + "/" + id.getPath() + extension;
	}

	/** The file's bytes, or empty when no such file is on the class path. */
	public static Optional<byte[]> bytes(String kind, Identifier id, String extension) {
		try (InputStream in = Resources.classLoader().getResourceAsStream(path(kind, id, extension))) {
			return in == null ? Optional.empty() : Optional.of(in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read " + path(kind, id, extension), e);
		}
	}

	/** The JSON file data/ns/kind/path.json, or empty when there is none. */
	public static Optional<JsonElement> json(String kind, Identifier id) {
		return bytes(kind, id, ".json").map(data -> {
			try (InputStreamReader reader = new InputStreamReader(new java.io.ByteArrayInputStream(data), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	/**
	 * The entry of a data registry by key, read from data/ns/<registry path>/path.json (e.g. jukebox_song, trade_set)
	 * and parsed once; empty when the file is missing.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Optional<T> entry(ResourceKey<T> key, Function<JsonElement, T> parser) {
		return (Optional<T>) ENTRIES.computeIfAbsent(key, k -> json(k.registry().getPath(), k.identifier()).map(parser));
	}

	/** "ns:path", or "minecraft:path" without a namespace. */
	public static Identifier id(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? Identifier.fromNamespaceAndPath("minecraft", text)
				: Identifier.fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1));
	}
}
