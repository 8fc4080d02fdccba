/**
 * Stand-in for Fabric Loader's mixin start: a Java agent that hands the mod's mixins to the served sponge-mixin, as
 * the loader does. It boots Mixin with a small service of its own (classes and their bytes come from the system class
 * loader), adds the "mixins" configs of every fabric.mod.json, and transforms each class as the JVM loads it. Classes
 * that Mixin generates (the Args subclasses of @ModifyArgs, a mixin's nested classes) are defined when a transformed
 * class names them. A class that fails to transform still loads, untransformed: the failure is kept, and
 * {@link #checkApplied()} throws it at the start.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinAgent implements ClassFileTransformer {
	private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
			"com/google/", "org/junit/", "org/apache/", "standin/MixinAgent"};
	private static final List<String> FAILURES = new ArrayList<>();
	private static final Set<String> DEFINED = ConcurrentHashMap.newKeySet();
	private static Instrumentation instrumentation;
	private static IMixinTransformer transformer;
	private static Method defineClass;

	private MixinAgent() {
	}

	public static void premain(String args, Instrumentation inst) throws Exception {
		instrumentation = inst;
		System.setProperty("mixin.service", Service.class.getName());
		MixinBootstrap.init();
		for (URL modJson : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
			JsonObject metadata;
			try (InputStream in = modJson.openStream()) {
				metadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			}
			if (metadata.has("mixins")) {
				for (JsonElement config : metadata.getAsJsonArray("mixins")) {
					// Takes only the "config" name of an object entry, so its "environment" key is
					// ignored and every config applies on both sides, whereas Fabric Loader adds a
					// config marked "client" or "server" only on that side.
					Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
				}
			}
		}
		// The side is always CLIENT here, where Fabric Loader sets it from whether it runs as a
		// client or as a dedicated server.
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		transformer = ((Service) MixinService.getService()).transformerFactory().createTransformer();
		// Generated classes go into the loader of the class that names them, through ClassLoader.defineClass.
		inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(), Map.of("java.lang", Set.of(MixinAgent.class.getModule())),
				Set.of(), Map.of());
		defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
		defineClass.setAccessible(true);
		inst.addTransformer(new MixinAgent());
	}

	/** As Fabric Loader stops on a required mixin that fails: applies every target and throws if any mixin didn't apply. */
	public static void checkApplied() {
		if (transformer == null) {
			throw new IllegalStateException("The mod's mixins are not applied: start the JVM with -javaagent:<host-stand-in jar>");
		}
		MixinEnvironment.getCurrentEnvironment().audit();
		synchronized (FAILURES) {
			if (!FAILURES.isEmpty()) {
				throw new IllegalStateException("Mixins failed to apply: " + FAILURES);
			}
		}
	}

	/** Whether this JVM was started with the agent. */
	public static boolean active() {
		return instrumentation != null;
	}

	@Override
	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (loader == null || name == null || redefined != null || skipped(name)) {
			return null;
		}
		try {
			String className = name.replace('/', '.');
			byte[] transformed = transformer.transformClassBytes(className, className, bytes);
			if (transformed == bytes) {
				return null;
			}
			defineGenerated(loader, transformed);
			return transformed;
		} catch (Throwable t) {
			synchronized (FAILURES) {
				FAILURES.add(name + ": " + t);
			}
			System.err.println("[mixin] " + name + " failed to transform: " + t);
			return null;
		}
	}

	private static boolean skipped(String name) {
		for (String prefix : SKIPPED) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Defines each class that the transformed class names, that isn't on the class path, and that Mixin can generate. */
	private static void defineGenerated(ClassLoader loader, byte[] transformed) throws ReflectiveOperationException {
		Map<String, byte[]> generated = new LinkedHashMap<>();
		List<byte[]> toRead = new ArrayList<>(List.of(transformed));
		while (!toRead.isEmpty()) {
			for (String internalName : namedClasses(toRead.removeLast())) {
				String className = internalName.replace('/', '.');
				if (generated.containsKey(className) || DEFINED.contains(className) || loader.getResource(internalName + ".class") != null) {
					continue;
				}
				byte[] bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), className);
				if (bytes != null) {
					generated.put(className, bytes);
					toRead.add(bytes);
				}
			}
		}
		for (Map.Entry<String, byte[]> entry : generated.entrySet()) {
			DEFINED.add(entry.getKey());
			defineClass.invoke(loader, entry.getKey(), entry.getValue(), 0, entry.getValue().length);
		}
	}

	private static Set<String> namedClasses(byte[] bytes) {
		Set<String> named = new HashSet<>();
		new ClassReader(bytes).accept(new ClassRemapper(new ClassNode(), new Remapper() {
			@Override
			public String map(String internalName) {
				named.add(internalName);
				return internalName;
			}
		}), 0);
		return named;
	}

	/** Mixin's service: classes and their bytes from the system class loader; a quiet logger (warnings and errors only). */
	public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
		IMixinTransformerFactory transformerFactory() {
			return getInternal(IMixinTransformerFactory.class);
		}

		@Override
		public String getName() {
			return "host stand-in";
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public IClassProvider getClassProvider() {
			return this;
		}

		@Override
		public IClassBytecodeProvider getBytecodeProvider() {
			return this;
		}

		@Override
		public ITransformerProvider getTransformerProvider() {
			return null;
		}

		@Override
		public IClassTracker getClassTracker() {
			return null;
		}

		@Override
		public IMixinAuditTrail getAuditTrail() {
			return null;
		}

		@Override
		public Collection<String> getPlatformAgents() {
			return List.of();
		}

		@Override
		public IContainerHandle getPrimaryContainer() {
			return new ContainerHandleVirtual(getName());
		}

		@Override
		public InputStream getResourceAsStream(String name) {
			return ClassLoader.getSystemResourceAsStream(name);
		}

		@Override
		public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
			return MixinEnvironment.CompatibilityLevel.JAVA_22;
		}

		@Override
		protected ILogger createLogger(String name) {
			return new LoggerAdapterAbstract(name) {
				@Override
				public String getType() {
					return "stand-in";
				}

				@Override
				public void catching(Level level, Throwable t) {
					log(level, "Catching", t);
				}

				@Override
				public void log(Level level, String message, Object... params) {
					if (level.ordinal() <= Level.WARN.ordinal()) {
						System.err.println("[mixin] " + level + ": " + new FormattedMessage(message, params).getMessage());
					}
				}

				@Override
				public void log(Level level, String message, Throwable t) {
					log(level, message + ": " + t);
				}

				@Override
				public <T extends Throwable> T throwing(T t) {
					return t;
				}
			};
		}

		@Override
		public URL[] getClassPath() {
			return new URL[0];
		}

		@Override
		public Class<?> findClass(String name) throws ClassNotFoundException {
			return Class.forName(name, true, ClassLoader.getSystemClassLoader());
		}

		@Override
		public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
			return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
		}

		@Override
		public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
			return findClass(name, initialize);
		}

		@Override
		public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
			return getClassNode(name, true, 0);
		}

		@Override
		public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
			return getClassNode(name, runTransformers, 0);
		}

		@Override
		public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
			try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
				if (in == null) {
					throw new ClassNotFoundException(name);
				}
				ClassNode node = new ClassNode();
				new ClassReader(in).accept(node, readerFlags);
				return node;
			}
		}
	}

	/** Mixin's global properties: a map. */
	public static final class Properties implements IGlobalPropertyService {
		private final Map<String, Object> values = new HashMap<>();

		private record Key(String name) implements IPropertyKey {
		}

		@Override
		public IPropertyKey resolveKey(String name) {
			return new Key(name);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key) {
			return (T) values.get(((Key) key).name());
		}

		@Override
		public void setProperty(IPropertyKey key, Object value) {
			values.put(((Key) key).name(), value);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key, T defaultValue) {
			return (T) values.getOrDefault(((Key) key).name(), defaultValue);
		}

		@Override
		public String getPropertyString(IPropertyKey key, String defaultValue) {
			Object value = values.get(((Key) key).name());
			return value != null ? value.toString() : defaultValue;
		}
	}
}
