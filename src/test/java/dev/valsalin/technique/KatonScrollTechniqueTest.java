/*
 * Casts each of four fire techniques from slot 1 at a villager standing straight ahead. Each test
 * then ticks the session and checks the chakra left, the damage dealt and the side effects: fire
 * blocks, a projectile entity, or the held jet's active flag. Every test follows the same order:
 * start with the technique slotted, spawn the mob, cast, then tick or tickUntil before reading the
 * results.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.countFire;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.KatonDragonHeadProjectile;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Katon scroll techniques: Hosenka (35), Gokakyu (36), Goryuka (37) and the held Goka Mekkyaku jet (41). */
class KatonScrollTechniqueTest {
	@Test
	void hosenkaVolleyBurnsTheAimedMob() {
		Session session = startWithSlot(TechniqueRegistry.KATON_HOSENKA_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 8.0);
		float health = target.getHealth();
		cast(session, 1);
		// Chakra is read right after the cast, before any tick, so the cost is taken on the cast
		// itself.
		assertEquals(15, chakra(session));
		// The balls fan out on random lanes but converge on the tracked target; those that skim the floor burn it instead.
		assertTrue(tickUntil(session, 60, () -> target.getHealth() <= health - 3.0F), "health " + target.getHealth());
	}

	@Test
	void gokakyuFireballExplodesOnTheMobAheadAndSetsFire() {
		Session session = startWithSlot(TechniqueRegistry.KATON_GOKAKYU_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 10.0);
		cast(session, 1);
		assertEquals(12, chakra(session));
		session.tick(3);
		// Three ticks in, the mob still has full health because the 4-tick wait before flight has
		// not run out.
		assertEquals(20.0F, target.getHealth(), "the ball waits 4 ticks before it flies");
		assertTrue(tickUntil(session, 20, () -> target.getHealth() < 20.0F));
		// From 20 health down to 2, so the fireball deals 18 in all.
		assertEquals(2.0F, target.getHealth(), 0.01F);
		// Offsets of -3 and +3 on each axis give a 7x7x7 block box centred on the mob's block.
		assertTrue(countFire(session, target.blockPosition().offset(-3, -3, -3), target.blockPosition().offset(3, 3, 3)) > 0, "fire around the impact");
	}

	@Test
	void goryukaDragonHeadFliesAndKillsTheMobAhead() {
		Session session = startWithSlot(TechniqueRegistry.KATON_GORYUKA_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 12.0);
		cast(session, 1);
		assertEquals(10, chakra(session));
		// The box spans x -10..10, y 50..80 and z -10..20, which holds both the caster and the mob
		// at z 12, so exactly one head may be found.
		List<KatonDragonHeadProjectile> dragons = session.level().getEntitiesOfClass(KatonDragonHeadProjectile.class,
				new AABB(-10, 50, -10, 10, 80, 20));
		assertEquals(1, dragons.size());
		KatonDragonHeadProjectile dragon = dragons.get(0);
		// Death within 20 ticks means the head has crossed the 12 blocks to the mob.
		assertTrue(tickUntil(session, 20, () -> target.isDeadOrDying()), "22 damage on a 20-health mob");
		assertTrue(dragon.isRemoved(), "the head is spent on impact");
	}

	@Test
	void gokaMekkyakuJetBurnsWhileHeldAndDrainsChakraUntilReleased() {
		Session session = startWithSlot(TechniqueRegistry.KATON_GOKA_MEKKYAKU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		cast(session, 1);
		assertTrue(KatonGokaMekkyaku.isActive(session.player()));
		// No release is sent yet, so the jet keeps burning and draining through these 19 ticks.
		session.tick(19);
		assertEquals(18, chakra(session), "1 chakra each 10 ticks");
		// Half of the villager's 20 health is gone after 19 ticks of the jet.
		assertEquals(10.0F, target.getHealth(), 0.01F);
		assertTrue(target.getRemainingFireTicks() > 0, "set on fire");
		// The release payload carries the same 1 that was given to cast, and the next tick lets
		// the server act on it.
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		assertFalse(KatonGokaMekkyaku.isActive(session.player()));
		// Twenty more ticks span two 10-tick drain steps, so any drain left running would show.
		session.tick(20);
		assertEquals(18, chakra(session), "no drain after the release");
	}
}
