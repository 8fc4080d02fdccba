/** Stand-in for Minecraft's TagKey: a named tag of one registry, interned by name, holding its members as a set. */
package net.minecraft.tags;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class TagKey<T> {
	private static final Map<String, TagKey<?>> INTERNED = new ConcurrentHashMap<>();

	private final ResourceKey<? extends Registry<T>> registry;
	private final Identifier location;
	private final Set<T> members = new LinkedHashSet<>();

	private TagKey(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		this.registry = registry;
		this.location = location;
	}

	@SuppressWarnings("unchecked")
	public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		return (TagKey<T>) INTERNED.computeIfAbsent(registry.identifier() + "#" + location, k -> new TagKey<>(registry, location));
	}

	public ResourceKey<? extends Registry<T>> registry() {
		return registry;
	}

	public Identifier location() {
		return location;
	}

	/** Adds a member to this tag (the stand-in's tag contents are filled in code). */
	public TagKey<T> add(T value) {
		members.add(value);
		return this;
	}

	public boolean contains(T value) {
		return members.contains(value);
	}

	@Override
	public String toString() {
		return "TagKey[" + registry.identifier() + " / " + location + "]";
	}
}
