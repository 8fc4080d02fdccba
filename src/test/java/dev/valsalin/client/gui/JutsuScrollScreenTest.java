/*
 * Opens the jutsu scroll by using the item on a Konoha path. One test walks the rank tabs, a
 * technique row's goal list and the study start. The other counts the refresh requests the open
 * scroll sends while time passes.
 */
package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.clickText;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.use;
import static dev.valsalin.client.ClientRun.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.RefreshJutsuScrollPayload;
import dev.valsalin.network.StartJutsuStudyPayload;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The jutsu scroll: a rank tab lists its techniques, a row shows its goals, and the study starts on the server. */
class JutsuScrollScreenTest {
	private static final String SCROLL = "gui.steve_way_of_shinobi.jutsu_scroll.";

	@Test
	void rankTabRowAndStudyStartTheKageBunshinStudy() {
		Session session = ClientRun.startOnPath(2, 0);
		use(session, ModItems.JUTSU_SCROLL);
		Screen screen = session.client().gui.screen();
		assertInstanceOf(JutsuScrollScreen.class, screen);
		// Tab C shows the empty hint, while tab B has at least one row, found as the first drawn
		// text starting with "technique.".
		clickText(session, "C");
		assertTrue(frame(session).contains(SCROLL + "empty"));
		clickText(session, "B");
		GuiGraphicsExtractor.Text row = ClientRun.frameAt(session, 0, 0).stream().filter(text -> text.text().startsWith("technique.")).findFirst().orElseThrow();
		click(session, row.x() + 3, row.y() + 3);
		// The selected row shows its chakra control goal as 0:00 done of 30:00.
		assertTrue(frame(session).contains("gui.steve_way_of_shinobi.common.chakra_control: 0:00/30:00"), frame(session).toString());
		click(session, SCROLL + "study.start");
		session.tick(3);
		// 52 is the id of the first B-rank row. After the start the same screen instance stays
		// open, and the study button turns into an inactive in-progress button.
		assertEquals(List.of(new StartJutsuStudyPayload(52)), session.sentToServer(StartJutsuStudyPayload.class));
		assertSame(screen, session.client().gui.screen());
		assertFalse(widget(session, SCROLL + "study.in_progress").active);
	}

	@Test
	void anOpenScrollAsksForFreshProgressEverySecond() {
		Session session = ClientRun.startOnPath(2, 0);
		use(session, ModItems.JUTSU_SCROLL);
		// 41 ticks span two full 20-tick seconds, so two refresh requests are expected.
		session.tick(41);
		assertEquals(2, session.sentToServer(RefreshJutsuScrollPayload.class).size());
	}
}
