/**
 * Stand-in for Minecraft's ServerAdvancementManager: the advancements by id, each read from
 * data/<ns>/advancement/<path>.json on the class path when first asked for (criteria names and triggers only).
 */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import standin.DataPack;

public class ServerAdvancementManager {
	private final Map<Identifier, Optional<AdvancementHolder>> advancements = new LinkedHashMap<>();

	public void add(AdvancementHolder holder) {
		advancements.put(holder.id(), Optional.of(holder));
	}

	/** The advancement with this id, loaded from the data files on first use; null when there is no such file. */
	public synchronized AdvancementHolder get(Identifier id) {
		return advancements.computeIfAbsent(id, key -> DataPack.json("advancement", key).map(json -> read(key, json))).orElse(null);
	}

	/** Fires a trigger for the player: every loaded criterion of that trigger whose conditions pass is awarded. */
	public synchronized void trigger(ServerPlayer player, Identifier trigger, Predicate<JsonObject> conditions) {
		for (Optional<AdvancementHolder> holder : advancements.values()) {
			holder.ifPresent(advancement -> advancement.value().criteria().forEach((name, criterion) -> {
				if (criterion.trigger().equals(trigger) && conditions.test(criterion.conditions())) {
					player.getAdvancements().award(advancement, name);
				}
			}));
		}
	}

	private static AdvancementHolder read(Identifier id, JsonElement file) {
		Map<String, Criterion> criteria = new LinkedHashMap<>();
		JsonObject json = file.getAsJsonObject();
		if (json.has("criteria")) {
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
				JsonObject criterion = entry.getValue().getAsJsonObject();
				criteria.put(entry.getKey(), new Criterion(DataPack.id(criterion.get("trigger").getAsString()),
						criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject()));
			}
		}
		return new AdvancementHolder(id, new Advancement(criteria));
	}
}
