/**
 * Stand-in for the host's launcher (Fabric Loader with an integrated server and client): starts the mod from
 * fabric.mod.json's entrypoints once per JVM, then runs sessions; main() ticks one 20 times a second and runs the
 * commands typed on standard input.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;

public final class Launcher {
	private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
	private static boolean modStarted;

	private Launcher() {
	}

	/** Plays as the player named by args[0] (default Steve): lines starting with / are that player's commands; ends at end of input. */
	public static void main(String[] args) throws InterruptedException, IOException {
		if (!MixinAgent.active()) {
			System.exit(withAgent(args));
		}
		System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		showLogger("standin");
		showLogger("Commands");
		String name = args.length > 0 ? args[0] : "Steve";
		Session session = start(name);
		session.server().setDifficulty(Difficulty.NORMAL, true);
		print(session);
		BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					lines.add(Optional.of(line));
				}
			} catch (IOException e) {
				System.out.println("[launcher] standard input failed: " + e);
			}
			lines.add(Optional.empty());
		}, "stdin");
		reader.setDaemon(true);
		reader.start();
		long next = System.nanoTime();
		boolean running = true;
		while (running) {
			for (Optional<String> line; (line = lines.poll()) != null; ) {
				if (line.isEmpty()) {
					running = false;
					break;
				}
				String text = line.get().strip();
				if (text.startsWith("/")) {
					session.command(text);
				} else if (!text.isEmpty()) {
					System.out.println("<" + name + "> " + text);
				}
				print(session);
			}
			if (session.player().isDeadOrDying()) {
				session.respawn();
			}
			session.tick();
			print(session);
			next += TICK_NANOS;
			long wait = next - System.nanoTime();
			if (wait > 0) {
				TimeUnit.NANOSECONDS.sleep(wait);
			}
		}
		session.close();
	}

	/** Under exec:java there is no agent: starts this launcher again in a child JVM with the stand-in's jar as its agent. */
	private static int withAgent(String[] args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-javaagent:" + Path.of(URI.create(MixinAgent.class.getProtectionDomain().getCodeSource().getLocation().toString())),
				"-cp", Arrays.stream(((URLClassLoader) Launcher.class.getClassLoader()).getURLs())
						.map(url -> Path.of(URI.create(url.toString())).toString()).collect(Collectors.joining(File.pathSeparator)),
				Launcher.class.getName()));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	private static void print(Session session) {
		for (String line : session.takeOutput()) {
			System.out.println(line);
		}
		System.out.flush();
	}

	/**
	 * Starts the mod (first call in this JVM only) and a fresh session: a new server with one overworld level and
	 * the named operator player joined, and the client mirroring that player. Closes the previous session. The world
	 * starts on Peaceful, so the mod's random rogue-ninja and genin spawns stay out of a job unless a run sets a
	 * difficulty (the interactive launcher plays on Normal).
	 */
	public static synchronized Session start(String playerName) {
		startMod();
		Session session = Session.open(playerName);
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		return session;
	}

	/**
	 * Reads every fabric.mod.json on the class path and, as Fabric Loader does, creates each "main" entrypoint in the
	 * listed order and calls onInitialize, then each "client" entrypoint's onInitializeClient. Once per JVM: the mod's
	 * registries are static. Then every mixin target is loaded, and the start fails if a mixin did not apply (as Fabric Loader
	 * stops on a required mixin). Then the entity renderers are built and the language files under assets/ are loaded.
	 */
	public static synchronized void startMod() {
		if (modStarted) {
			return;
		}
		modStarted = true;
		List<String> main = new ArrayList<>();
		List<String> client = new ArrayList<>();
		List<URL> mods = Resources.all("fabric.mod.json");
		if (mods.isEmpty()) {
			throw new IllegalStateException("No fabric.mod.json on the class path");
		}
		for (URL modJson : mods) {
			JsonObject metadata = Resources.readJson(modJson).getAsJsonObject();
			if (metadata.has("id")) {
				showLogger(metadata.get("id").getAsString());
			}
			JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
			if (entrypoints != null) {
				main.addAll(entrypointClasses(entrypoints, "main"));
				client.addAll(entrypointClasses(entrypoints, "client"));
			}
		}
		for (String className : main) {
			create(className, ModInitializer.class).onInitialize();
		}
		for (String className : client) {
			create(className, ClientModInitializer.class).onInitializeClient();
		}
		MixinAgent.checkApplied();
		// As the client's first resource load does: bake the entity renderers, letting Fabric's callback add layers.
		Minecraft.getInstance().getEntityRenderDispatcher().createRenderers(new ItemModelResolver(), EntityModelSet.vanilla(),
				new EquipmentLayerRenderer(), EntityType.PLAYER);
		for (URL file : Resources.find("assets", "lang", "en_us.json").values()) {
			Map<String, String> translations = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> entry : Resources.readJson(file).getAsJsonObject().entrySet()) {
				translations.put(entry.getKey(), entry.getValue().getAsString());
			}
			TranslatableContents.addTranslations(translations);
		}
	}

	/**
	 * Lets the logger show info lines even where the logging back end starts quieter (under exec:java the
	 * mod logs through Maven's own back end, which -q sets to errors only), unless its level is set already.
	 */
	private static void showLogger(String name) {
		String key = "org.slf4j.simpleLogger.log." + name;
		if (System.getProperty(key) == null) {
			System.setProperty(key, "info");
		}
	}

	/**
	 * Loads the mod's data pack files into a new server, as the host's data pack reload does: every advancement
	 * (criteria keys and triggers; the manager parses each file through DataPack). Other kinds are read on demand
	 * through {@link DataPack}, or listed with {@link Resources#dataFiles}.
	 */
	public static void loadServerData(MinecraftServer server) {
		for (Identifier id : Resources.dataFiles("advancement", ".json").keySet()) {
			server.getAdvancements().get(id);
		}
	}

	private static List<String> entrypointClasses(JsonObject entrypoints, String key) {
		List<String> classes = new ArrayList<>();
		if (entrypoints.has(key)) {
			for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
				classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
			}
		}
		return classes;
	}

	private static <T> T create(String className, Class<T> type) {
		try {
			Class<?> entrypoint = Class.forName(className, true, Resources.classLoader());
			return type.cast(entrypoint.getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not create entrypoint " + className, e);
		}
	}
}
