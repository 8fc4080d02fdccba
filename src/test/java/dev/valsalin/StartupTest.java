package dev.valsalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.valsalin.client.gui.ShinobiVillageSelectionScreen;
import dev.valsalin.network.OpenShinobiMenuPayload;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** The mod starts through fabric.mod.json's entrypoints, and a player who has not chosen a path gets the path menu on joining. */
class StartupTest {
	@Test
	void joinedPlayerWithoutPathReceivesTheMenu() {
		Session session = Launcher.start("Steve");
		session.tick();
		assertEquals(1, session.sentToClient(OpenShinobiMenuPayload.class).size());
		assertInstanceOf(ShinobiVillageSelectionScreen.class, session.client().gui.screen());
	}
}
