package dev.valsalin.client;

import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.client.particle.SmokePuffParticle;
import dev.valsalin.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The particles the server sends reach the client, which makes them with the mod's providers and ticks them. */
class ClientParticlesTest {
	private static long smokePuffs(Session session) {
		return session.client().particleEngine.particles().stream().filter(SmokePuffParticle.class::isInstance).count();
	}

	@Test
	void aThrownSmokeBombFillsTheClientWithTheModsSmokePuffsUntilTheyFade() {
		Session session = ClientRun.start();
		session.player().setXRot(45.0F);
		ClientRun.use(session, ModItems.SMOKE_BOMB);
		assertTrue(tickUntil(session, 40, () -> smokePuffs(session) > 0), "the bomb landed and its cloud reached the client");
		assertEquals(680, smokePuffs(session));
		// Each puff lives 130 to 150 ticks.
		session.tick(130);
		assertTrue(smokePuffs(session) > 0, "still hanging after 130 ticks");
		session.tick(21);
		assertEquals(0, smokePuffs(session));
	}
}
