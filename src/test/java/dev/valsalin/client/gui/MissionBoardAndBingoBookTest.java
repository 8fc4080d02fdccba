/*
 * Takes a mission from the dispatcher's board and abandons it in the Bingo Book on a Konoha path.
 * Offers are counted through rankBadges before and after taking one. The quest id read from the
 * sent AcceptDispatcherMissionPayload is then followed through ClientQuestState from 1 back to 0.
 */
package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.clickText;
import static dev.valsalin.client.ClientRun.drawn;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.rightClick;
import static dev.valsalin.client.ClientRun.use;
import static dev.valsalin.client.ClientRun.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.client.quest.ClientQuestState;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.AbandonMissionPayload;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.villager.MissionDispatcherBootstrap;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Session;

/** A mission taken on the dispatcher's board shows in the Bingo Book, where it can be abandoned. */
class MissionBoardAndBingoBookTest {
	@Test
	void takingAMissionOnTheBoardAndAbandoningItInTheBingoBook() {
		Session session = ClientRun.startOnPath(2, 0);
		Villager dispatcher = villager(session, MissionDispatcherBootstrap.MISSION_DISPATCHER);
		// The spawned dispatcher gets one tick in the level before it is right-clicked.
		session.tick();
		rightClick(session, dispatcher);
		assertInstanceOf(MissionDispatcherScreen.class, session.client().gui.screen());
		List<GuiGraphicsExtractor.Text> offers = rankBadges(session);
		// Ten offers are drawn, and taking one leaves nine, because the taken offer leaves the
		// board.
		assertEquals(10, offers.size());
		// Clicking an offer's rank letter selects that offer for the take button.
		click(session, offers.get(0).x(), offers.get(0).y());
		clickText(session, "gui.steve_way_of_shinobi.mission_dispatcher.take_button");
		session.tick(3);
		List<AcceptDispatcherMissionPayload> taken = session.sentToServer(AcceptDispatcherMissionPayload.class);
		assertEquals(1, taken.size());
		int questId = taken.get(0).questId();
		assertEquals(1, ClientQuestState.getState(questId));
		assertEquals(9, rankBadges(session).size());

		// The board is closed directly so that using the book can open its own screen.
		session.client().gui.setScreen(null);
		use(session, ModItems.BINGO_BOOK_ITEM);
		assertInstanceOf(BingoBookScreen.class, session.client().gui.screen());
		// The first text starting with "quest." is the card of the taken mission, and clicking
		// inside it selects it for abandon.
		GuiGraphicsExtractor.Text card = ClientRun.frameAt(session, 0, 0).stream().filter(text -> text.text().startsWith("quest.")).findFirst().orElseThrow();
		click(session, card.x() + 3, card.y() + 3);
		clickText(session, "gui.steve_way_of_shinobi.bingo_book.abandon");
		session.tick(2);
		assertEquals(List.of(new AbandonMissionPayload(questId)), session.sentToServer(AbandonMissionPayload.class));
		assertEquals(0, ClientQuestState.getState(questId));
		// With the mission gone, the book falls back to its details hint.
		assertTrue(frame(session).contains("gui.steve_way_of_shinobi.bingo_book.details_hint"));
	}

	/** The rank letters drawn on the board's offer cells. */
	private static List<GuiGraphicsExtractor.Text> rankBadges(Session session) {
		// Every one-character text among D, C, B, A and S counts as one badge, so any other single
		// letter from that set on the screen would be counted too.
		return ClientRun.frameAt(session, 0, 0).stream().filter(text -> text.text().length() == 1 && "DCBAS".contains(text.text())).toList();
	}
}
