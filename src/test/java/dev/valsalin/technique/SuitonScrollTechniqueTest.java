/*
 * Covers four water techniques by casting from slots, ticking the session and checking chakra, the
 * caster's effects, the villager's health and position, and fire blocks. The two held techniques
 * stay active until a hold-release payload for their slot arrives. Kirigakure runs until an
 * interrupt payload arrives. Villagers start at 20 health, so each expected health gives the
 * damage of one hit: 5 from the Mizurappa stream, 18 from the dragon and 10 from a Suidanha pulse.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.countFire;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.entity.projectile.SuitonWaterDragonEntity;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Suiton scroll techniques: Kirigakure mist (38), the held Mizurappa stream (39), the water dragon (40) and the held Suidanha jet (42). */
class SuitonScrollTechniqueTest {
	@Test
	void kirigakureHidesTheCasterInsideTheMistAndDrainsChakraUntilInterrupted() {
		Session session = startWithSlot(TechniqueRegistry.KIRIGAKURE_NO_JUTSU);
		ServerPlayer player = session.player();
		cast(session, 1);
		assertEquals(20, chakra(session), "free to start");
		assertTrue(player.hasEffect(MobEffects.INVISIBILITY));
		session.tick(20);
		assertEquals(19, chakra(session), "1 chakra each 20 ticks");
		// Out of the 20x20 fog box the invisibility lapses.
		player.teleportTo(15.5, 64.0, 0.5);
		// Twelve ticks at x 15.5 are enough for the invisibility to be removed.
		session.tick(12);
		assertFalse(player.hasEffect(MobEffects.INVISIBILITY));
		// The interrupt payload ends the mist one tick later.
		session.sendToServer(new TechniqueInterruptPayload());
		session.tick();
		assertFalse(KirigakureNoJutsu.isActive(player));
	}

	@Test
	void mizurappaStreamHitsPushesAndPutsOutFireUntilReleased() {
		Session session = startWithSlot(TechniqueRegistry.SUITON_MIZURAPPA);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		// Fire at z 4 lies in the stream's path, between the caster and the villager.
		session.level().setBlock(new BlockPos(0, 64, 4), Blocks.FIRE.defaultBlockState(), 3);
		cast(session, 1);
		assertTrue(SuitonMizurappa.isActive(session.player()));
		assertTrue(tickUntil(session, 10, () -> target.getHealth() < 20.0F), "the stream reaches the mob");
		assertEquals(15.0F, target.getHealth(), 0.01F);
		session.tick();
		// One more tick lets the push show: the villager is moved past z 6.5.
		assertTrue(target.getZ() > 6.5, "pushed along the stream, z " + target.getZ());
		assertTrue(session.level().getBlockState(new BlockPos(0, 64, 4)).isAir(), "fire put out");
		session.tick(10);
		assertTrue(chakra(session) < 20, "the stream drains chakra");
		// Releasing the hold on slot 1 ends the stream one tick later.
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		assertFalse(SuitonMizurappa.isActive(session.player()));
	}

	@Test
	void mizurappaStreamVaporizesAGokakyuFireballBeforeItLaunches() {
		Session session = startWithSlot(TechniqueRegistry.KATON_GOKAKYU_NO_JUTSU);
		learn(session, TechniqueRegistry.SUITON_MIZURAPPA, 2);
		// The villager stands 10 blocks ahead, beyond the waiting fireball.
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 10.0);
		cast(session, 1);
		// The fireball is cast from slot 1 first, then the stream from slot 2 in the same
		// direction.
		cast(session, 2);
		// The fireball waits 4.75 blocks ahead for 4 ticks; the first water slices reach it.
		assertTrue(tickUntil(session, 4, () -> !KatonGokakyuNoJutsu.intersectsAt(session.level(), target.getBoundingBox().getCenter(), 40.0)),
				"the fireball is gone");
		session.sendToServer(new TechniqueHoldReleasePayload(2));
		session.tick(30);
		// Thirty ticks after the release the villager still has full health.
		assertEquals(20.0F, target.getHealth(), "nothing reaches the mob");
		// The box around the path holds no fire blocks.
		assertEquals(0, countFire(session, new BlockPos(-8, 63, -2), new BlockPos(8, 70, 20)), "no fire is set");
	}

	@Test
	void suiryudanDragonFormsBehindThenLaunchesIntoTheMobAheadOnePerCaster() {
		Session session = startWithSlot(TechniqueRegistry.SUITON_SUIRYUDAN_NO_JUTSU);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 12.0);
		cast(session, 1);
		// The dragon costs 10 of the 20 chakra.
		assertEquals(10, chakra(session));
		List<SuitonWaterDragonEntity> dragons = session.level().getEntitiesOfClass(SuitonWaterDragonEntity.class, new AABB(-20, 40, -20, 20, 90, 20));
		assertEquals(1, dragons.size());
		assertTrue(dragons.get(0).getZ() < session.player().getZ(), "formed behind the caster");
		cast(session, 1);
		assertEquals(10, chakra(session), "a second dragon is refused while the first lives");
		// After 55 ticks the dragon is still forming. It launches within the next 20 ticks.
		session.tick(55);
		assertEquals(20.0F, target.getHealth(), "still forming");
		assertTrue(tickUntil(session, 20, () -> target.getHealth() < 20.0F), "launched at the mob");
		// The dragon's hit takes 18 health, leaving 2.
		assertEquals(2.0F, target.getHealth(), 0.01F);
		assertTrue(dragons.get(0).isRemoved());
	}

	@Test
	void suidanhaJetHitsTheMobOnItsLineOncePerTwentyTicks() {
		Session session = startWithSlot(TechniqueRegistry.SUITON_SUIDANHA);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		ServerPlayer player = session.player();
		// Aim at the middle of the mob: the jet is thin.
		player.setXRot((float) Math.toDegrees(Math.atan2(player.getEyeY() - target.getBoundingBox().getCenter().y, 6.0)));
		cast(session, 1);
		assertTrue(tickUntil(session, 5, () -> target.getHealth() < 20.0F), "the jet reaches the mob");
		assertEquals(10.0F, target.getHealth(), 0.01F);
		// Ten ticks after the first hit, the villager still has 10 health.
		session.tick(10);
		assertEquals(10.0F, target.getHealth(), 0.01F, "next pulse only after 20 ticks");
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		assertFalse(SuitonSuidanha.isActive(player));
	}
}
