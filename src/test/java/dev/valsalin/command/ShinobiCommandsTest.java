/*
 * Runs /shinobi operator commands through session.command, which returns the chat replies as a
 * list of strings, and checks the replies, the player data and the client profile state. Replies
 * are compared as exact text, so any change to a message's wording fails these tests. In the data
 * calls, the assertions tie kanchi_no_jutsu to id 1, shikyaku_no_jutsu to 24 and chidori to 51.
 * Client-side state is only checked after session.tick, which carries the server's sync to the
 * client.
 */
package dev.valsalin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.Journeys;
import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraNatureSystem;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ByakugoSyncPayload;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Launcher;
import standin.Session;

/** The /shinobi operator commands, typed in chat: their effects, refusals and replies. */
class ShinobiCommandsTest {
	@Test
	void techniqueCommandsGrantSlotAndRevoke() {
		Session session = Journeys.startOnPath("Steve", 0, 0);
		ServerPlayer steve = session.player();

		assertEquals(List.of("Выдана техника kanchi_no_jutsu -> Steve"), session.command("/shinobi technique grant Steve kanchi_no_jutsu"));
		// Granting a technique that is already learned gives a distinct reply and changes nothing.
		assertEquals(List.of("Техника уже изучена: kanchi_no_jutsu -> Steve"), session.command("/shinobi technique grant Steve kanchi_no_jutsu"));
		assertEquals(List.of("Слот 1 -> kanchi_no_jutsu для Steve"), session.command("/shinobi technique slot Steve 1 kanchi_no_jutsu"));
		// Slotting a technique that already sits in slot 1 into slot 4 moves it, so slot 1 reads
		// 0, meaning empty.
		session.command("/shinobi technique slot Steve 4 kanchi_no_jutsu");
		assertEquals(0, ShinobiPlayerData.getTechniqueSlot(steve, 1));
		assertEquals(1, ShinobiPlayerData.getTechniqueSlot(steve, 4));
		// The slot command refuses an unlearned technique and leaves slot 2 empty.
		assertEquals(List.of("Сначала игрок должен изучить эту технику."), session.command("/shinobi technique slot Steve 2 chidori"));
		assertEquals(0, ShinobiPlayerData.getTechniqueSlot(steve, 2));

		// The special command likewise refuses until the ability has been granted.
		assertEquals(List.of("Сначала игрок должен изучить эту спецспособность."), session.command("/shinobi technique special Steve shikyaku_no_jutsu"));
		session.command("/shinobi technique grant Steve shikyaku_no_jutsu");
		assertEquals(List.of("Спецслот -> shikyaku_no_jutsu для Steve"), session.command("/shinobi technique special Steve shikyaku_no_jutsu"));
		// After this tick the client profile shows the learned technique, slot 4 and special slot
		// 24.
		session.tick();
		assertTrue(ClientShinobiProfileState.knowsTechnique(1));
		assertEquals(1, ClientShinobiProfileState.getTechniqueSlot(4));
		assertEquals(24, ClientShinobiProfileState.getSpecialAbilitySlot());

		// Revoking a technique also empties slot 4, which held it.
		assertEquals(List.of("Удалена техника kanchi_no_jutsu -> Steve"), session.command("/shinobi technique revoke Steve kanchi_no_jutsu"));
		assertFalse(ShinobiPlayerData.hasTechnique(steve, 1));
		assertEquals(0, ShinobiPlayerData.getTechniqueSlot(steve, 4));
		// Revoking again gives the not-learned reply.
		assertEquals(List.of("Техника не была изучена: kanchi_no_jutsu -> Steve"), session.command("/shinobi technique revoke Steve kanchi_no_jutsu"));
		// The word clear empties the special slot and stores 0.
		assertEquals(List.of("Спецслот -> пусто для Steve"), session.command("/shinobi technique special Steve clear"));
		assertEquals(0, ShinobiPlayerData.getSpecialAbilitySlot(steve));
		session.tick();
		assertFalse(ClientShinobiProfileState.knowsTechnique(1));
		assertEquals(0, ClientShinobiProfileState.getTechniqueSlot(4));
	}

	@Test
	void byakugoDiamondsNeedTheSealInASlot() {
		Session session = Journeys.startOnPath("Tsunade", 0, 1);
		ServerPlayer tsunade = session.player();
		session.command("/shinobi technique grant Tsunade byakugo_no_in");
		// Learning Byakugo no In is not enough: the diamond grant is refused until the seal stands
		// in one of the technique slots.
		assertEquals(List.of("Byakugo no In должна быть изучена и стоять в одном из 6 слотов техник."),
				session.command("/shinobi grant Tsunade byakugo_diamonds 5"));
		session.command("/shinobi technique slot Tsunade 2 byakugo_no_in");
		session.command("/shinobi grant Tsunade byakugo_diamonds 5");
		// Diamonds add up: 5 and then 3 gives a total of 8, which the sync payload to the client
		// also carries.
		assertEquals(List.of("Byakugo: добавлено ромбов 3 -> Tsunade (всего 8)"), session.command("/shinobi grant Tsunade byakugo_diamonds 3"));
		session.tick();
		assertEquals(8, session.sentToClient(ByakugoSyncPayload.class).getLast().diamonds());

		// Clearing slot 2 removes the seal from the slots, so later grants are refused again.
		session.command("/shinobi technique slot Tsunade 2 clear");
		assertEquals(List.of("Byakugo no In должна быть изучена и стоять в одном из 6 слотов техник."),
				session.command("/shinobi grant Tsunade byakugo_diamonds 1"));
		assertEquals(0, ShinobiPlayerData.getTechniqueSlot(tsunade, 2));
	}

	@Test
	void natureChakraControlAndAttributePoints() {
		Session session = Launcher.start("Sakura");
		session.tick();
		ServerPlayer sakura = session.player();
		// Attribute points need a started path, while nature and chakra control grants work before
		// one.
		assertEquals(List.of("Игрок ещё не начал путь шиноби."), session.command("/shinobi attributes points Sakura 3"));
		assertEquals(List.of("Выдана стихия Вода -> Sakura"), session.command("/shinobi nature grant Sakura water"));
		assertEquals(List.of("Стихия уже изучена: Вода -> Sakura"), session.command("/shinobi nature grant Sakura water"));
		assertTrue(ChakraNatureSystem.hasNature(sakura, ChakraNatureSystem.WATER));
		assertEquals(List.of("Разблокированы чакра-прыжок и хождение по воде: Sakura"), session.command("/shinobi chakra_control grant Sakura"));
		assertEquals(List.of("Контроль чакры уже разблокирован: Sakura"), session.command("/shinobi chakra_control grant Sakura"));
		assertTrue(ShinobiPlayerData.hasBasicChakraControl(sakura));

		// Confirming path 2, 0 starts the path, which allows attribute grants below.
		session.sendToServer(new dev.valsalin.network.ConfirmShinobiPathPayload(2, 0));
		session.tick();
		assertEquals(List.of("Выдано очков атрибутов: 35 -> Sakura (свободно 35, распределено 0/35)"), session.command("/shinobi attributes points Sakura 35"));
		// Spent plus free points are capped at 50.
		assertEquals(List.of("Выдано очков атрибутов: 15 -> Sakura (свободно 50, распределено 0/35)"), session.command("/shinobi attributes points Sakura 35"));
		// At the cap of 50, a grant of 1 adds 0 and still replies with the totals.
		assertEquals(List.of("Выдано очков атрибутов: 0 -> Sakura (свободно 50, распределено 0/35)"), session.command("/shinobi attributes points Sakura 1"));
		assertEquals(50, ShinobiAttributeSystem.getAvailablePoints(sakura));
		session.tick();
		assertEquals(50, ClientShinobiProfileState.getAvailableAttributePoints());
	}

	@Test
	void unknownPlayersNonOperatorsAndNameSuggestions() {
		Session session = Launcher.start("Kakashi");
		ServerPlayer guest = session.addPlayer("Guest", false);
		session.tick();
		// An unknown name gets a player-not-found reply from each command branch.
		assertEquals(List.of("Игрок не найден: Nobody"), session.command("/shinobi technique grant Nobody chidori"));
		assertEquals(List.of("Игрок не найден: Nobody"), session.command("/shinobi chakra_control grant Nobody"));

		// A non-operator does not have the /shinobi command at all, so the parser's
		// unknown-command reply comes back and no technique is granted.
		assertTrue(session.command(guest, "/shinobi technique grant Guest chidori").getFirst().startsWith("Unknown or incomplete command"));
		assertFalse(ShinobiPlayerData.hasTechnique(guest, 51));
		// The same grant run by the operator works and gives Guest chidori.
		session.command("/shinobi technique grant Guest chidori");
		assertTrue(ShinobiPlayerData.hasTechnique(guest, 51));

		var dispatcher = session.server().getCommands().getDispatcher();
		var operator = session.player().createCommandSourceStack();
		// Name suggestions list the online players in join order, for both the technique and grant
		// branches.
		assertEquals(List.of("Kakashi", "Guest"), dispatcher.getCompletionSuggestions("shinobi technique grant ", operator).join().texts());
		assertEquals(List.of("Kakashi", "Guest"), dispatcher.getCompletionSuggestions("shinobi grant ", operator).join().texts());
		assertTrue(dispatcher.getCompletionSuggestions("", operator).join().texts().contains("shinobi"));
		// The root suggestions include shinobi for the operator but not for the guest.
		assertFalse(dispatcher.getCompletionSuggestions("", guest.createCommandSourceStack()).join().texts().contains("shinobi"));
	}
}
