/*
 * Starts a session with no path chosen, so the village selection screen is open, and checks page
 * turning, picking a clan, the select button's state and confirmation. The screen closes and the
 * profile indexes change only after the server answers the ConfirmShinobiPathPayload.
 */
package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The first-join village selection: pages, clan pick and confirmation, closed when the server says the path is ready. */
class VillageSelectionScreenTest {
	private static final String MENU = "gui.steve_way_of_shinobi.shinobi_menu.";

	@Test
	void pickingAClanOnTheSecondPageAndConfirmingStartsThatPath() {
		Session session = ClientRun.start();
		assertInstanceOf(ShinobiVillageSelectionScreen.class, session.client().gui.screen());
		assertTrue(frame(session).contains(MENU + "village.desert"));
		// On the first page the back button and select are both inactive, because there is no
		// earlier page and no clan has been picked yet.
		assertFalse(widget(session, "<").active);
		assertFalse(widget(session, MENU + "select").active);

		click(session, ">");
		assertTrue(frame(session).contains(MENU + "village.savanna"));
		// The savanna page is village index 1, and the clan keyed "3" is clan index 2, which
		// yields ConfirmShinobiPathPayload(1, 2).
		click(session, MENU + "clan.savanna.3.name");
		assertTrue(frame(session).contains("✓ " + MENU + "clan.savanna.3.name"));
		click(session, MENU + "select");
		// Two ticks let the server confirm the path, which closes the screen and fills the
		// profile.
		session.tick(2);
		assertEquals(List.of(new ConfirmShinobiPathPayload(1, 2)), session.sentToServer(ConfirmShinobiPathPayload.class));
		assertNull(session.client().gui.screen());
		assertEquals(1, ClientShinobiProfileState.getVillageIndex());
		assertEquals(2, ClientShinobiProfileState.getClanIndex());
	}

	@Test
	void turningThePageDropsTheClanPickAndTheLastPageCannotGoFurther() {
		Session session = ClientRun.start();
		click(session, MENU + "clan.desert.1.name");
		assertTrue(widget(session, MENU + "select").active);
		// Five turns from the first page reach snow, the sixth page, where ">" is inactive.
		// Turning away from desert dropped the clan pick, so select is inactive again.
		for (int i = 0; i < 5; i++) {
			click(session, ">");
		}
		assertTrue(frame(session).contains(MENU + "village.snow"));
		assertFalse(widget(session, ">").active);
		assertFalse(widget(session, MENU + "select").active);
	}
}
