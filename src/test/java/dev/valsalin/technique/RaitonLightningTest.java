/*
 * Runs the lightning techniques in a simulated server session. Each test puts a technique in a
 * slot, casts it, advances ticks and then checks chakra, health, stun or hold state, block changes
 * and the payloads sent to clients. Every chakra assertion starts from a pool of 20, so the
 * expected value is 20 minus the technique's cost, and an unchanged 20 means the cast was refused.
 * Dashes start with a separate dash payload sent after the cast, so a test must cast first and
 * dash second. The Jigokuzuki tests switch Raiton Chakura Modo on with the special use before
 * casting, because the cast is refused without it.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.learnSpecial;
import static dev.valsalin.technique.TechniqueTestSupport.startFor;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static dev.valsalin.technique.TechniqueTestSupport.useSpecial;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.projectile.KirinSkyEntity;
import dev.valsalin.entity.projectile.RaijuBeastEntity;
import dev.valsalin.network.ChidoriDashPayload;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.JigokuzukiDashPayload;
import dev.valsalin.network.KirinStrikePayload;
import dev.valsalin.network.RaitonStunPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Raiton: Amigumo trap (49), Raiju Tsuiga beast (50), Chidori (51), Kirin (55) and the Ei clan's Jigokuzuki (59). */
class RaitonLightningTest {
	/**
	 * Search box for technique entities: 80 blocks square around the origin and from height 0 to
	 * 200, so a beast or kirin is counted anywhere near the caster.
	 */
	private static final AABB AROUND = new AABB(-40, 0, -40, 40, 200, 40);

	@Test
	void amigumoTrapShocksAndStunsTheFirstMobThatStepsIn() {
		Session session = startWithSlot(TechniqueRegistry.RAITON_AMIGUMO);
		cast(session, 1);
		assertEquals(20 - RaitonAmigumo.CHAKRA_COST, chakra(session));
		// Five ticks pass before the villager appears two blocks ahead, so the trap is already
		// standing when the mob arrives.
		session.tick(5);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 2.0);
		float health = target.getHealth();
		session.tick();
		// One tick later the loss equals the base damage scaled by the caster's ninjutsu. The
		// tolerance of 1.0E-4 covers float rounding in health.
		assertEquals(health - ShinobiAttributeSystem.scaleNinjutsuDamage(session.player(), RaitonAmigumo.BASE_DAMAGE), target.getHealth(), 1.0E-4);
		assertTrue(target.isNoAi(), "stunned");
		// Moving the stunned villager four blocks further must not stick: one tick later it is
		// back at z 2.5, where the trap caught it.
		target.setPos(0.5, 64, 6.5);
		session.tick();
		assertEquals(2.5, target.getZ(), 1.0E-6, "held where it was shocked");
		// After STUN_TICKS more ticks the no-AI flag is cleared, so the stun is timed and does not
		// last.
		session.tick(RaitonAmigumo.STUN_TICKS);
		assertFalse(target.isNoAi(), "the stun wears off");
	}

	@Test
	void amigumoTellsAStunnedPlayerHowLongTheStunLasts() {
		Session session = startWithSlot(TechniqueRegistry.RAITON_AMIGUMO);
		ServerPlayer alex = session.addPlayer("Alex", false);
		// Alex waits 10 blocks out while the trap is cast, then steps into it.
		alex.teleportTo(0.5, 64, 10.5);
		cast(session, 1);
		alex.teleportTo(2.5, 64, 2.5);
		session.tick(2);
		// Exactly one stun payload reaches Alex, and it carries the stun length in ticks.
		assertEquals(List.of(new RaitonStunPayload(RaitonAmigumo.STUN_TICKS)), session.sentTo(alex, RaitonStunPayload.class));
		alex.teleportTo(2.5, 64, 9.5);
		session.tick();
		assertEquals(2.5, alex.getZ(), 1.0E-6, "held where the trap caught him");
	}

	@Test
	void raijuBeastRunsToTheMobAndShocksIt() {
		Session session = startWithSlot(TechniqueRegistry.RAITON_RAIJU_TSUIGA);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 7.0);
		float health = target.getHealth();
		cast(session, 1);
		assertEquals(20 - RaitonRaijuTsuiga.CHAKRA_COST, chakra(session));
		// The cast spawns exactly one beast in the search box.
		assertEquals(1, session.level().getEntitiesOfClass(RaijuBeastEntity.class, AROUND).size());
		// The beast has up to 30 ticks to cover the seven blocks to the villager. The first drop
		// in health counts as its hit.
		assertTrue(tickUntil(session, 30, () -> target.getHealth() < health), "the beast reached the villager");
		assertEquals(health - ShinobiAttributeSystem.scaleNinjutsuDamage(session.player(), RaitonRaijuTsuiga.BASE_DAMAGE), target.getHealth(), 1.0E-4);
		assertTrue(target.isNoAi(), "stunned");
		// One hit uses the beast up, and it is gone from the box.
		assertTrue(session.level().getEntitiesOfClass(RaijuBeastEntity.class, AROUND).isEmpty(), "the beast is spent");
	}

	@Test
	void chidoriDashImpalesTheMobAhead() {
		Session session = startWithSlot(TechniqueRegistry.CHIDORI);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		cast(session, 1);
		assertEquals(20 - Chidori.CHAKRA_COST, chakra(session));
		// The cast only readies Chidori; this payload starts the dash itself.
		session.sendToServer(ChidoriDashPayload.INSTANCE);
		assertTrue(tickUntil(session, 10, target::isDeadOrDying), "30 damage fells the villager");
		// The dash ends with the caster 0.66 blocks short of the villager's z position.
		assertEquals(target.getZ() - 0.66, session.player().getZ(), 1.0E-6, "the caster stands just in front of it");
		// The blade cut the floor beside the right hand along the way, not under the caster.
		assertTrue(session.level().getBlockState(new BlockPos(-1, 63, 2)).isAir());
		// The block straight under the caster's path stays grass.
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 2)).is(Blocks.GRASS_BLOCK));
		int id = session.player().getId();
		// Both pose payloads for this caster, with the flag true, were sent during the cast and
		// the dash.
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(id, 12, true)));
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(id, 13, true)));
	}

	@Test
	void aMobImpaledByChidoriCannotBite() {
		Session session = startWithSlot(TechniqueRegistry.CHIDORI);
		Zombie zombie = spawn(session, EntityType.ZOMBIE, 0.0, 6.0);
		// With 100 health the zombie survives the impale and can still try to bite.
		zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
		zombie.setHealth(100.0F);
		cast(session, 1);
		session.sendToServer(ChidoriDashPayload.INSTANCE);
		// The test waits until Chidori reports the zombie immobilized before the bite is tried.
		assertTrue(tickUntil(session, 10, () -> Chidori.isEntityImmobilized(zombie)), "impaled");
		zombie.doHurtTarget(session.level(), session.player());
		// The caster keeps full health, so the bite did nothing.
		assertEquals(session.player().getMaxHealth(), session.player().getHealth());
	}

	@Test
	void chidoriReadiedCutsTheBlocksBesideTheRightHandWhileRunningForward() {
		Session session = startWithSlot(TechniqueRegistry.CHIDORI);
		ServerPlayer player = session.player();
		// Stone blocks one step to each side at z 3 show which side the readied Chidori cuts.
		session.level().setBlock(new BlockPos(-1, 64, 3), Blocks.STONE.defaultBlockState(), 3);
		session.level().setBlock(new BlockPos(1, 64, 3), Blocks.STONE.defaultBlockState(), 3);
		cast(session, 1);
		// Fifteen move packets of 0.2 blocks each walk the player from z 0.5 to z 3.5 at yaw 0.
		// Yaw 0 faces positive z, so the right hand is on the negative-x side. A tick follows each
		// packet.
		for (int step = 1; step <= 15; step++) {
			player.connection.handleMovePlayer(new ServerboundMovePlayerPacket(0.5, 64, 0.5 + step * 0.2, 0.0F, 0.0F, true));
			session.tick();
		}
		assertTrue(session.level().getBlockState(new BlockPos(-1, 64, 3)).isAir(), "cut beside the right hand");
		assertTrue(session.level().getBlockState(new BlockPos(1, 64, 3)).is(Blocks.STONE), "the left side is untouched");
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 3)).is(Blocks.GRASS_BLOCK), "not under the runner");
	}

	@Test
	void chidoriAndJigokuzukiDashesStopShortOfAWall() {
		Session session = startFor(TechniqueRegistry.JIGOKUZUKI);
		learn(session, TechniqueRegistry.CHIDORI, 1);
		learn(session, TechniqueRegistry.JIGOKUZUKI, 2);
		// Chidori goes in slot 1 and Jigokuzuki in slot 2, plus Raiton Chakura Modo, which
		// Jigokuzuki needs before it can be cast.
		learnSpecial(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		ServerPlayer player = session.player();
		// A stone wall 5 wide and 3 high at z 3 crosses both dash paths.
		for (int x = -2; x <= 2; x++) {
			for (int y = 64; y <= 66; y++) {
				session.level().setBlock(new BlockPos(x, y, 3), Blocks.STONE.defaultBlockState(), 3);
			}
		}
		cast(session, 1);
		session.sendToServer(ChidoriDashPayload.INSTANCE);
		assertTrue(tickUntil(session, 10, () -> !Chidori.isActive(player)));
		// With the wall's face at z 3.0, the caster stops at z 2.48.
		assertEquals(3.0 - 0.52, player.getZ(), 1.0E-6, "Chidori stops 0.52 short of the wall");
		// The player goes back to the start, so the second dash has the same run-up.
		player.teleportTo(0.5, 64, 0.5);
		// A night's sleep fills the chakra again.
		player.startSleeping(player.blockPosition());
		player.stopSleeping();
		// The mode is switched on before Jigokuzuki is cast from slot 2.
		useSpecial(session);
		cast(session, 2);
		session.sendToServer(JigokuzukiDashPayload.INSTANCE);
		assertTrue(tickUntil(session, 10, () -> !Jigokuzuki.isActive(player)));
		assertEquals(3.0 - 0.52, player.getZ(), 1.0E-6, "Jigokuzuki stops 0.52 short of the wall");
	}

	@Test
	void kirinNeedsAThunderstormThenStrikesWhereTheCasterLooks() {
		Session session = startWithSlot(TechniqueRegistry.KIRIN);
		ServerPlayer player = session.player();
		// The villager stands ahead and off to one side, at x 3, z 8.
		Villager target = spawn(session, EntityType.VILLAGER, 3.0, 8.0);
		cast(session, 1);
		// In clear weather the cast is refused and the chakra stays at 20.
		assertEquals(20, chakra(session), "no storm, no kirin");
		// Zero clear time and 6000 ticks of weather, with rain and thunder both on, start a
		// thunderstorm.
		session.level().setWeatherParameters(0, 6000, true, true);
		cast(session, 1);
		assertEquals(20 - RaitonKirin.CHAKRA_COST, chakra(session));
		// In the storm the cast spawns one kirin entity in the box.
		assertEquals(1, session.level().getEntitiesOfClass(KirinSkyEntity.class, AROUND).size());
		// A pitch of 45 degrees turns the caster's look down toward the ground ahead, where the
		// strike lands.
		player.setXRot(45.0F);
		session.tick(300);
		session.sendToServer(KirinStrikePayload.INSTANCE);
		assertTrue(tickUntil(session, 100, () -> !RaitonKirin.isActive(player)), "the kirin struck");
		assertTrue(target.isDeadOrDying(), "45 damage in the strike square");
		assertFalse(session.level().isThundering(), "the storm is spent");
		assertTrue(session.level().getEntitiesOfClass(KirinSkyEntity.class, AROUND).isEmpty());
	}

	@Test
	void kirinRecastCallsTheKirinBackWithoutStriking() {
		Session session = startWithSlot(TechniqueRegistry.KIRIN);
		ServerPlayer player = session.player();
		session.level().setWeatherParameters(0, 6000, true, true);
		cast(session, 1);
		session.tick(20);
		// Recasting the same slot 20 ticks later calls the kirin back.
		cast(session, 1);
		assertFalse(RaitonKirin.isActive(player));
		assertTrue(session.level().getEntitiesOfClass(KirinSkyEntity.class, AROUND).isEmpty());
		assertTrue(session.level().isThundering(), "the storm stays");
		assertEquals(20 - RaitonKirin.CHAKRA_COST, chakra(session), "the cost is not returned");
		session.tick();
		List<HandTechniquePosePayload> poses = session.sentToClient(HandTechniquePosePayload.class);
		// The newest pose payload for the caster, sent after the recall, turns pose 18 off.
		assertEquals(new HandTechniquePosePayload(player.getId(), 18, false), poses.get(poses.size() - 1));
	}

	@Test
	void jigokuzukiNeedsChakuraModeThenDashesIntoTheMob() {
		Session session = startFor(TechniqueRegistry.JIGOKUZUKI);
		learn(session, TechniqueRegistry.JIGOKUZUKI, 1);
		learnSpecial(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 3.0);
		// This cast comes before the mode is on, so it is refused and the chakra is unchanged.
		cast(session, 1);
		assertEquals(20, chakra(session), "refused without Raiton Chakura Modo");
		useSpecial(session);
		assertTrue(RaitonChakuraModo.isActive(session.player()));
		cast(session, 1);
		assertEquals(20 - Jigokuzuki.CHAKRA_COST, chakra(session));
		session.sendToServer(JigokuzukiDashPayload.INSTANCE);
		// The villager three blocks ahead must die within ten ticks of the dash.
		assertTrue(tickUntil(session, 10, target::isDeadOrDying), "25 damage fells the villager");
		// The caster started at z 0.5, so any z past 1.0 shows he moved forward.
		assertTrue(session.player().getZ() > 1.0, "the caster dashed forward");
		int id = session.player().getId();
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(id, 22, true)));
	}

	@Test
	void jigokuzukiHoldsATargetThatSurvivesForThreeSeconds() {
		Session session = startFor(TechniqueRegistry.JIGOKUZUKI);
		learn(session, TechniqueRegistry.JIGOKUZUKI, 1);
		learnSpecial(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		ServerPlayer player = session.player();
		ServerPlayer alex = session.addPlayer("Alex", false);
		// Alex confirms a path, and one tick lets the server apply it before he is placed three
		// blocks ahead.
		session.sendToServer(alex, new ConfirmShinobiPathPayload(0, 0));
		session.tick();
		alex.teleportTo(0.5, 64, 3.5);
		float health = alex.getHealth();
		useSpecial(session);
		cast(session, 1);
		session.sendToServer(JigokuzukiDashPayload.INSTANCE);
		assertTrue(tickUntil(session, 10, () -> alex.getHealth() < health), "struck");
		// He loses exactly Jigokuzuki.DAMAGE scaled by the caster's ninjutsu, and he survives it.
		assertEquals(health - ShinobiAttributeSystem.scaleNinjutsuDamage(player, Jigokuzuki.DAMAGE), alex.getHealth(), 1.0E-4);
		assertTrue(alex.isAlive());
		// A target that survives is held: target and caster are both immobilized.
		assertTrue(Jigokuzuki.isEntityImmobilized(alex) && Jigokuzuki.isEntityImmobilized(player));
		// Alex's attack on the caster lands while he is held and must do no damage.
		attack(alex, player);
		assertEquals(player.getMaxHealth(), player.getHealth(), "the held target cannot strike back");
		// Alex is moved away, yet one tick later he is back at z 3.5.
		alex.teleportTo(5.5, 64, 9.5);
		session.tick();
		assertEquals(3.5, alex.getZ(), 1.0E-6, "held on the fist");
		// Sixty more ticks release the hold and end the caster's Jigokuzuki as well.
		session.tick(60);
		assertFalse(Jigokuzuki.isEntityImmobilized(alex), "let go after 60 ticks");
		assertFalse(Jigokuzuki.isActive(player));
	}

	@Test
	void raitonChakuraModoAddsHalfTheBareHandHitAsLightning() {
		Session session = startFor(TechniqueRegistry.RAITON_CHAKURA_MODO);
		learnSpecial(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		ServerPlayer player = session.player();
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 2.0);
		useSpecial(session);
		attack(player, target);
		// The expected loss is the bare-hand base of 1.0 scaled as taijutsu, plus half of it, 0.5,
		// scaled as ninjutsu. If neither scaling changed its input, the villager would lose 1.5.
		float hit = ShinobiAttributeSystem.scaleTaijutsuDamage(player, 1.0F) + ShinobiAttributeSystem.scaleNinjutsuDamage(player, 0.5F);
		assertEquals(target.getMaxHealth() - hit, target.getHealth(), 1.0E-4);
	}

	@Test
	void jigokuzukiReadiedEndsWhenRaitonChakuraModoIsSwitchedOff() {
		Session session = startFor(TechniqueRegistry.JIGOKUZUKI);
		learn(session, TechniqueRegistry.JIGOKUZUKI, 1);
		learnSpecial(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		ServerPlayer player = session.player();
		useSpecial(session);
		cast(session, 1);
		assertTrue(Jigokuzuki.isActive(player));
		// A second special use switches the mode off while Jigokuzuki is still readied.
		useSpecial(session);
		session.tick();
		assertFalse(RaitonChakuraModo.isActive(player));
		assertFalse(Jigokuzuki.isActive(player));
		List<HandTechniquePosePayload> poses = session.sentToClient(HandTechniquePosePayload.class);
		// A pose payload for pose 21 with the flag false tells the clients the readied pose ended.
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 21, false)));
		// A dash sent after the end does nothing: five ticks later the caster is still at z 0.5.
		session.sendToServer(JigokuzukiDashPayload.INSTANCE);
		session.tick(5);
		assertEquals(0.5, player.getZ(), 1.0E-6, "no dash after it ended");
	}
}
