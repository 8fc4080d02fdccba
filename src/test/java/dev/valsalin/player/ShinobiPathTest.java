/*
 * Drives the path-selection packet through a session and checks the server state it sets and the
 * payloads it sends back. A valid pick starts the journey with chakra and the root advancement,
 * and for the 2/2 pick an Inuzuka dog. Out-of-range picks change nothing. A pick after the journey
 * has started keeps the first choice and only resends the ready and profile messages.
 */
package dev.valsalin.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.advancement.ShinobiAdvancements;
import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.client.ClientChakraState;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.network.AttributeSpendPayload;
import dev.valsalin.network.ChakraSyncPayload;
import dev.valsalin.network.CompanionSyncPayload;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.ShinobiPathReadyPayload;
import dev.valsalin.network.ShinobiProfileSyncPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** Choosing a path on the selection menu: the journey starts once, with chakra, the root advancement, the Inuzuka dog and a full sync. */
class ShinobiPathTest {
	@Test
	void confirmingAPathStartsTheJourney() {
		Session session = Launcher.start("Kiba");
		// The first tick runs before any pick is sent.
		session.tick();
		// Village 2, clan 2, as the two index checks below confirm.
		session.sendToServer(new ConfirmShinobiPathPayload(2, 2));
		session.tick();
		ServerPlayer player = session.player();

		assertTrue(ShinobiPlayerData.hasStartedJourney(player));
		assertEquals(2, ShinobiPlayerData.getVillageIndex(player));
		assertEquals(2, ShinobiPlayerData.getClanIndex(player));
		assertEquals(20, ChakraSystem.getMaxChakra(player));
		assertEquals(20, ChakraSystem.getChakra(player));
		assertTrue(ShinobiAdvancements.isDone(player, ShinobiAdvancements.NINJA_WAY));
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		assertNotNull(dog);
		assertTrue(dog.isOwnedBy(player));

		// There is exactly one ready message and no client screen afterwards, so the selection
		// menu has closed.
		assertEquals(1, session.sentToClient(ShinobiPathReadyPayload.class).size());
		assertNull(session.client().gui.screen());
		ChakraSyncPayload chakra = session.sentToClient(ChakraSyncPayload.class).getLast();
		// For this pick, max and current chakra are both 20.
		assertEquals(new ChakraSyncPayload(1, 20, 20), chakra);
		assertTrue(ClientChakraState.isUnlocked());
		assertEquals(new ShinobiProfileSyncPayload(2, 2, 0), session.sentToClient(ShinobiProfileSyncPayload.class).getLast());
		assertEquals(2, ClientShinobiProfileState.getClanIndex());
		assertEquals(dog.getId(), session.sentToClient(CompanionSyncPayload.class).getLast().entityId());
		// The next step of the journey is announced in chat by translation key.
		assertTrue(session.chat().contains("message.steve_way_of_shinobi.path.find_academy_teacher"));
	}

	@Test
	void outOfRangePicksAreRefusedAndARepeatOnlyResends() {
		Session session = Launcher.start("Naruto");
		session.tick();
		ServerPlayer player = session.player();
		// Village 5 or -1 and clan 4 or -1 are each refused, so each lies outside its allowed
		// range. Each one gets its own tick.
		for (ConfirmShinobiPathPayload bad : new ConfirmShinobiPathPayload[] {
				new ConfirmShinobiPathPayload(5, 0), new ConfirmShinobiPathPayload(-1, 0),
				new ConfirmShinobiPathPayload(0, 4), new ConfirmShinobiPathPayload(0, -1)}) {
			session.sendToServer(bad);
			session.tick();
		}
		assertFalse(ShinobiPlayerData.hasStartedJourney(player));
		assertTrue(session.sentToClient(ShinobiPathReadyPayload.class).isEmpty());

		// Uzumaki (village 3, clan 2): innate intelligence 10, so 40 chakra; an intelligence point raises the max, not the chakra.
		session.sendToServer(new ConfirmShinobiPathPayload(3, 2));
		session.tick();
		assertEquals(40, ChakraSystem.getChakra(player));
		// One point spent on intelligence lifts max chakra from 40 to 42. Current chakra stays at
		// 40, as the check after the repeat pick shows.
		session.command("/shinobi attributes points Naruto 1");
		session.sendToServer(new AttributeSpendPayload(ShinobiAttributeSystem.INTELLIGENCE));
		session.tick();
		assertEquals(42, ChakraSystem.getMaxChakra(player));
		int profileSyncs = session.sentToClient(ShinobiProfileSyncPayload.class).size();
		// A second pick with other indices leaves village 3 and clan 2 in place. Yet the ready
		// message goes out again and one more profile sync follows.
		session.sendToServer(new ConfirmShinobiPathPayload(1, 0));
		session.tick();
		assertEquals(3, ShinobiPlayerData.getVillageIndex(player));
		assertEquals(2, ShinobiPlayerData.getClanIndex(player));
		assertEquals(40, ChakraSystem.getChakra(player));
		assertEquals(2, session.sentToClient(ShinobiPathReadyPayload.class).size());
		assertEquals(profileSyncs + 1, session.sentToClient(ShinobiProfileSyncPayload.class).size());
		// The village 3, clan 2 path gets no dog, unlike the village 2, clan 2 pick in the first
		// test.
		assertNull(InuzukaDogSystem.getDog(player));
	}
}
