/*
 * Tests the clone techniques and Rasengan by casting from slots and then reading the
 * KageBunshinEntity instances in a box around the origin. Chakra is checked as 20 minus the costs,
 * so each cast's charge can be read off. Rasengan forms in CLONE_ASSIST_FORMATION_TICKS when a
 * Kage Bunshin clone assists and in FORMATION_TICKS alone. Its dash payload moves the caster only
 * once it has formed. Shabon Bunshin spawns the same entity class, marked as a bubble clone, and
 * only one may stand at a time.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startFor;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.RasenganDashPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Clones and Rasengan: Kage Bunshin (52), Taju Kage Bunshin (53), Rasengan (54) and the Gasu clan's Shabon Bunshin (62). */
class ShadowCloneAndRasenganTest {
	/**
	 * A box 40 blocks square from height 50 to 80 around the origin, used to count clones.
	 */
	private static final AABB AROUND = new AABB(-20, 50, -20, 20, 80, 20);

	private static List<KageBunshinEntity> clones(Session session) {
		// Returns every clone in the box, whatever its kind or creator.
		return session.level().getEntitiesOfClass(KageBunshinEntity.class, AROUND);
	}

	@Test
	void kageBunshinSpawnsOneCloneOfTheCasterBesideHim() {
		Session session = startWithSlot(TechniqueRegistry.KAGE_BUNSHIN_NO_JUTSU);
		ServerPlayer player = session.player();
		cast(session, 1);
		// A single clone costs CHAKRA_PER_CLONE.
		assertEquals(20 - KageBunshinNoJutsu.CHAKRA_PER_CLONE, chakra(session));
		List<KageBunshinEntity> clones = clones(session);
		assertEquals(1, clones.size());
		KageBunshinEntity clone = clones.get(0);
		assertEquals(player, clone.getCreator());
		assertFalse(clone.isBubbleClone());
		// Where it was placed, before its first step (a random stroll may start on it).
		assertEquals(1.25, Math.hypot(clone.xo - player.getX(), clone.zo - player.getZ()), 1.0E-6);
	}

	@Test
	void tajuKageBunshinSpawnsTwentyClonesForOneCost() {
		Session session = startWithSlot(TechniqueRegistry.TAJU_KAGE_BUNSHIN_NO_JUTSU);
		cast(session, 1);
		// Taju charges one CHAKRA_COST for all CLONE_COUNT clones.
		assertEquals(20 - TajuKageBunshinNoJutsu.CHAKRA_COST, chakra(session));
		List<KageBunshinEntity> clones = clones(session);
		assertEquals(TajuKageBunshinNoJutsu.CLONE_COUNT, clones.size());
		assertTrue(clones.stream().allMatch(clone -> clone.getCreator() == session.player()));
	}

	@Test
	void rasenganFormsFasterWithACloneThenTheDashHitsTheMob() {
		Session session = startFor(TechniqueRegistry.RASENGAN);
		learn(session, TechniqueRegistry.RASENGAN, 1);
		learn(session, TechniqueRegistry.KAGE_BUNSHIN_NO_JUTSU, 2);
		ServerPlayer player = session.player();
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		// The villager stays put, so the straight dash meets it.
		target.setNoAi(true);
		// The clone is cast first from slot 2, then Rasengan, so a clone is there to assist.
		cast(session, 2);
		cast(session, 1);
		// Both charges come off the pool of 20.
		assertEquals(20 - KageBunshinNoJutsu.CHAKRA_PER_CLONE - Rasengan.CHAKRA_COST, chakra(session));
		assertTrue(clones(session).get(0).isRasenganAssisting());
		int id = player.getId();
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(id, 14, true)));
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(id, 16, true)));
		session.sendToServer(RasenganDashPayload.INSTANCE);
		// The dash is sent before formation, and five ticks later the caster is still at z 0.5.
		session.tick(5);
		assertEquals(0.5, player.getZ(), 1.0E-6, "no dash before it has formed");
		// Five ticks plus CLONE_ASSIST_FORMATION_TICKS are enough for the assisted Rasengan to
		// form.
		session.tick(Rasengan.CLONE_ASSIST_FORMATION_TICKS);
		assertTrue(Rasengan.isFormed(player));
		// The helping clone stands at a random spot by the caster; here it stands behind, out of the dash's path.
		clones(session).get(0).teleportTo(player.getX(), player.getY(), player.getZ() - 1.0);
		session.sendToServer(RasenganDashPayload.INSTANCE);
		assertTrue(tickUntil(session, 10, target::isDeadOrDying), "30 damage fells the villager");
		assertTrue(player.getZ() > 3.0, "the caster dashed to it");
	}

	@Test
	void shabonBunshinSpawnsAFragileBubbleClone() {
		Session session = startWithSlot(TechniqueRegistry.SHABON_BUNSHIN_NO_JUTSU);
		cast(session, 1);
		assertEquals(20 - ShabonBunshinNoJutsu.CHAKRA_COST, chakra(session));
		List<KageBunshinEntity> clones = clones(session);
		assertEquals(1, clones.size());
		assertTrue(clones.get(0).isBubbleClone());
		// A bubble clone has only 3 health.
		assertEquals(3.0F, clones.get(0).getHealth());
		assertEquals(session.player().getId(), clones.get(0).getCreatorEntityId());
		// A night's sleep fills the chakra again while the clone still stands.
		session.player().startSleeping(session.player().blockPosition());
		session.player().stopSleeping();
		int left = chakra(session);
		assertTrue(left >= ShabonBunshinNoJutsu.CHAKRA_COST, "chakra for a second one");
		// Recasting while the bubble clone stands spawns no second clone and takes no chakra.
		cast(session, 1);
		assertEquals(1, clones(session).size(), "one bubble clone at a time");
		assertEquals(left, chakra(session));
	}

	@Test
	void rasenganFormsAloneInEightSecondsAndADashIntoAWallBlastsItSparingTheCaster() {
		Session session = startWithSlot(TechniqueRegistry.RASENGAN);
		ServerPlayer player = session.player();
		// A stone wall 5 wide and 3 high at z 4 crosses the dash path.
		for (int x = -2; x <= 2; x++) {
			for (int y = 64; y <= 66; y++) {
				session.level().setBlock(new BlockPos(x, y, 4), Blocks.STONE.defaultBlockState(), 3);
			}
		}
		cast(session, 1);
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(player.getId(), 16, false)), "no clone helps");
		// Ten ticks before FORMATION_TICKS it is not yet formed; ten ticks later it is.
		session.tick(Rasengan.FORMATION_TICKS - 10);
		assertFalse(Rasengan.isFormed(player));
		session.tick(10);
		assertTrue(Rasengan.isFormed(player));
		float health = player.getHealth();
		session.sendToServer(RasenganDashPayload.INSTANCE);
		assertTrue(tickUntil(session, 10, () -> !Rasengan.isActive(player)), "the dash ended at the wall");
		assertTrue(session.level().getBlockState(new BlockPos(0, 65, 4)).isAir(), "the wall was blasted");
		assertEquals(health, player.getHealth(), "the caster is spared");
		// With the wall's face at z 4, the caster stops at z 3.5.
		assertEquals(4.0 - 0.5, player.getZ(), 1.0E-6, "stopped 0.5 short of the wall");
	}
}
