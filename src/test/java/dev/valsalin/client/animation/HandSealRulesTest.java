/*
 * Drives a simulated client session through hand-seal key presses and checks what it sends to the
 * server. The tests cover three-seal combinations that map to technique slots, a partial
 * combination dropped after a pause, seals ignored while a screen is open, and the release message
 * for held techniques. Each test starts its own session on path (0, 0) and asserts only on the
 * payloads that sentToServer recorded.
 */
package dev.valsalin.client.animation;

import static dev.valsalin.client.ClientRun.command;
import static dev.valsalin.client.ClientRun.key;
import static dev.valsalin.client.ClientRun.press;
import static dev.valsalin.client.ClientRun.seal;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.valsalin.client.ClientRun;
import dev.valsalin.network.HandSealPressPayload;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.network.TechniqueUsePayload;
import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The seal combination table, its timeout and the techniques that are held while the last seal key is down. */
class HandSealRulesTest {
	@Test
	void eachOfTheSixCombinationsCastsItsSlotAndOtherTriplesAreDiscardedWhole() {
		Session session = ClientRun.startOnPath(0, 0);
		// The eight triples are pressed back to back: CVB, BCV, BVV, BCB, CBB and VBV give slots 1
		// to 6, "CCC" matches nothing and sends no use, and the second "VBV" repeats slot 6, so
		// seven uses are expected.
		for (String combination : List.of("CVB", "BCV", "BVV", "BCB", "CBB", "VBV", "CCC", "VBV")) {
			combination.chars().forEach(seal -> seal(session, (char) seal));
		}
		session.tick();
		List<Integer> slots = session.sentToServer(TechniqueUsePayload.class).stream().map(TechniqueUsePayload::slot).toList();
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 6), slots);
		// Every seal press is reported, including the three of the unmatched triple: 8 triples × 3
		// seals = 24.
		assertEquals(24, session.sentToServer(HandSealPressPayload.class).size());
	}

	@Test
	void aPauseOfTwentyTicksDropsThePartialCombinationAndAScreenBlocksSeals() {
		Session session = ClientRun.startOnPath(0, 0);
		seal(session, 'C');
		seal(session, 'V');
		// The 20-tick pause drops the pending C and V, so the next "CVB" casts slot 1 on its own.
		// With the character menu open, the second "CVB" sends nothing, which leaves one use and 2
		// + 3 = 5 seal presses.
		session.tick(20);
		"CVB".chars().forEach(seal -> seal(session, (char) seal));
		press(session, key("character_menu"));
		"CVB".chars().forEach(seal -> seal(session, (char) seal));
		session.tick();
		assertEquals(List.of(new TechniqueUsePayload(1, 1)), session.sentToServer(TechniqueUsePayload.class));
		assertEquals(5, session.sentToServer(HandSealPressPayload.class).size());
	}

	@Test
	void onlyTheHeldTechniquesSendAReleaseWhenTheFinalSealKeyIsLetGo() {
		// Each technique maps to whether releasing the last seal key is expected to send a
		// TechniqueHoldReleasePayload.
		Map<String, Boolean> held = Map.of("tsuga", true, "gatsuga", true, "suiton_mizurappa", true, "katon_goka_mekkyaku", true,
				"suiton_suidanha", true, "futon_daitoppa", true, "doton_golem_no_jutsu", true, "kanchi_no_jutsu", false,
				"katon_gokakyu_no_jutsu", false);
		List<String> released = new ArrayList<>();
		List<String> expected = new ArrayList<>();
		for (Map.Entry<String, Boolean> technique : held.entrySet()) {
			Session session = ClientRun.startOnPath(0, 0);
			// Every technique gets a fresh session and is bound to slot 1, so C, V, B casts it.
			command(session, "/shinobi technique grant Steve " + technique.getKey());
			command(session, "/shinobi technique slot Steve 1 " + technique.getKey());
			seal(session, 'C');
			seal(session, 'V');
			// The final seal is held down through two ticks and then let go, and two more ticks
			// pass so any release can be sent.
			KeyMapping last = key("hand_seal_b");
			last.setDown(true);
			session.tick(2);
			last.setDown(false);
			session.tick(2);
			if (!session.sentToServer(TechniqueHoldReleasePayload.class).isEmpty()) {
				released.add(technique.getKey());
			}
			if (technique.getValue()) {
				expected.add(technique.getKey());
			}
		}
		// Both lists are sorted before comparing because Map.of has no fixed iteration order.
		assertEquals(expected.stream().sorted().toList(), released.stream().sorted().toList());
	}
}
