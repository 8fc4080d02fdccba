/*
 * Drives a running client session through key presses and seal inputs, then checks which screens
 * open and which payloads the client sends to the server. Tests start either with ClientRun.start,
 * used here as the case where chakra is still locked, or with ClientRun.startOnPath, used as the
 * unlocked case. Operator /shinobi commands grant or slot techniques before any keys are pressed.
 * Keys are either clicked once with press or held with KeyMapping.setDown across session.tick
 * calls. session.sentToServer lists every payload of one class sent so far, so counts add up over
 * a whole test rather than per tick.
 */
package dev.valsalin.client.input;

import static dev.valsalin.client.ClientRun.command;
import static dev.valsalin.client.ClientRun.key;
import static dev.valsalin.client.ClientRun.press;
import static dev.valsalin.client.ClientRun.seal;
import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.client.ClientChakraControlState;
import dev.valsalin.client.ClientChakraState;
import dev.valsalin.client.ClientRun;
import dev.valsalin.client.gui.PantsPouchScreen;
import dev.valsalin.client.gui.ShinobiCharacterScreen;
import dev.valsalin.inventory.PantsPouchMenu;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.ChakraChargeStatePayload;
import dev.valsalin.network.ChakraControlTogglePayload;
import dev.valsalin.network.ChakraJumpPayload;
import dev.valsalin.network.HandSealPressPayload;
import dev.valsalin.network.KugutsuAttackPayload;
import dev.valsalin.network.KugutsuRecallPayload;
import dev.valsalin.network.OpenPantsPouchPayload;
import dev.valsalin.network.SpecialAbilityUsePayload;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import dev.valsalin.network.TechniqueUsePayload;
import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The shinobi keys, pressed in a running client, open screens or send their payloads. */
class ShinobiKeysTest {
	@Test
	void characterMenuKeyOpensTheScreenOnlyOnceChakraIsUnlocked() {
		Session session = ClientRun.start();
		// Clears whatever screen the fresh session shows, so the null assertion below reflects
		// only the key press and not a screen left over from startup.
		session.client().gui.setScreen(null);
		press(session, key("character_menu"));
		assertNull(session.client().gui.screen());

		// The path session is the unlocked case, and the same key press now yields the character
		// screen.
		session = ClientRun.startOnPath(0, 0);
		press(session, key("character_menu"));
		assertInstanceOf(ShinobiCharacterScreen.class, session.client().gui.screen());
	}

	@Test
	void abilityInterruptAndControlKeysSendTheirPayloadsOnlyWithChakraUnlockedAndNoScreen() {
		Session session = ClientRun.start();
		session.client().gui.setScreen(null);
		press(session, key("special_ability"));
		press(session, key("technique_interrupt"));
		press(session, key("chakra_control"));
		// One tick lets the client handle the three queued clicks before the sent lists are read.
		session.tick();
		// The three sizes are summed, so any single payload from any of the keys fails the test.
		assertEquals(0, session.sentToServer(SpecialAbilityUsePayload.class).size() + session.sentToServer(TechniqueInterruptPayload.class).size()
				+ session.sentToServer(ChakraControlTogglePayload.class).size());

		session = ClientRun.startOnPath(0, 0);
		// Chakra control must be granted for the toggle key to turn ClientChakraControlState on,
		// as checked below.
		command(session, "/shinobi chakra_control grant Steve");
		press(session, key("special_ability"));
		press(session, key("technique_interrupt"));
		press(session, key("chakra_control"));
		session.tick();
		assertEquals(1, session.sentToServer(SpecialAbilityUsePayload.class).size());
		assertEquals(1, session.sentToServer(TechniqueInterruptPayload.class).size());
		assertEquals(1, session.sentToServer(ChakraControlTogglePayload.class).size());
		assertTrue(ClientChakraControlState.isActive());

		// With the character screen open, the next special_ability press must add nothing. The
		// count stays at 1 because the sent list still holds the earlier payload.
		press(session, key("character_menu"));
		press(session, key("special_ability"));
		session.tick();
		assertEquals(1, session.sentToServer(SpecialAbilityUsePayload.class).size());
	}

	@Test
	void attackAndUseCommandThePuppetOnlyWithKugutsuInTheSpecialSlot() {
		Session session = ClientRun.startOnPath(0, 1);
		// On path 0, 1 an attack with no puppet technique in the special slot sends no Kugutsu
		// payload.
		press(session, session.client().options.keyAttack);
		session.tick();
		assertEquals(0, session.sentToServer(KugutsuAttackPayload.class).size());
		// The technique is granted before it is set as special, because the special command
		// refuses techniques the player has not learned.
		command(session, "/shinobi technique grant Steve kugutsu_no_jutsu");
		command(session, "/shinobi technique special Steve kugutsu_no_jutsu");
		press(session, session.client().options.keyAttack);
		// Use is the recall input and attack is the strike, and each sends one payload of its own.
		press(session, session.client().options.keyUse);
		session.tick();
		assertEquals(1, session.sentToServer(KugutsuAttackPayload.class).size());
		assertEquals(1, session.sentToServer(KugutsuRecallPayload.class).size());
	}

	@Test
	void sealsCVBCastSlotOneAndZChargesChakraWhileHeldBelowMax() {
		Session session = ClientRun.startOnPath(0, 0);
		// A fresh path session has full chakra, so pressing charge sends no state payload at all.
		press(session, key("chakra_charge"));
		session.tick();
		assertEquals(List.of(), session.sentToServer(ChakraChargeStatePayload.class), "full chakra cannot be charged");
		command(session, "/shinobi technique grant Steve kanchi_no_jutsu");
		command(session, "/shinobi technique slot Steve 1 kanchi_no_jutsu");
		seal(session, 'C');
		seal(session, 'V');
		seal(session, 'B');
		// Two ticks let the seals reach the server and the cast come back.
		session.tick(2);
		// Each seal sends its own press payload. The completed C, V, B combo then produces a
		// single use payload carrying 1, 1.
		assertEquals(3, session.sentToServer(HandSealPressPayload.class).size());
		assertEquals(List.of(new TechniqueUsePayload(1, 1)), session.sentToServer(TechniqueUsePayload.class));
		// The spent chakra is what lets the charge key work below.
		assertTrue(ClientChakraState.getChakra() < ClientChakraState.getMaxChakra(), "Kanchi spent chakra");

		KeyMapping charge = key("chakra_charge");
		charge.setDown(true);
		session.tick(4);
		charge.setDown(false);
		// Holding for four ticks and then releasing yields exactly one true and one false. Charge
		// state is sent on changes, not every tick.
		session.tick(2);
		assertEquals(List.of(new ChakraChargeStatePayload(true), new ChakraChargeStatePayload(false)),
				session.sentToServer(ChakraChargeStatePayload.class));
	}

	@Test
	void leavingTheWorldWhileChargingStopsTheChargeWithoutAConnection() {
		Session session = ClientRun.startOnPath(0, 0);
		// Spending 10 chakra drops the player below max, and the two ticks let the client state
		// see it, so holding charge starts a charge.
		ChakraSystem.trySpendChakra(session.player(), 10);
		session.tick(2);
		key("chakra_charge").setDown(true);
		session.tick(2);
		assertEquals(List.of(new ChakraChargeStatePayload(true)), session.sentToServer(ChakraChargeStatePayload.class));
		// The client ticks once on the title screen with the key still held: no world, no connection.
		assertDoesNotThrow(session::close);
	}

	@Test
	void releasingTheLastSealOfAHeldTechniqueSendsTheRelease() {
		Session session = ClientRun.startOnPath(0, 0);
		command(session, "/shinobi technique grant Steve futon_daitoppa");
		command(session, "/shinobi technique slot Steve 2 futon_daitoppa");
		// Slot 2 holds futon_daitoppa, whose combo here ends on V, and that last seal is held down
		// instead of clicked.
		seal(session, 'B');
		seal(session, 'C');
		KeyMapping last = key("hand_seal_v");
		last.setDown(true);
		session.tick(3);
		// While the last seal stays down for three ticks, no hold-release is sent.
		assertEquals(List.of(), session.sentToServer(TechniqueHoldReleasePayload.class));
		last.setDown(false);
		// Releasing the last seal sends the hold-release for slot 2, next to the single use
		// payload carrying 2, 2.
		session.tick(2);
		assertEquals(List.of(new TechniqueUsePayload(2, 2)), session.sentToServer(TechniqueUsePayload.class));
		assertEquals(List.of(new TechniqueHoldReleasePayload(2)), session.sentToServer(TechniqueHoldReleasePayload.class));
	}

	@Test
	void pantsPouchKeyOpensThePouchMenuOverSupportedLeggings() {
		Session session = ClientRun.startOnPath(0, 0);
		press(session, key("pants_pouch"));
		session.tick();
		// Without supported leggings worn, the pouch key sends nothing.
		assertEquals(0, session.sentToServer(OpenPantsPouchPayload.class).size());

		// The pants are put on by right-click.
		hold(session.player(), ModItems.NEJIPANTS);
		// Right-clicking the air with NEJIPANTS in the main hand equips them, and the tick syncs
		// this to the client.
		use(session.player());
		session.tick();
		press(session, key("pants_pouch"));
		session.tick();
		assertEquals(1, session.sentToServer(OpenPantsPouchPayload.class).size());
		assertInstanceOf(PantsPouchScreen.class, session.client().gui.screen());
		// The server-side player holds the pouch menu, while the client-side player's menu is
		// checked for its slot count below.
		assertInstanceOf(PantsPouchMenu.class, session.player().containerMenu);
		// The drawn frame must contain the pouch title's translation key, and the whole frame is
		// printed on failure.
		assertTrue(ClientRun.frame(session).contains("gui.steve_way_of_shinobi.pants_pouch"), ClientRun.frame(session).toString());
		assertEquals(46, session.client().player.containerMenu.slots.size());
	}

	@Test
	void doubleTappingJumpWithChakraControlSendsTheChakraJump() {
		Session session = ClientRun.startOnPath(0, 0);
		command(session, "/shinobi chakra_control grant Steve");
		// The chakra_control key turns control on. A double jump only sends the chakra jump while
		// control is active.
		press(session, key("chakra_control"));
		session.tick();
		assertTrue(ClientChakraControlState.isActive());
		KeyMapping jump = session.client().options.keyJump;
		press(session, jump);
		// Two jump clicks pressed back to back form the double tap and yield exactly one
		// ChakraJumpPayload.
		press(session, jump);
		session.tick();
		assertEquals(1, session.sentToServer(ChakraJumpPayload.class).size());
	}
}
