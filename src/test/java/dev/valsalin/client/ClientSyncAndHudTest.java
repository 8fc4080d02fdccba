package dev.valsalin.client;

import static dev.valsalin.client.ClientRun.command;
import static dev.valsalin.client.ClientRun.seal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.technique.KanchiSensorClient;
import dev.valsalin.entity.ModEntityTypes;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The server's sync payloads reach the client state classes, and the HUD elements draw from that state. */
class ClientSyncAndHudTest {
	/** Every registered HUD element drawn once into a fresh frame; the text it kept. */
	private static List<String> hud(Session session) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(session.client().gui.guiWidth(), session.client().gui.guiHeight());
		HudElementRegistry.elements().forEach(entry -> entry.element().render(graphics, runsNormally -> 0.0F));
		return graphics.drawnText();
	}

	@Test
	void theThreeHudElementsFollowTheFoodBarAndTheChakraBarShowsTheByakugoLayer() {
		Session session = ClientRun.startOnPath(0, 0);
		List<String> ids = HudElementRegistry.elements().stream().filter(entry -> entry.anchor().equals(VanillaHudElements.FOOD_BAR))
				.map(entry -> entry.id().getPath()).toList();
		assertTrue(ids.containsAll(List.of("chakra_bar", "quest_completion_notice", "hiraishin_marks_hud")), ids.toString());
		assertEquals(List.of(), hud(session));

		command(session, "/shinobi technique grant Steve byakugo_no_in");
		command(session, "/shinobi technique slot Steve 1 byakugo_no_in");
		command(session, "/shinobi grant Steve byakugo_diamonds 23");
		assertTrue(ClientByakugoState.isSlotted());
		assertEquals(23, ClientByakugoState.getDiamonds());
		assertEquals(List.of("x3"), hud(session));
	}

	@Test
	void kanchiMarksAChakraBearerUntilTheServerClearsThem() {
		Session session = ClientRun.startOnPath(0, 0);
		Entity genin = ModEntityTypes.GENIN_1_FIRE_KONOHA.create(session.level(), EntitySpawnReason.COMMAND);
		genin.moveTo(session.player().getX() + 4, session.player().getY(), session.player().getZ(), 0.0F, 0.0F);
		session.level().addFreshEntity(genin);
		command(session, "/shinobi technique grant Steve kanchi_no_jutsu");
		command(session, "/shinobi technique slot Steve 1 kanchi_no_jutsu");
		"CVB".chars().forEach(key -> seal(session, (char) key));
		session.tick(2);
		Entity seen = session.client().level.getEntity(genin.getId());
		assertTrue(KanchiSensorClient.isMarked(seen));
		assertFalse(KanchiSensorClient.isMarked(session.client().player));
		session.tick(110);
		assertFalse(KanchiSensorClient.isMarked(seen));
	}

	@Test
	void aTechniquePoseFromTheServerSetsTheLocalPlayersPoseFlag() {
		Session session = ClientRun.startOnPath(1, 0);
		command(session, "/shinobi technique grant Steve suiton_gosuiwan_no_jutsu");
		command(session, "/shinobi technique slot Steve 1 suiton_gosuiwan_no_jutsu");
		"CVB".chars().forEach(key -> seal(session, (char) key));
		session.tick(2);
		assertTrue(HandSealInput.isGosuiwanActive(session.client().player.getUUID()));
	}
}
