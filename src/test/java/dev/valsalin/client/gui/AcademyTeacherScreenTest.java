/*
 * Right-clicks the academy teacher villager on path (2, 0) and walks the dialogue's exam choices.
 * It then checks that client quest 1 reaches state 1, that goodbye closes the screen, and which
 * dialogue actions reached the server.
 */
package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.rightClick;
import static dev.valsalin.client.ClientRun.villager;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.client.quest.ClientQuestState;
import dev.valsalin.network.AcademyTeacherDialogueActionPayload;
import dev.valsalin.villager.AcademyTeacherBootstrap;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Right-clicking the academy teacher opens the dialogue; accepting the exam takes the first academy quest. */
class AcademyTeacherScreenTest {
	private static final String DIALOGUE = "dialogue.steve_way_of_shinobi.academy_teacher.";

	@Test
	void acceptingTheExamTakesTheFirstQuestAndGoodbyeClosesTheDialogue() {
		Session session = ClientRun.startOnPath(2, 0);
		Villager teacher = villager(session, AcademyTeacherBootstrap.ACADEMY_TEACHER);
		rightClick(session, teacher);
		assertInstanceOf(AcademyTeacherDialogueScreen.class, session.client().gui.screen());
		// The dialogue draws translation keys, so the greeting is found by its key, and the whole
		// frame is printed if the check fails.
		assertTrue(frame(session).contains(DIALOGUE + "greeting"), frame(session).toString());

		click(session, DIALOGUE + "player.want_genin");
		click(session, DIALOGUE + "player.accept_stands");
		// Two ticks let the server handle the accept and send the quest state back before it is
		// read.
		session.tick(2);
		assertEquals(1, ClientQuestState.getState(1));
		click(session, DIALOGUE + "player.goodbye");
		session.tick();
		assertNull(session.client().gui.screen());
		// Three choices were clicked but only two actions, 1 and then 4, were sent, so one of the
		// clicks only moves the dialogue on the client.
		assertEquals(List.of(new AcademyTeacherDialogueActionPayload(teacher.getId(), 1), new AcademyTeacherDialogueActionPayload(teacher.getId(), 4)),
				session.sentToServer(AcademyTeacherDialogueActionPayload.class));
	}
}
