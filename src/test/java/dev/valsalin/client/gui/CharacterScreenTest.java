/*
 * Tests the character book opened with the character_menu key, each test starting from openBook.
 * Clicks and drags aim at positions derived from text the screen drew, which frame, frameAt and
 * drawn locate. Each action is checked twice: by the payload recorded in sentToServer, and by the
 * ClientShinobiProfileState value after the server's reply, which is why every action is followed
 * by two ticks. Each "▶" turns one page: the first reaches the technique bindings, the second the
 * special slot, the third the companion.
 */
package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.command;
import static dev.valsalin.client.ClientRun.drag;
import static dev.valsalin.client.ClientRun.drawn;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.key;
import static dev.valsalin.client.ClientRun.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.network.AttributeSpendPayload;
import dev.valsalin.network.CompanionRemovePayload;
import dev.valsalin.network.CompanionRenamePayload;
import dev.valsalin.network.SpecialAbilitySlotSetPayload;
import dev.valsalin.network.TechniqueSlotSetPayload;
import dev.valsalin.network.TechniqueSlotsClearPayload;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The character book opened with M: spending a point, binding techniques, the special slot and the Inuzuka companion page. */
class CharacterScreenTest {
	private static final String KEY = "gui.steve_way_of_shinobi.character.";

	/** An Inuzuka (village 2, clan 2) with two free points, Kanchi and Shikyaku learned, and the book open on its first page. */
	private static Session openBook() {
		// The commands run before the book opens, so its first draw already shows the points and
		// the learned techniques.
		Session session = ClientRun.startOnPath(2, 2);
		command(session, "/shinobi attributes points Steve 2");
		command(session, "/shinobi technique grant Steve kanchi_no_jutsu");
		command(session, "/shinobi technique grant Steve shikyaku_no_jutsu");
		press(session, key("character_menu"));
		return session;
	}

	@Test
	void plusSquareSpendsAPointThatTheServerAddsToStrength() {
		Session session = openBook();
		int available = ClientShinobiProfileState.getAvailableAttributePoints();
		// The first "+" drawn is the strength button, which AttributeSpendPayload(0) and the rise
		// in getStrength confirm. The click lands a few pixels into the glyph rather than on its
		// corner.
		GuiGraphicsExtractor.Text strengthPlus = ClientRun.frameAt(session, 0, 0).stream().filter(text -> text.text().equals("+")).findFirst().orElseThrow();
		click(session, strengthPlus.x() + 3, strengthPlus.y() + 4);
		session.tick(2);
		assertEquals(List.of(new AttributeSpendPayload(0)), session.sentToServer(AttributeSpendPayload.class));
		assertEquals(1, ClientShinobiProfileState.getStrength());
		assertEquals(available - 1, ClientShinobiProfileState.getAvailableAttributePoints());
		assertTrue(frame(session).contains("1"));
	}

	@Test
	void draggingALearnedTechniqueIntoASlotBindsItAndClearBindingsEmptiesThem() {
		Session session = openBook();
		click(session, "▶");
		GuiGraphicsExtractor.Text kanchi = drawn(session, "K");
		GuiGraphicsExtractor.Text slotOne = drawn(session, "C → V → B");
		// The drop point is 27 right of and 10 above the "C → V → B" label of slot one. Kanchi is
		// then bound as technique 1 in slot 1, and "K" is drawn twice, once in the list and once
		// in the slot.
		drag(session, kanchi.x() + 3, kanchi.y() + 3, slotOne.x() + 27, slotOne.y() - 10);
		session.tick(2);
		assertEquals(List.of(new TechniqueSlotSetPayload(1, 1)), session.sentToServer(TechniqueSlotSetPayload.class));
		assertEquals(1, ClientShinobiProfileState.getTechniqueSlot(1));
		assertEquals(2, frame(session).stream().filter("K"::equals).count());

		click(session, KEY + "clear_bindings");
		session.tick(2);
		assertEquals(1, session.sentToServer(TechniqueSlotsClearPayload.class).size());
		// Clearing bindings sends one TechniqueSlotsClearPayload and also sets the special slot to
		// 0, so both kinds of slot end up empty.
		assertEquals(List.of(new SpecialAbilitySlotSetPayload(0)), session.sentToServer(SpecialAbilitySlotSetPayload.class));
		assertEquals(0, ClientShinobiProfileState.getTechniqueSlot(1));
	}

	@Test
	void specialAbilityDropsIntoTheSpecialSlotAndAClickOnTheSlotEmptiesIt() {
		Session session = openBook();
		click(session, "▶");
		click(session, "▶");
		GuiGraphicsExtractor.Text shikyaku = drawn(session, "4L");
		GuiGraphicsExtractor.Text slotLabel = drawn(session, KEY + "special_slot");
		// The slot point is worked out from its label: x moves 3 per character of the drawn key
		// (47 characters, so 141) and y moves 9 + 7 + 10 = 26. A label at (100, 50) gives the
		// point (241, 76).
		int slotX = slotLabel.x() + (KEY + "special_slot").length() * 3;
		int slotY = slotLabel.y() + 9 + 7 + 10;
		drag(session, shikyaku.x() + 3, shikyaku.y() + 3, slotX, slotY);
		session.tick(2);
		// 24 is the id of Shikyaku, which the special page draws as "4L".
		assertEquals(24, ClientShinobiProfileState.getSpecialAbilitySlot());
		click(session, slotX, slotY);
		session.tick(2);
		// Dropping and then clicking the filled slot send two set payloads, 24 and then 0, in that
		// order.
		assertEquals(List.of(new SpecialAbilitySlotSetPayload(24), new SpecialAbilitySlotSetPayload(0)),
				session.sentToServer(SpecialAbilitySlotSetPayload.class));
		assertEquals(0, ClientShinobiProfileState.getSpecialAbilitySlot());
	}

	@Test
	void inuzukaCompanionPageRenamesTheDog() {
		Session session = openBook();
		for (int page = 0; page < 3; page++) {
			click(session, "▶");
		}
		EditBox name = (EditBox) session.client().gui.screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
		// The field is emptied before the text goes in, so the payload carries exactly "Akamaru"
		// and not text appended to a name already there.
		name.setValue("");
		name.insertText("Akamaru");
		click(session, KEY + "companion.rename");
		session.tick(2);
		assertEquals(List.of(new CompanionRenamePayload("Akamaru")), session.sentToServer(CompanionRenamePayload.class));
		assertEquals("Akamaru", ClientShinobiProfileState.getCompanionName());
	}

	@Test
	void inuzukaCompanionPageRemovesTheDogForGood() {
		Session session = openBook();
		for (int page = 0; page < 3; page++) {
			click(session, "▶");
		}
		assertTrue(frame(session).contains(KEY + "companion.inuzuka_dog"));
		click(session, KEY + "companion.remove");
		session.tick(2);
		assertEquals(1, session.sentToServer(CompanionRemovePayload.class).size());
		List<String> frame = frame(session);
		assertTrue(frame.contains(KEY + "companion.removed"), frame.toString());
		// After the removal the page shows the removed notice and no longer offers level_up.
		assertFalse(frame.contains(KEY + "companion.level_up"), frame.toString());
	}
}
