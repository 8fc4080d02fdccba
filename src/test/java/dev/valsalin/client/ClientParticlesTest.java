package dev.valsalin.client;

import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.client.particle.SmokePuffParticle;
import dev.valsalin.item.ModItems;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The particles the server sends reach the client, which makes them with the mod's providers and ticks them: a smoke bomb's cloud, a snowball's smoke. */
class ClientParticlesTest {
	private static long smokePuffs(Session session) {
		return session.client().particleEngine.particles().stream().filter(SmokePuffParticle.class::isInstance).count();
	}

	/** The player throws the item at the floor ahead; ticks until its smoke reached the client. */
	private static Session thrownDown(Item item) {
		Session session = ClientRun.start();
		session.player().setXRot(45.0F);
		ClientRun.use(session, item);
		assertTrue(tickUntil(session, 40, () -> smokePuffs(session) > 0), "it landed and its smoke reached the client");
		return session;
	}

	@Test
	void aThrownSmokeBombFillsTheClientWithTheModsSmokePuffsUntilTheyFade() {
		Session session = thrownDown(ModItems.SMOKE_BOMB);
		assertEquals(680, smokePuffs(session));
		// Each puff lives 130 to 150 ticks.
		session.tick(130);
		assertTrue(smokePuffs(session) > 0, "still hanging after 130 ticks");
		session.tick(21);
		assertEquals(0, smokePuffs(session));
	}

	@Test
	void aThrownSnowballBurstsIntoSmokePuffs() {
		Session session = thrownDown(Items.SNOWBALL);
		assertEquals(264, smokePuffs(session));
	}
}
