/*
 * Drives each wind technique through a Session. startWithSlot gives the player one technique, cast
 * fires a slot, and tick advances the server so that chakra, mob health and position can be
 * checked at fixed tick counts. The chakra checks assume a fresh session holds 20, so each
 * expected value is 20 minus the technique's cost. Tests that use several techniques learn them
 * into further slots, and refill chakra between casts with the sleep helper at the end.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Futon: the Daitoppa stream (46), Shinku Gyoku volley (47), Kaze no Yaiba dash (48) and the Sensu clan's Okamaitachi blades (60). */
class FutonWindTest {
	@Test
	void daitoppaPushesTheMobAwayUntilReleasedAndDrainsChakraEachSecond() {
		Session session = startWithSlot(TechniqueRegistry.FUTON_DAITOPPA);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 4.0);
		// Casting pays the first chakra at once, so 20 becomes 19 before any tick has run.
		cast(session, 1);
		assertEquals(19, chakra(session));
		// Three ticks of the stream carry the villager from z 4 to past z 8.
		session.tick(3);
		assertTrue(target.getZ() > 8.0, "pushed along the stream, z " + target.getZ());
		// 3 + 17 = 20 ticks have now passed since the cast, which is one full second, so one more
		// chakra is drained: 19 becomes 18.
		session.tick(17);
		assertEquals(18, chakra(session), "one more chakra after 20 ticks");
		// Releasing the hold on slot 1 ends the stream. Chakra is still 18 after the next 40
		// ticks, so no drain runs after the release.
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick(40);
		assertFalse(FutonDaitoppa.isActive(session.player()));
		assertEquals(18, chakra(session));
	}

	@Test
	void daitoppaMeetingAGokakyuFireballIgnitesAndEnds() {
		Session session = startWithSlot(TechniqueRegistry.FUTON_DAITOPPA);
		learn(session, TechniqueRegistry.KATON_GOKAKYU_NO_JUTSU, 2);
		// The fireball is cast first so that it is already in flight when the stream starts behind
		// it.
		cast(session, 2);
		cast(session, 1);
		assertTrue(FutonDaitoppa.isActive(session.player()));
		// tickUntil returns true only if the condition holds within 4 ticks, so the stream must
		// meet the fireball almost at once.
		assertTrue(tickUntil(session, 4, () -> !FutonDaitoppa.isActive(session.player())), "the stream fed the fire and ended");
	}

	@Test
	void shinkuGyokuFiresSixBulletsTwentyTicksApart() {
		Session session = startWithSlot(TechniqueRegistry.FUTON_SHINKU_GYOKU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		float health = target.getHealth();
		// The expected damage is scaled by the same call the game uses, so the check holds
		// whatever the player's attributes are.
		float perBullet = ShinobiAttributeSystem.scaleNinjutsuDamage(session.player(), FutonShinkuGyoku.DAMAGE_PER_BULLET);
		cast(session, 1);
		assertEquals(20 - FutonShinkuGyoku.CHAKRA_COST, chakra(session));
		// Five ticks let the first bullet cross the 6 blocks to the villager.
		session.tick(5);
		assertEquals(health - perBullet, target.getHealth(), 1.0E-4, "first bullet");
		// Twenty ticks later exactly one more bullet has landed, so health is down by two bullets.
		session.tick(20);
		assertEquals(health - 2 * perBullet, target.getHealth(), 1.0E-4, "the second bullet, 20 ticks later");
	}

	@Test
	void kazeNoYaibaChargesThenDashesIntoTheMob() {
		Session session = startWithSlot(TechniqueRegistry.KAZE_NO_YAIBA);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 8.0);
		cast(session, 1);
		assertEquals(20 - KazeNoYaiba.CHAKRA_COST, chakra(session));
		// After 30 ticks the player is still at the start z of 0.5, so the charge delays the dash.
		session.tick(30);
		assertEquals(0.5, session.player().getZ(), 1.0E-6, "still charging");
		assertTrue(tickUntil(session, 20, () -> !KazeNoYaiba.isActive(session.player())));
		assertTrue(target.isDeadOrDying(), "24 damage fells the villager");
		// The dash ends 0.75 short of the villager's z, within 0.05.
		assertEquals(target.getZ() - 0.75, session.player().getZ(), 0.05, "stops just before the target");
		int id = session.player().getId();
		// The pose payload is sent with true when the technique starts and with false when it
		// ends. Both must appear in the client log.
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(id, 11, true)));
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(id, 11, false)));
	}

	@Test
	void okamaitachiNeedsTheFanThenTheBladeLanesCutTheMob() {
		Session session = startWithSlot(TechniqueRegistry.FUTON_OKAMAITACHI_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 4.0);
		float health = target.getHealth();
		cast(session, 1);
		// Without the giant folding fan in the main hand, the cast is refused and no chakra is
		// taken.
		assertEquals(20, chakra(session), "refused without the fan");
		session.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GIANT_FOLDING_FAN));
		cast(session, 1);
		// With the fan in hand, the cost of 16 is paid: 20 - 16 = 4.
		assertEquals(20 - 16, chakra(session));
		float perWave = ShinobiAttributeSystem.scaleNinjutsuDamage(session.player(), 7.0F);
		// After 8 ticks the first wave has passed the villager at z 4 without hurting it.
		session.tick(8);
		assertEquals(health, target.getHealth(), "the first wave's lanes pass above the villager");
		session.tick(10);
		// After 10 more ticks, exactly one wave's scaled 7 damage has landed.
		assertEquals(health - perWave, target.getHealth(), 1.0E-4, "the second wave's low centre lane cuts it");
		session.tick(40);
		// Health is unchanged after 40 more ticks, so no later wave hits.
		assertEquals(health - perWave, target.getHealth(), 1.0E-4, "the last two waves' lanes miss it");
	}

	@Test
	void wallsStopTheBulletsTheDashAndTheBladesBeforeAMobBehindThem() {
		Session session = startWithSlot(TechniqueRegistry.FUTON_SHINKU_GYOKU);
		learn(session, TechniqueRegistry.KAZE_NO_YAIBA, 2);
		learn(session, TechniqueRegistry.FUTON_OKAMAITACHI_NO_JUTSU, 3);
		// This builds a stone wall 7 blocks wide and 7 high at z 4 (x from -3 to 3, y from 64 to
		// 70). It stands between the player and the villager at z 6.
		for (int x = -3; x <= 3; x++) {
			for (int y = 64; y <= 70; y++) {
				session.level().setBlock(new BlockPos(x, y, 4), Blocks.STONE.defaultBlockState(), 3);
			}
		}
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		float health = target.getHealth();
		cast(session, 1);
		assertEquals(20 - FutonShinkuGyoku.CHAKRA_COST, chakra(session));
		session.tick(30);
		assertEquals(health, target.getHealth(), "the bullets broke on the wall");
		// Chakra is refilled so that the next cost can again be checked against 20.
		rest(session);
		cast(session, 2);
		assertEquals(20 - KazeNoYaiba.CHAKRA_COST, chakra(session));
		assertTrue(tickUntil(session, 60, () -> !KazeNoYaiba.isActive(session.player())));
		// The wall's near face is at z 4, so the dash ends at z 3.45.
		assertEquals(4.0 - 0.55, session.player().getZ(), 1.0E-6, "stopped 0.55 short of the wall");
		assertEquals(health, target.getHealth());
		rest(session);
		// The dash left the player against the wall, so they are moved back to the start before
		// the blades are cast.
		session.player().teleportTo(0.5, 64, 0.5);
		session.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GIANT_FOLDING_FAN));
		cast(session, 3);
		assertEquals(20 - 16, chakra(session));
		session.tick(40);
		assertEquals(health, target.getHealth(), "the blades need a line of sight");
	}

	/** A night's sleep fills the chakra again. */
	private static void rest(Session session) {
		// The player sleeps at their own position and wakes straight away, with no tick in
		// between.
		session.player().startSleeping(session.player().blockPosition());
		session.player().stopSleeping();
	}
}
