/**
 * Stand-in for Minecraft's TagKey: a named tag of one registry, interned by name. Its members are the values added in
 * code plus the ids listed in data/<ns>/tags/<registry path>/<path>.json on the class path (read on first use).
 */
package net.minecraft.tags;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import standin.DataPack;

public final class TagKey<T> {
	private static final Map<String, TagKey<?>> INTERNED = new ConcurrentHashMap<>();

	private final ResourceKey<? extends Registry<T>> registry;
	private final Identifier location;
	private final Set<T> members = new LinkedHashSet<>();
	private Set<Identifier> dataIds;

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

	/** Adds a member to this tag in code (for host tags whose data the stand-in does not ship). */
	public TagKey<T> add(T value) {
		members.add(value);
		return this;
	}

	/** True when the value was added in code or its id (in the stand-in's registry of this kind) is listed in the tag's data file. */
	public boolean contains(T value) {
		if (members.contains(value)) {
			return true;
		}
		Set<Identifier> ids = dataIds();
		if (ids.isEmpty() || value == null) {
			return false;
		}
		BuiltInRegistries.ITEM.key(); // the built-in registries exist before one is looked up by key
		Registry<T> values = Registry.byKey(registry);
		Identifier id = values == null ? null : values.getKey(value);
		return id != null && ids.contains(id);
	}

	/** The ids the tag's data file lists, with "#other" tags of the same registry expanded; empty without a file. */
	public synchronized Set<Identifier> dataIds() {
		if (dataIds == null) {
			Set<Identifier> ids = new LinkedHashSet<>();
			dataIds = ids; // a tag that includes itself stops here
			DataPack.json("tags/" + registry.identifier().getPath(), location).ifPresent(json -> {
				for (JsonElement entry : json.getAsJsonObject().getAsJsonArray("values")) {
					String text = entry.isJsonObject() ? ((JsonObject) entry).get("id").getAsString() : entry.getAsString();
					if (text.startsWith("#")) {
						ids.addAll(create(registry, DataPack.id(text.substring(1))).dataIds());
					} else {
						ids.add(DataPack.id(text));
					}
				}
			});
		}
		return dataIds;
	}

	@Override
	public String toString() {
		return "TagKey[" + registry.identifier() + " / " + location + "]";
	}
}
