/*
 * Checks two client rules: which technique ids the client reports as known after grants, and when
 * the chakra jump key sends its payload. The known-id test probes ids on both sides of the mask
 * splits. The jump test counts ChakraJumpPayloads sent to the server after timed double taps, then
 * waits for the HUD's seconds label before trying again during the cooldown.
 */
package dev.valsalin.client;

import static dev.valsalin.client.ClientRun.command;
import static dev.valsalin.client.ClientRun.key;
import static dev.valsalin.client.ClientRun.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.network.ChakraJumpPayload;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Rules under the client jobs: the technique masks split at ids 32 and 64, and the chakra jump's tap window, landing lock and cooldown. */
class ClientStateRulesTest {
	@Test
	void learnedTechniquesAreKnownAcrossTheThreeMasksAndTheirEdges() {
		Session session = ClientRun.startOnPath(3, 2);
		for (String technique : List.of("kanchi_no_jutsu", "kuroari_hokaku_no_jutsu", "byakugo_no_in", "hiraishin_no_jutsu")) {
			command(session, "/shinobi technique grant Steve " + technique);
		}
		// The four grants are expected to appear as ids 1, 32, 64 and 65.
		for (int id : new int[] {1, 32, 64, 65}) {
			assertTrue(ClientShinobiProfileState.knowsTechnique(id), "knows " + id);
		}
		// Neighbours of those ids, and id 0, must stay unknown.
		for (int id : new int[] {0, 2, 33, 63, 66}) {
			assertFalse(ClientShinobiProfileState.knowsTechnique(id), "does not know " + id);
		}
	}

	@Test
	void chakraJumpNeedsTwoTapsWithinSixTicksAndThenALandingAndACooldown() {
		Session session = ClientRun.startOnPath(0, 0);
		command(session, "/shinobi chakra_control grant Steve");
		// Turns chakra control on through its key before any jump tap is counted.
		press(session, key("chakra_control"));
		KeyMapping jump = session.client().options.keyJump;
		// Each press takes two ticks, so with the six idle ticks the second press goes down 8
		// ticks after the first, outside the six-tick window.
		press(session, jump);
		session.tick(6);
		press(session, jump);
		session.tick();
		assertEquals(0, session.sentToServer(ChakraJumpPayload.class).size(), "second tap came 8 ticks later");

		// Ten idle ticks let the earlier tap expire; the next two presses form a valid double tap,
		// and the two after it come while the player is in the air.
		session.tick(10);
		press(session, jump);
		press(session, jump);
		press(session, jump);
		press(session, jump);
		session.tick();
		assertEquals(1, session.sentToServer(ChakraJumpPayload.class).size(), "locked until the player lands");
		// Waits up to 100 ticks for the landing, shown by the cooldown's seconds label on the HUD.
		for (int i = 0; i < 100 && !hud(session).contains("gui.steve_way_of_shinobi.hud.seconds_short"); i++) {
			session.tick();
		}
		assertTrue(hud(session).contains("gui.steve_way_of_shinobi.hud.seconds_short"), "cooldown shown after landing");
		press(session, jump);
		press(session, jump);
		session.tick();
		assertEquals(1, session.sentToServer(ChakraJumpPayload.class).size(), "no jump during the cooldown");
	}

	/**
	 * Every registered HUD element drawn once into a fresh frame with a zero frame delta; returns
	 * only the text.
	 */
	private static List<String> hud(Session session) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(session.client().gui.guiWidth(), session.client().gui.guiHeight());
		HudElementRegistry.elements().forEach(entry -> entry.element().render(graphics, runsNormally -> 0.0F));
		return graphics.drawnText();
	}
}
