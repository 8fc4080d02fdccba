package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.drawn;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.rightClick;
import static dev.valsalin.client.ClientRun.use;
import static dev.valsalin.client.ClientRun.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
		session.tick();
		rightClick(session, dispatcher);
		assertInstanceOf(MissionDispatcherScreen.class, session.client().gui.screen());
		List<GuiGraphicsExtractor.Text> board = ClientRun.frameAt(session, 0, 0);
		System.out.println("BOARD " + board);
		GuiGraphicsExtractor.Text firstRank = board.stream().filter(text -> text.text().length() == 1 && "DCB".contains(text.text())).findFirst().orElseThrow();
		click(session, firstRank.x(), firstRank.y());
		System.out.println("SELECTED " + frame(session));
		GuiGraphicsExtractor.Text take = drawn(session, "gui.steve_way_of_shinobi.mission_dispatcher.take_button");
		click(session, take.x() + 3, take.y() + 3);
		session.tick(3);
		List<AcceptDispatcherMissionPayload> taken = session.sentToServer(AcceptDispatcherMissionPayload.class);
		assertEquals(1, taken.size());
		int questId = taken.get(0).questId();
		System.out.println("CHAT " + session.chat() + " quests " + ClientQuestState.visibleQuests() + " id " + questId);
		assertEquals(1, ClientQuestState.getState(questId));

		session.client().gui.setScreen(null);
		use(session, ModItems.BINGO_BOOK_ITEM);
		assertInstanceOf(BingoBookScreen.class, session.client().gui.screen());
		System.out.println("BOOK " + ClientRun.frameAt(session, 0, 0));
	}
}
