/*
 * Tests the Nara shadow binds. Kagemane's shadow catches a mob, which then copies the caster's
 * moves and attacks, costs upkeep, and is freed by the interrupt payload. Kage Kubishibari adds a
 * neck wrap that costs health and chakra each second, while the caster is locked in place. A cast
 * with no ground below refunds its chakra.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.KageKubishibariWrapEntity;
import dev.valsalin.entity.projectile.KagemaneShadowEntity;
import dev.valsalin.network.ChakraChargeAnimationPayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Nara clan's shadows: Kagemane (21) and Kage Kubishibari (22). */
class NaraShadowTechniqueTest {
	/**
	 * Large box around the origin, 80 by 200 by 80 blocks, for counting shadow and wrap entities.
	 */
	private static final AABB AROUND = new AABB(-40, 0, -40, 40, 200, 40);

	@Test
	void kagemaneShadowCatchesTheTargetWhichThenMirrorsTheCaster() {
		Session session = startWithSlot(TechniqueRegistry.KAGEMANE_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		int before = chakra(session);
		cast(session, 1);
		// The cast costs 4.
		assertEquals(before - 4, chakra(session));
		assertFalse(session.level().getEntitiesOfClass(KagemaneShadowEntity.class, AROUND).isEmpty(), "shadow laid");
		assertTrue(tickUntil(session, 30, () -> KagemaneNoJutsu.isControlled(villager)), "caught");
		assertTrue(villager.isNoAi());
		double villagerZ = villager.getZ();
		// One step of the caster along +Z, toward the villager.
		player.setPos(player.getX(), player.getY(), player.getZ() + 1.0);
		session.tick();
		// Mirrored: the villager moves 1 along -Z, toward the caster.
		assertEquals(villagerZ - 1.0, villager.getZ(), 1.0E-6, "a step toward the target is mirrored as a step toward the caster");
		session.tick(40);
		// After 40 more ticks the cost is 5 in all: 4 for the cast plus 1 upkeep.
		assertEquals(before - 5, chakra(session), "upkeep 1 chakra per 40 ticks");
		// The interrupt payload releases the bind, and the tick lets the server handle it.
		session.sendToServer(TechniqueInterruptPayload.INSTANCE);
		session.tick();
		assertFalse(KagemaneNoJutsu.isControlled(villager));
		assertFalse(villager.isNoAi(), "AI restored");
		assertTrue(session.level().getEntitiesOfClass(KagemaneShadowEntity.class, AROUND).isEmpty(), "shadow gone");
		var seals = session.sentToClient(ChakraChargeAnimationPayload.class);
		// The held seal was sent as true while binding and as false on release.
		assertTrue(seals.contains(new ChakraChargeAnimationPayload(player.getId(), true)));
		assertTrue(seals.contains(new ChakraChargeAnimationPayload(player.getId(), false)));
	}

	@Test
	void aCaughtMobBitesOnlyWhenItMirrorsTheCastersAttack() {
		Session session = startWithSlot(TechniqueRegistry.KAGEMANE_NO_JUTSU);
		ServerPlayer player = session.player();
		Zombie zombie = spawn(session, EntityType.ZOMBIE, 0.0, 5.0);
		// The villager, 1.5 blocks to the -X side, is there only to be swung at.
		Villager villager = spawn(session, EntityType.VILLAGER, -1.5, 0.0);
		cast(session, 1);
		assertTrue(tickUntil(session, 30, () -> KagemaneNoJutsu.isControlled(zombie)), "caught");
		// A direct bite from the caught zombie leaves the caster at full health.
		zombie.doHurtTarget(session.level(), player);
		assertEquals(player.getMaxHealth(), player.getHealth(), "a caught mob cannot bite");
		// The step forward is mirrored, bringing the zombie toward the caster before the swing.
		player.setPos(player.getX(), player.getY(), player.getZ() + 1.0);
		session.tick();
		attack(player, villager);
		// The swing at the villager is copied by the zombie and lands on the caster for 3.
		assertEquals(player.getMaxHealth() - 3.0F, player.getHealth(), 1.0E-4, "the caster's swing is mirrored back at the caster");
	}

	@Test
	void kubishibariStranglesTheCaughtTargetForChakraEachSecond() {
		Session session = startWithSlot(TechniqueRegistry.KAGE_KUBISHIBARI_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		int before = chakra(session);
		cast(session, 1);
		// Kubishibari's cast costs 7.
		assertEquals(before - 7, chakra(session));
		assertTrue(tickUntil(session, 30, () -> KagemaneNoJutsu.isControlled(villager)), "caught");
		assertEquals(1, session.level().getEntitiesOfClass(KageKubishibariWrapEntity.class, AROUND).size(), "neck wrap");
		assertTrue(tickUntil(session, 25, () -> villager.getHealth() < villager.getMaxHealth()), "strangled");
		// The first strangle costs the villager 1 health and the caster 2 chakra, 9 in all.
		assertEquals(villager.getMaxHealth() - 1.0F, villager.getHealth(), 1.0E-4);
		assertEquals(before - 9, chakra(session));
		session.tick(20);
		// One second, 20 ticks, later: a second point of health and 2 more chakra, 11 in all.
		assertEquals(villager.getMaxHealth() - 2.0F, villager.getHealth(), 1.0E-4);
		assertEquals(before - 11, chakra(session));
		assertTrue(KageKubishibariNoJutsu.isActive(player));
		// The binding caster is locked: the client's step and forward key never reach the server.
		session.client().player.setPos(0.5, 64.0, 2.5);
		session.client().options.keyUp.setDown(true);
		session.tick();
		// The server player is still at z 0.5 after a tick, 2 blocks short of the client's move.
		assertEquals(0.5, player.getZ(), 1.0E-9);
		assertFalse(player.getLastClientInput().forward());
	}

	@Test
	void shadowCastWithNoGroundBelowIsRefunded() {
		Session session = startWithSlot(TechniqueRegistry.KAGEMANE_NO_JUTSU);
		ServerPlayer player = session.player();
		// At y 80 the shadow has no ground below to run on.
		player.setPos(0.5, 80.0, 0.5);
		int before = chakra(session);
		cast(session, 1);
		assertFalse(KagemaneNoJutsu.isActive(player));
		assertEquals(before, chakra(session), "refunded");
	}
}
