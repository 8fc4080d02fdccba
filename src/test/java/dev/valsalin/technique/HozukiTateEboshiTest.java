/*
 * Tests the Tate Eboshi shell, which can only be raised while Suika is active. A cast spawns a
 * shell entity, hurts and pushes out a mob inside it, and raises a ring of water outside it. A
 * second cast lowers the shell and takes the water back. A strong ninjutsu hit breaks the shell
 * while Suika stays up. Both tests learn Suika into slot 1 and the shell into slot 2.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.joinFacing;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.projectile.TateEboshiEntity;
import dev.valsalin.network.HandTechniquePosePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Hozuki clan's Suiton Tate Eboshi shell (id 57), raised from Suika no Jutsu. */
class HozukiTateEboshiTest {
	/**
	 * Box around the origin from y 50 to y 90, used to find the shell entity.
	 */
	private static final AABB AROUND = new AABB(-20, 50, -20, 20, 90, 20);

	@Test
	void tateEboshiNeedsSuikaThenItsShellPushesOutAndHurtsTheMob() {
		Session session = startFor(TechniqueRegistry.SUITON_TATE_EBOSHI);
		learn(session, TechniqueRegistry.SUIKA_NO_JUTSU, 1);
		learn(session, TechniqueRegistry.SUITON_TATE_EBOSHI, 2);
		ServerPlayer player = session.player();
		// Cast before Suika is active: refused.
		cast(session, 2);
		assertFalse(SuitonTateEboshi.isActive(player), "refused without Suika");
		cast(session, 1);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 4.0);
		float health = target.getHealth();
		// The villager at z 4 is inside the shell when it forms, and it takes a scaled 4 damage at
		// once.
		cast(session, 2);
		assertTrue(SuitonTateEboshi.isActive(player));
		assertEquals(1, session.level().getEntitiesOfClass(TateEboshiEntity.class, AROUND).size());
		assertEquals(health - ShinobiAttributeSystem.scaleNinjutsuDamage(player, 4.0F), target.getHealth(), 1.0E-4);
		// Water rises in a ring outside the shell: three high just past its rim.
		for (int y = 64; y <= 66; y++) {
			assertTrue(session.level().getBlockState(new BlockPos(-9, y, 0)).is(Blocks.WATER), "water at y " + y);
		}
		// The ring stops at three blocks high, so y 67 is air.
		assertTrue(session.level().getBlockState(new BlockPos(-9, 67, 0)).isAir());
		session.tick(3);
		// Within 3 ticks the villager is pushed from z 4 to beyond z 5.
		assertTrue(target.getZ() > 5.0, "pushed out of the shell, z " + target.getZ());
		session.tick();
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(player.getId(), 20, true)));
		// Casting slot 2 again while the shell is up lowers it, removes the entity and takes back
		// the ring water.
		cast(session, 2);
		assertFalse(SuitonTateEboshi.isActive(player), "a second cast lowers it");
		assertTrue(session.level().getEntitiesOfClass(TateEboshiEntity.class, AROUND).isEmpty());
		assertTrue(session.level().getBlockState(new BlockPos(-9, 64, 0)).isAir(), "the ring water is taken back");
	}

	@Test
	void aNinjutsuHitOfThirtyBreaksTheShellButNotSuika() {
		Session session = startFor(TechniqueRegistry.SUITON_TATE_EBOSHI);
		learn(session, TechniqueRegistry.SUIKA_NO_JUTSU, 1);
		learn(session, TechniqueRegistry.SUITON_TATE_EBOSHI, 2);
		ServerPlayer player = session.player();
		ServerPlayer alex = joinFacing(session, TechniqueRegistry.MIZUDEPPO_NO_JUTSU, 12.0);
		cast(session, 1);
		cast(session, 2);
		// Alex's bullet deals 35, more than the 30 named in the test.
		HozukiSuitonTechniqueTest.fireMizudeppo(session, alex);
		assertTrue(tickUntil(session, 10, () -> !SuitonTateEboshi.isActive(player)), "the 35 bullet breaks the shell");
		assertTrue(SuikaNoJutsu.isActive(player), "the shell took the hit instead of Suika");
		// Neither the shell nor Suika lets any damage reach the player.
		assertEquals(player.getMaxHealth(), player.getHealth());
	}
}
