/*
 * Tests chakra control on a 20-chakra player, each step sending one payload and ticking once
 * through send. The server side is read from ChakraControlSystem and ChakraSystem, the client side
 * from the last ChakraControlStatePayload sent and ClientChakraControlState. Covers the unlock and
 * chakra needed to switch control on, control turning itself off at 0 chakra, the chakra jump's
 * reach, safe landing and cooldown, and standing on water.
 */
package dev.valsalin.chakra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.client.ClientChakraControlState;
import dev.valsalin.network.ChakraControlStatePayload;
import dev.valsalin.network.ChakraControlTogglePayload;
import dev.valsalin.network.ChakraJumpPayload;
import dev.valsalin.network.TechniqueUsePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Chakra control switched from the character menu, the chakra jump and water walking, on a 20-chakra player (village 0, clan 0). */
class ChakraControlTest {
	private static void send(Session session, CustomPacketPayload payload) {
		session.sendToServer(payload);
		session.tick();
	}

	private static boolean lastControlState(Session session) {
		// getLast throws NoSuchElementException if no control state has been sent yet, so call it
		// only after a toggle the server answered.
		return session.sentToClient(ChakraControlStatePayload.class).getLast().active();
	}

	@Test
	void controlNeedsTheUnlockAndFiveChakra() {
		Session session = Journeys.startOnPath("Hinata", 0, 0);
		ServerPlayer player = session.player();
		send(session, ChakraControlTogglePayload.INSTANCE);
		// Before the grant the toggle is refused.
		assertFalse(ChakraControlSystem.isActive(player));

		session.command("/shinobi chakra_control grant Hinata");
		send(session, ChakraControlTogglePayload.INSTANCE);
		assertTrue(ChakraControlSystem.isActive(player));
		assertTrue(lastControlState(session));
		assertTrue(ClientChakraControlState.isActive());
		send(session, ChakraControlTogglePayload.INSTANCE);
		assertFalse(lastControlState(session));

		// Katon Goryuka (10 chakra) cast twice while control is on: at 0 chakra control switches itself off.
		session.command("/shinobi technique grant Hinata katon_goryuka_no_jutsu");
		session.command("/shinobi technique slot Hinata 1 katon_goryuka_no_jutsu");
		send(session, new TechniqueUsePayload(1, 1));
		send(session, ChakraControlTogglePayload.INSTANCE);
		assertTrue(ChakraControlSystem.isActive(player));
		// The first cast left 10 of 20 chakra, enough to switch control on; this second cast
		// spends the last 10.
		send(session, new TechniqueUsePayload(1, 1));
		assertEquals(0, ChakraSystem.getChakra(player));
		assertFalse(ChakraControlSystem.isActive(player));
		assertFalse(lastControlState(session));
		assertFalse(ClientChakraControlState.isActive());
		send(session, ChakraControlTogglePayload.INSTANCE);
		// At 0 chakra, below the five it needs, the toggle is refused even though control is
		// unlocked.
		assertFalse(ChakraControlSystem.isActive(player));
	}

	@Test
	void chakraJumpLaunchesLandsWithoutFallDamageAndCoolsDown() {
		Session session = Journeys.startOnPath("Lee", 0, 0);
		ServerPlayer player = session.player();
		session.command("/shinobi chakra_control grant Lee");
		send(session, ChakraJumpPayload.INSTANCE);
		// Without control switched on, the jump payload leaves the player at y 64.
		assertEquals(64.0, player.getY(), 1.0E-6);

		send(session, ChakraControlTogglePayload.INSTANCE);
		float health = player.getHealth();
		send(session, ChakraJumpPayload.INSTANCE);
		assertTrue(player.getY() > 64.5);
		// Capped at 200 ticks, so a player who never lands fails the assertion below instead of
		// looping forever.
		for (int i = 0; i < 200 && !player.onGround(); i++) {
			session.tick();
		}
		assertTrue(player.onGround());
		assertTrue(player.getY() < 65.0);
		// Looking ahead (+Z) the jump carries the player far forward; the fall of several blocks does no damage.
		assertTrue(player.getZ() > 15.0);
		assertEquals(health, player.getHealth());

		double landedY = player.getY();
		double landedZ = player.getZ();
		send(session, ChakraJumpPayload.INSTANCE);
		// A jump right after landing is refused by the cooldown: y does not rise.
		assertTrue(player.getY() <= landedY);
		session.tick(20);
		// Yaw 180 faces -Z, so this jump carries the player back toward smaller z.
		player.setYRot(180.0F);
		send(session, ChakraJumpPayload.INSTANCE);
		assertTrue(player.getY() > landedY + 0.5);
		assertTrue(player.getZ() < landedZ);
	}

	@Test
	void controlKeepsThePlayerOnTheWaterSurface() {
		Session session = Journeys.startOnPath("Kisame", 0, 0);
		ServerPlayer player = session.player();
		// A 7 by 7 pool: grass at y 62 under one layer of water at y 63 around the player.
		for (int x = -3; x <= 3; x++) {
			for (int z = -3; z <= 3; z++) {
				session.level().setBlock(new BlockPos(x, 62, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
				session.level().setBlock(new BlockPos(x, 63, z), Blocks.WATER.defaultBlockState(), 3);
			}
		}
		// A water source stands 8/9 of a block high, so its surface is at 63 plus 8/9.
		double surface = 63.0 + 8.0 / 9.0;
		session.command("/shinobi chakra_control grant Kisame");
		send(session, ChakraControlTogglePayload.INSTANCE);
		session.tick(40);
		assertEquals(surface, player.getY(), 1.0E-6);
		assertTrue(player.onGround());

		send(session, ChakraControlTogglePayload.INSTANCE);
		session.tick(40);
		// With control off the player sinks more than half a block below the surface within 40
		// ticks.
		assertTrue(player.getY() < surface - 0.5);
	}
}
