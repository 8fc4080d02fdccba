/*
 * Covers Kuro Higanbana's field from cast to capture and release. The cast pays ACTIVATION_COST
 * and spawns one field entity. After 40 ticks a field that reached a mob gives way to shadow
 * links, which hold the mob in place with its AI off. Upkeep is charged every
 * MAINTENANCE_INTERVAL_TICKS and a second cast releases the hold. A cast with no ground beneath is
 * refunded, and a field that catches nothing ends on its own.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.KagemaneShadowEntity;
import dev.valsalin.entity.projectile.KuroHiganbanaFieldEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Nara clan's Kuro Higanbana (id 61): a spreading shadow field that captures everything it reaches. */
class NaraKuroHiganbanaTest {
	/**
	 * Search box around the origin, used for both the field and the shadow links.
	 */
	private static final AABB AROUND = new AABB(-30, 50, -30, 30, 80, 30);

	@Test
	void kuroHiganbanaFieldGrowsCapturesTheMobAndLinksItByShadow() {
		Session session = startWithSlot(TechniqueRegistry.KURO_HIGANBANA);
		ServerPlayer player = session.player();
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		int full = chakra(session);
		cast(session, 1);
		assertEquals(full - KuroHiganbana.ACTIVATION_COST, chakra(session));
		assertEquals(1, session.level().getEntitiesOfClass(KuroHiganbanaFieldEntity.class, AROUND).size());
		// Forty ticks let the field grow far enough to reach the villager 6 blocks out.
		session.tick(40);
		assertTrue(KuroHiganbana.isControlled(target), "captured");
		assertTrue(target.isNoAi());
		assertTrue(session.level().getEntitiesOfClass(KuroHiganbanaFieldEntity.class, AROUND).isEmpty(), "the field gave way to the links");
		assertFalse(session.level().getEntitiesOfClass(KagemaneShadowEntity.class, AROUND).isEmpty());
		// The villager is moved to z 10.5, and the hold must pull it back on the next tick.
		target.setPos(0.5, 64, 10.5);
		session.tick();
		// Back at z 6.5, where it was caught.
		assertEquals(6.5, target.getZ(), 1.0E-6, "held in place");
		// One upkeep interval charges MAINTENANCE_COST once.
		session.tick(KuroHiganbana.MAINTENANCE_INTERVAL_TICKS);
		assertEquals(full - KuroHiganbana.ACTIVATION_COST - KuroHiganbana.MAINTENANCE_COST, chakra(session));
		cast(session, 1);
		assertFalse(KuroHiganbana.isActive(player), "a second cast releases");
		assertFalse(KuroHiganbana.isControlled(target));
		assertFalse(target.isNoAi());
		assertTrue(session.level().getEntitiesOfClass(KagemaneShadowEntity.class, AROUND).isEmpty());
	}

	@Test
	void kuroHiganbanaCastInTheAirIsRefundedAndAFieldThatCatchesNothingEnds() {
		Session session = startWithSlot(TechniqueRegistry.KURO_HIGANBANA);
		ServerPlayer player = session.player();
		int full = chakra(session);
		// At y 80 there is no ground beneath the caster.
		player.teleportTo(0.5, 80, 0.5);
		cast(session, 1);
		assertEquals(full, chakra(session), "no ground under the caster: refunded");
		assertFalse(KuroHiganbana.isActive(player));
		player.teleportTo(0.5, 64, 0.5);
		cast(session, 1);
		assertTrue(KuroHiganbana.isActive(player));
		session.tick(40);
		// With no mob spawned, 40 ticks let the field reach full size and end empty.
		assertFalse(KuroHiganbana.isActive(player), "nothing captured at full size");
		assertTrue(session.level().getEntitiesOfClass(KuroHiganbanaFieldEntity.class, AROUND).isEmpty());
	}
}
