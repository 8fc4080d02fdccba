/** Stand-in for the host's resource and data pack loading: finds the mod's files under data/ and assets/ on the class path, in directories and jars. */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.resources.Identifier;

public final class Resources {
	private Resources() {
	}

	/**
	 * Every file under {@code <root>/<namespace>/<kind>/} (root "data" or "assets") on the class path whose name ends
	 * with one of the extensions, by id: namespace plus the path below the kind without the extension
	 * (data/ns/advancement/a/b.json is ns:a/b). Sorted by id; the first class path entry wins on duplicates.
	 */
	public static Map<Identifier, URL> find(String root, String kind, String... extensions) {
		Map<Identifier, URL> found = new TreeMap<>();
		for (URL base : roots(root)) {
			try {
				if ("jar".equals(base.getProtocol())) {
					JarURLConnection connection = (JarURLConnection) base.openConnection();
					connection.setUseCaches(false);
					try (JarFile jar = connection.getJarFile()) {
						Enumeration<JarEntry> entries = jar.entries();
						while (entries.hasMoreElements()) {
							JarEntry entry = entries.nextElement();
							if (!entry.isDirectory()) {
								add(found, root, kind, entry.getName(), new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()), extensions);
							}
						}
					}
				} else if ("file".equals(base.getProtocol())) {
					Path rootDir = Path.of(base.toURI());
					Path top = rootDir.getParent();
					try (Stream<Path> files = Files.walk(rootDir)) {
						for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
							String name = top.relativize(file).toString().replace('\\', '/');
							add(found, root, kind, name, file.toUri().toURL(), extensions);
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException("Could not list " + base, e);
			} catch (URISyntaxException e) {
				throw new IllegalStateException("Bad class path URL " + base, e);
			}
		}
		return found;
	}

	/** find("data", kind, extensions): the data pack files of one kind, e.g. dataFiles("advancement", ".json"). */
	public static Map<Identifier, URL> dataFiles(String kind, String... extensions) {
		return find("data", kind, extensions);
	}

	public static byte[] readBytes(URL url) {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read " + url, e);
		}
	}

	public static JsonElement readJson(URL url) {
		try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader);
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read " + url, e);
		}
	}

	/** Every copy of a class path resource (e.g. "fabric.mod.json"), in class path order. */
	public static List<URL> all(String name) {
		try {
			return Collections.list(classLoader().getResources(name));
		} catch (IOException e) {
			throw new UncheckedIOException("Could not look up " + name, e);
		}
	}

	/** The directories or jar folders named root/ on the class path; found directly and next to each fabric.mod.json. */
	private static Set<URL> roots(String root) {
		Set<URL> roots = new LinkedHashSet<>(all(root + "/"));
		for (URL modJson : all("fabric.mod.json")) {
			String text = modJson.toString();
			try {
				URL candidate = new URL(text.substring(0, text.length() - "fabric.mod.json".length()) + root + "/");
				if ("file".equals(candidate.getProtocol()) ? Files.isDirectory(Path.of(candidate.toURI())) : exists(candidate)) {
					roots.add(candidate);
				}
			} catch (IOException | URISyntaxException e) {
				// no such folder next to this mod's metadata
			}
		}
		return roots;
	}

	private static boolean exists(URL url) {
		try (InputStream in = url.openStream()) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void add(Map<Identifier, URL> found, String root, String kind, String name, URL url, String[] extensions) {
		String prefix = root + "/";
		if (!name.startsWith(prefix)) {
			return;
		}
		String rest = name.substring(prefix.length());
		int slash = rest.indexOf('/');
		if (slash <= 0) {
			return;
		}
		String namespace = rest.substring(0, slash);
		String afterNamespace = rest.substring(slash + 1);
		if (!afterNamespace.startsWith(kind + "/")) {
			return;
		}
		String path = afterNamespace.substring(kind.length() + 1);
		for (String extension : extensions) {
			if (path.endsWith(extension)) {
				found.putIfAbsent(Identifier.fromNamespaceAndPath(namespace, path.substring(0, path.length() - extension.length())), url);
				return;
			}
		}
	}

	static ClassLoader classLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : Resources.class.getClassLoader();
	}
}
