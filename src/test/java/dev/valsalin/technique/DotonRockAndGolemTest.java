/*
 * Tests the Iwadeppo rock bullet and the charged stone golem summon. The bullet test casts, waits
 * for the projectile to reach a villager 8 blocks ahead and compares the damage with
 * ShinobiAttributeSystem.scaleNinjutsuDamage of the projectile's BASE_DAMAGE. The golem tests
 * drive a charge: the cast pays the first stage and each STAGE_INTERVAL_TICKS pays the next. The
 * charge ends with a summon on a TechniqueHoldReleasePayload for slot 1 or when a stage cannot be
 * paid, and with no summon on a TechniqueInterruptPayload.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.companion.StoneGolemEntity;
import dev.valsalin.entity.projectile.DotonRockBulletProjectile;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Doton: the Iwadeppo rock bullet (id 45) and the Monga clan's stone golem (id 56). */
class DotonRockAndGolemTest {
	@Test
	void iwadeppoBulletExplodesOnTheMobAhead() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_IWADEPPO_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 8.0);
		float health = target.getHealth();
		cast(session, 1);
		assertEquals(20 - DotonIwadeppoNoJutsu.CHAKRA_COST, chakra(session));
		session.tick(5);
		// The expected loss goes through the same scaling the game applies, so the check follows
		// the player's attributes and not a fixed number.
		assertEquals(health - ShinobiAttributeSystem.scaleNinjutsuDamage(session.player(), DotonRockBulletProjectile.BASE_DAMAGE), target.getHealth(), 1.0E-4,
				"hit by the blast");
		// The floor under the target at z 8 is cleared, while the block under the caster stays.
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 8)).isAir(), "the blast broke the floor");
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 0)).is(Blocks.GRASS_BLOCK), "not under the caster");
	}

	@Test
	void golemChargedToStageTwoIsSummonedFiveBlocksAheadOnRelease() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_GOLEM_NO_JUTSU);
		cast(session, 1);
		assertEquals(20 - DotonGolemNoJutsu.CHAKRA_PER_STAGE, chakra(session));
		// One interval later the second stage charges, which takes a second CHAKRA_PER_STAGE.
		session.tick(DotonGolemNoJutsu.STAGE_INTERVAL_TICKS);
		assertEquals(20 - 2 * DotonGolemNoJutsu.CHAKRA_PER_STAGE, chakra(session), "second stage paid");
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		List<StoneGolemEntity> golems = session.level().getEntitiesOfClass(StoneGolemEntity.class, new AABB(-20, 50, -20, 20, 80, 20));
		assertEquals(1, golems.size());
		StoneGolemEntity golem = golems.get(0);
		assertEquals(2, golem.getGolemStage());
		assertTrue(golem.isOwnedBy(session.player()));
		// A stage 2 golem stands at z 5.5 on top of the floor at y 64; the other test shows a
		// stage 1 golem one block nearer, at z 4.5.
		assertEquals(5.5, golem.getZ(), 1.0E-6);
		assertEquals(64.0, golem.getY(), 1.0E-6);
		List<HandTechniquePosePayload> poses = session.sentToClient(HandTechniquePosePayload.class);
		assertTrue(poses.contains(new HandTechniquePosePayload(session.player().getId(), 19, true)));
		// The last pose payload sent must be the pose 19 off message, so nothing turns the pose
		// back on after the summon.
		assertEquals(new HandTechniquePosePayload(session.player().getId(), 19, false), poses.get(poses.size() - 1));
	}

	@Test
	void golemChargeInterruptedSummonsNothingAndUnpaidStageSummonsAtTheStageReached() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_GOLEM_NO_JUTSU);
		cast(session, 1);
		session.sendToServer(TechniqueInterruptPayload.INSTANCE);
		// Three intervals give any pending stage time to charge or summon, yet nothing may appear.
		session.tick(DotonGolemNoJutsu.STAGE_INTERVAL_TICKS * 3);
		assertTrue(golems(session).isEmpty(), "an interrupted charge summons nothing");
		// Only the first stage was paid, and none of it is refunded.
		assertEquals(20 - DotonGolemNoJutsu.CHAKRA_PER_STAGE, chakra(session), "and gives nothing back");
		cast(session, 1);
		// The recast pays another stage, leaving 20 - 2 * CHAKRA_PER_STAGE; with six left, as the
		// note below says, CHAKRA_PER_STAGE is 7, so the next 7 cannot be paid.
		assertEquals(20 - 2 * DotonGolemNoJutsu.CHAKRA_PER_STAGE, chakra(session));
		// Six chakra left cannot pay for the second stage: the golem comes at stage 1, 3.5 blocks ahead (block 4).
		session.tick(DotonGolemNoJutsu.STAGE_INTERVAL_TICKS);
		List<StoneGolemEntity> golems = golems(session);
		assertEquals(1, golems.size());
		assertEquals(1, golems.get(0).getGolemStage());
		assertEquals(4.5, golems.get(0).getZ(), 1.0E-6);
		// Once the unpaid stage summons, the charge is over.
		assertFalse(DotonGolemNoJutsu.isCharging(session.player()));
	}

	private static List<StoneGolemEntity> golems(Session session) {
		// The box reaches 20 blocks in each direction and from y 50 to 80, which is enough for a
		// golem a few blocks ahead of the caster.
		return session.level().getEntitiesOfClass(StoneGolemEntity.class, new AABB(-20, 50, -20, 20, 80, 20));
	}
}
