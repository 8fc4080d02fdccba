/*
 * Checks advancements in a running session: Journeys.startOnPath confirms a path, a technique is
 * then granted by command, and each step is checked with ShinobiAdvancements.isDone. The second
 * test starts only the mod and reads advancement criteria and a disc's jukebox song through their
 * ids.
 */
package dev.valsalin.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import dev.valsalin.Journeys;
import dev.valsalin.item.ModItems;
import dev.valsalin.sound.ModSounds;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Advancements and songs come from the mod's data files by id: choosing a path awards root, a first technique first_jutsu. */
class ShinobiAdvancementsTest {
	@Test
	void pathAndFirstTechniqueAwardTheirAdvancements() {
		Session session = Journeys.startOnPath("Lee", 0, 0);
		ServerPlayer player = session.player();
		// Confirming the path alone awards NINJA_WAY but not FIRST_JUTSU.
		assertTrue(ShinobiAdvancements.isDone(player, ShinobiAdvancements.NINJA_WAY));
		assertFalse(ShinobiAdvancements.isDone(player, ShinobiAdvancements.FIRST_JUTSU));

		session.command("/shinobi technique grant Lee kanchi_no_jutsu");
		assertTrue(ShinobiAdvancements.isDone(player, ShinobiAdvancements.FIRST_JUTSU));
		// The first granted technique awards FIRST_JUTSU and nothing further up the chain, such as
		// CAREER_RISE.
		assertFalse(ShinobiAdvancements.isDone(player, ShinobiAdvancements.CAREER_RISE));
	}

	@Test
	void dataIsReadById() {
		Launcher.startMod();
		ServerAdvancementManager advancements = new ServerAdvancementManager();
		// Not every id resolves: ARMED_AND_DANGEROUS has no entry, while the next two do and
		// expose their criteria by name.
		assertNull(advancements.get(ShinobiAdvancements.ARMED_AND_DANGEROUS));
		assertTrue(advancements.get(ShinobiAdvancements.OH_WHAT_A_MELODY).value().criteria().containsKey("played_music_disc"));
		assertEquals(Set.of("learned_first_jutsu"), advancements.get(ShinobiAdvancements.FIRST_JUTSU).value().criteria().keySet());
		// orElseThrow fails the test if the disc stack carries no jukebox song; its sound must be
		// the mod's MUSIC_KORRA event.
		JukeboxSong korra = JukeboxSong.fromStack(new ItemStack(ModItems.MUSIC_KORRA)).orElseThrow();
		assertEquals(ModSounds.MUSIC_KORRA, korra.soundEvent().value());
	}
}
