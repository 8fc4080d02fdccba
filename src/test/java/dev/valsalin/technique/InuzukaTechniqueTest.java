/*
 * Tests the Inuzuka techniques for a player started as village 2, clan 2, which gives them the
 * companion dog. Shikyaku is learnt as the special and toggled with useSpecial; the others are
 * learnt into slots and cast. Tsuga and Gatsuga fly the player through a mob until the hold is
 * released, and Gatsuga needs the dog to be transformed by Jujin Bunshin first.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.rightClick;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.learnSpecial;
import static dev.valsalin.technique.TechniqueTestSupport.startAs;
import static dev.valsalin.technique.TechniqueTestSupport.useSpecial;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Inuzuka (village 2, clan 2): Shikyaku (24, special), Jujin Bunshin (25), Tsuga (26) and Gatsuga (27) with the companion dog. */
class InuzukaTechniqueTest {
	@Test
	void shikyakuSpeedsThePlayerUpDrainsChakraAndTogglesOff() {
		Session session = startAs(2, 2);
		ServerPlayer player = session.player();
		learnSpecial(session, TechniqueRegistry.SHIKYAKU_NO_JUTSU);
		double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
		int chakra = chakra(session);
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 6.25);
		// A villager at z 6.25 is just beyond the plain reach of 3 + 3, so the right-click passes.
		assertEquals(InteractionResult.PASS, rightClick(player, villager), "beyond the plain reach (3 + 3)");
		useSpecial(session);
		// While Shikyaku is active, speed is multiplied by 1.25 and reach grows by half a block,
		// which is enough to reach 6.25.
		assertEquals(speed * 1.25, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
		assertEquals(InteractionResult.SUCCESS, rightClick(player, villager), "half a block more reach");
		// One drain interval passes and takes one chakra.
		session.tick(ShikyakuNoJutsu.CHAKRA_DRAIN_INTERVAL_TICKS);
		assertEquals(chakra - 1, chakra(session), "1 chakra each 120 ticks");
		// A second useSpecial turns it off, restoring the speed and removing the reach bonus.
		useSpecial(session);
		assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
		assertFalse(ShikyakuNoJutsu.hasReachBonus(player));
	}

	@Test
	void jujinBunshinTransformsTheDogAndTogglesBack() {
		Session session = startAs(2, 2);
		ServerPlayer player = session.player();
		learn(session, TechniqueRegistry.JUJIN_BUNSHIN, 1);
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		assertNotNull(dog, "the Inuzuka path gives a dog");
		int chakra = chakra(session);
		cast(session, 1);
		// The cost of 2 is taken at the cast. The check after 40 ticks shows nothing more is
		// drained.
		assertEquals(chakra - 2, chakra(session));
		assertTrue(dog.isJujinBunshinTransformed());
		assertTrue(JujinBunshin.isActive(player));
		session.tick(40);
		assertEquals(chakra - 2, chakra(session), "paid once");
		// A second cast turns the dog back and ends the technique.
		cast(session, 1);
		assertFalse(dog.isJujinBunshinTransformed());
		assertFalse(JujinBunshin.isActive(player));
	}

	@Test
	void tsugaFliesThePlayerHiddenThroughTheMobUntilReleased() {
		Session session = startAs(2, 2);
		ServerPlayer player = session.player();
		learn(session, TechniqueRegistry.TSUGA, 1);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		// The dog is placed at z 3.5, in the flight line between the player and the villager at z
		// 6, to check that it is spared.
		dog.setPos(0.5, 64.0, 3.5);
		float dogHealth = dog.getHealth();
		int chakra = chakra(session);
		cast(session, 1);
		assertTrue(player.isInvisible());
		assertTrue(player.isNoGravity());
		assertTrue(tickUntil(session, 10, () -> target.getHealth() < 20.0F), "the flight runs through the mob");
		// The villager drops from 20 to 17 health, so the flight deals 3.
		assertEquals(17.0F, target.getHealth(), 0.01F);
		assertEquals(dogHealth, dog.getHealth(), "the owner's dog in the path is spared");
		assertTrue(player.getZ() > 3.0, "flown along the look, z " + player.getZ());
		// With chakra read just before the cast, 2 chakra is gone after 20 more ticks.
		session.tick(20);
		assertEquals(chakra - 2, chakra(session), "2 chakra each 20 ticks");
		// Releasing the hold on slot 1 ends the flight and restores visibility and gravity on the
		// next tick.
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		assertFalse(Tsuga.isActive(player));
		assertFalse(player.isInvisible());
		assertFalse(player.isNoGravity());
	}

	@Test
	void gatsugaFliesPlayerAndTransformedDogTogetherIntoTheMob() {
		Session session = startAs(2, 2);
		ServerPlayer player = session.player();
		learn(session, TechniqueRegistry.JUJIN_BUNSHIN, 1);
		learn(session, TechniqueRegistry.GATSUGA, 2);
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 8.0);
		// Cast before Jujin Bunshin: refused.
		cast(session, 2);
		assertFalse(Gatsuga.isActive(player), "needs Jujin Bunshin first");
		cast(session, 1);
		cast(session, 2);
		assertTrue(Gatsuga.isActive(player));
		assertTrue(player.isInvisible() && dog.isInvisible());
		assertTrue(tickUntil(session, 10, () -> target.getHealth() < 20.0F), "the flight runs through the mob");
		// The joint flight hits for 10, taking the villager from 20 to 10.
		assertEquals(10.0F, target.getHealth(), 0.01F);
		// The dog flies 1.05 blocks to the side of the player along x, within 0.01.
		assertEquals(1.05, Math.abs(dog.getX() - player.getX()), 0.01, "the dog flies beside the player");
		// Releasing the hold on slot 2 ends the flight for both the player and the dog.
		session.sendToServer(new TechniqueHoldReleasePayload(2));
		session.tick();
		assertFalse(Gatsuga.isActive(player));
		assertFalse(player.isInvisible() || dog.isInvisible());
		assertFalse(player.isNoGravity() || dog.isNoGravity());
	}
}
