/*
 * Tests the three Futon fan techniques. Each starts through startWithFan, so the giant folding fan
 * is in the main hand before the cast. Each test checks chakra against 20, then the damage,
 * effects and movement of villagers ahead; the health checks expect those villagers to start at
 * 20.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.item.ModItems;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Futon techniques cast with the giant folding fan in hand: Fusajin gust (28), Kazekiri blade (29) and the Kamaitachi tornado (30). */
class FutonFanTechniqueTest {
	@Test
	void fusajinGustBlindsAndBlowsTheMobAway() {
		Session session = startWithFan(TechniqueRegistry.FUSAJIN_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		cast(session, 1);
		assertEquals(15, chakra(session));
		// tickUntil gives the gust front up to 8 ticks to reach the villager 6 blocks ahead.
		assertTrue(tickUntil(session, 8, () -> target.getHealth() < 20.0F), "the front reaches the mob");
		// The gust costs 5 chakra and deals 2, from 20 to 18.
		assertEquals(18.0F, target.getHealth(), 0.01F);
		assertTrue(target.hasEffect(MobEffects.BLINDNESS));
		session.tick();
		// The mob started at z 6; one more tick of push carries it past z 8.
		assertTrue(target.getZ() > 8.0, "blown along the gust, z " + target.getZ());
	}

	@Test
	void kazekiriBladeCutsEveryMobAcrossItsWidthOnce() {
		Session session = startWithFan(TechniqueRegistry.FUTON_KAZEKIRI_NO_JUTSU);
		// Two villagers 6 blocks apart along x test the blade's width.
		Villager left = spawn(session, EntityType.VILLAGER, -3.0, 8.0);
		Villager right = spawn(session, EntityType.VILLAGER, 3.0, 8.0);
		cast(session, 1);
		assertEquals(15, chakra(session));
		session.tick(25);
		// After 25 ticks each has taken 7 once, from 20 to 13.
		assertEquals(13.0F, left.getHealth(), 0.01F);
		assertEquals(13.0F, right.getHealth(), 0.01F);
	}

	@Test
	void kamaitachiTornadoLiftsTheMobAndHitsItFiveTimes() {
		Session session = startWithFan(TechniqueRegistry.KAMAITACHI_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		cast(session, 1);
		assertEquals(7, chakra(session));
		assertTrue(tickUntil(session, 40, () -> target.getY() > 74.0), "lifted toward 15 above the base, y " + target.getY());
		// Five pulses of 3.8 leave 20 - 19 = 1.0, the first value below 1.5; four pulses would
		// leave 4.8.
		assertTrue(tickUntil(session, 80, () -> target.getHealth() < 1.5F), "health " + target.getHealth());
		assertEquals(20.0F - 5 * 3.8F, target.getHealth(), 0.01F, "five pulses of 3.8");
		assertTrue(target.getY() > 74.0, "still held in the tornado");
	}

	private static Session startWithFan(int techniqueId) {
		Session session = startWithSlot(techniqueId);
		// The fan is put in the main hand after the session starts, replacing whatever that hand
		// held.
		session.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GIANT_FOLDING_FAN));
		return session;
	}
}
