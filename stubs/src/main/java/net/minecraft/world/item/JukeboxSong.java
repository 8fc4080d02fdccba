/**
 * Stand-in for Minecraft's JukeboxSong: sound event, description, length and comparator output, read by key from
 * data/<ns>/jukebox_song/<path>.json on the class path. The stand-in plays nothing.
 */
package net.minecraft.world.item;

import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import standin.DataPack;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
	/** The song with this key from the data files; empty when there is no such file. */
	public static Optional<JukeboxSong> byKey(ResourceKey<JukeboxSong> key) {
		return DataPack.entry(key, JukeboxSong::read);
	}

	/** The song a disc stack plays (its jukebox_playable component), if the song's data exists. */
	public static Optional<JukeboxSong> fromStack(ItemStack stack) {
		JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
		return playable == null ? Optional.empty() : byKey(playable.song());
	}

	private static JukeboxSong read(JsonElement file) {
		JsonObject json = file.getAsJsonObject();
		JsonElement description = json.get("description");
		Component text = description.isJsonObject() && description.getAsJsonObject().has("translate")
				? Component.translatable(description.getAsJsonObject().get("translate").getAsString())
				: Component.literal(description.isJsonPrimitive() ? description.getAsString() : description.getAsJsonObject().get("text").getAsString());
		return new JukeboxSong(
				BuiltInRegistries.SOUND_EVENT.getOrThrow(ResourceKey.create(Registries.SOUND_EVENT, DataPack.id(json.get("sound_event").getAsString()))),
				text,
				json.get("length_in_seconds").getAsFloat(),
				json.get("comparator_output").getAsInt());
	}
}
