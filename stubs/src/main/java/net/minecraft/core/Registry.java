/** Stand-in for Minecraft's Registry: an ordered map from id to value, with the reverse lookup. */
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
	private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new java.util.concurrent.ConcurrentHashMap<>();

	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, T> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> idByValue = new IdentityHashMap<>();
	private final Map<Identifier, Holder.Reference<T>> holders = new LinkedHashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
		BY_KEY.putIfAbsent(key, this);
	}

	/** The stand-in's registry with this key (the one created first), or null; tags use it to name their members. */
	@SuppressWarnings("unchecked")
	public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
		return (Registry<T>) BY_KEY.get(key);
	}

	public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		registry.add(id, value);
		return value;
	}

	public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		return register(registry, key.identifier(), value);
	}

	private void add(Identifier id, T value) {
		// Only a repeated id is refused here. Minecraft also throws on a repeated value and on any
		// registration after the registry is frozen, which this stub never does.
		if (byId.containsKey(id)) {
			throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
		}
		byId.put(id, value);
		idByValue.put(value, id);
		holders.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public Identifier getKey(T value) {
		return idByValue.get(value);
	}

	/**
	 * An unknown id gives null in every registry here, while Minecraft's item and block registries
	 * return their default entry instead.
	 */
	public T getValue(Identifier id) {
		return byId.get(id);
	}

	public Holder.Reference<T> getOrThrow(ResourceKey<T> entryKey) {
		Holder.Reference<T> holder = holders.get(entryKey.identifier());
		if (holder == null) {
			throw new IllegalStateException("Missing key in " + key.identifier() + ": " + entryKey.identifier());
		}
		return holder;
	}

	public boolean containsKey(Identifier id) {
		return byId.containsKey(id);
	}

	public Set<Identifier> keySet() {
		return byId.keySet();
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().iterator();
	}
}
