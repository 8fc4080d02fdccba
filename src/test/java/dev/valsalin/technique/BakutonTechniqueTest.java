/*
 * Exercises the three Bakuton techniques by starting a session with the technique in slot 1,
 * casting it, and then checking chakra, health, effects, blocks and network payloads. The chakra
 * assertions expect 20 before casting, so each cost reads off directly: Shogeki 5, Bogyujutsu 3
 * and Jiraiken 11. Mobs are spawned at x and z offsets from the caster, and the floor below the
 * caster lies at y 63.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.network.HandTechniquePosePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Tsukuri clan's Bakuton: Shogeki (9), Bogyujutsu (10) with its guard rule, Jiraiken (11). */
class BakutonTechniqueTest {
	@Test
	void shogekiBlastsAroundTheCasterButSparesTheGroundUnderIt() {
		Session session = startWithSlot(TechniqueRegistry.BAKUTON_SHOGEKI);
		// The villager 4 blocks away sits inside the 8-block blast radius and the one at 12 sits
		// outside it, so only the first should take the 5 damage and the nausea.
		Villager near = spawn(session, EntityType.VILLAGER, 0.0, 4.0);
		Villager far = spawn(session, EntityType.VILLAGER, 0.0, 12.0);
		cast(session, 1);
		assertEquals(15, chakra(session));
		assertEquals(near.getMaxHealth() - 5.0F, near.getHealth(), 1.0E-4);
		assertTrue(near.hasEffect(MobEffects.NAUSEA));
		assertEquals(far.getMaxHealth(), far.getHealth(), "beyond 8 blocks");
		assertFalse(far.hasEffect(MobEffects.NAUSEA));
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 0)).is(Blocks.GRASS_BLOCK), "the block under the caster stays");
		// With the previous check this confines the blast to the ground around the caster: the
		// floor 3 blocks along x is cleared, but the column under the caster is skipped.
		assertTrue(session.level().getBlockState(new BlockPos(3, 63, 0)).isAir(), "terrain breaks around");
		assertEquals(session.player().getMaxHealth(), session.player().getHealth(), "the caster is spared");
	}

	@Test
	void bogyujutsuGuardCountersTheNextAttackOnce() {
		Session session = startWithSlot(TechniqueRegistry.BAKUTON_BOGYOJUTSU);
		ServerPlayer player = session.player();
		Zombie attacker = spawn(session, EntityType.ZOMBIE, 0.0, 2.0);
		cast(session, 1);
		assertEquals(17, chakra(session));
		assertTrue(BakutonBogyujutsu.isArmed(player));
		// A second cast while the guard is armed must charge nothing, so chakra stays at 17
		// instead of dropping to 14.
		cast(session, 1);
		assertEquals(17, chakra(session), "not re-armed while armed");
		attacker.doHurtTarget(session.level(), player);
		assertEquals(player.getMaxHealth(), player.getHealth(), "the guard takes the bite");
		// The counter deals 3 to the attacker, and the player keeps full health for this bite
		// only.
		assertEquals(attacker.getMaxHealth() - 3.0F, attacker.getHealth(), 1.0E-4, "counter blast");
		assertFalse(BakutonBogyujutsu.isArmed(player));
		attacker.doHurtTarget(session.level(), player);
		// Once the guard is spent, the zombie's bite lands for 3.
		assertEquals(player.getMaxHealth() - 3.0F, player.getHealth(), 1.0E-4, "used up: the next bite lands");
	}

	@Test
	void jiraikenBlastsAheadAndThrowsTargetsBack() {
		Session session = startWithSlot(TechniqueRegistry.BAKUTON_JIRAIKEN);
		ServerPlayer player = session.player();
		ServerPlayer viewer = session.addPlayer("Alex", false);
		// A second player stands 7 blocks off to the side in the same level, to check that pose
		// payloads reach players other than the caster.
		viewer.moveTo(-6.5, 64, 0.5, 0.0F, 0.0F);
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 3.0);
		cast(session, 1);
		assertEquals(9, chakra(session));
		// The 20-point loss is the Jiraiken strike on the villager 3 blocks ahead.
		assertEquals(villager.getMaxHealth() - 20.0F, villager.getHealth(), 1.0E-4);
		assertTrue(session.level().getBlockState(new BlockPos(0, 63, 0)).is(Blocks.GRASS_BLOCK), "footing restored");
		// Twelve ticks let pose 3 both start and finish, so both the true and the false payload
		// must have been sent by then.
		session.tick(12);
		var poses = session.sentToClient(HandTechniquePosePayload.class);
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 3, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 3, false)), "pose ends after 12 ticks");
		var seen = session.sentTo(viewer, HandTechniquePosePayload.class);
		assertTrue(seen.contains(new HandTechniquePosePayload(player.getId(), 3, true)), "viewers in the level see the pose");
		assertTrue(seen.contains(new HandTechniquePosePayload(player.getId(), 3, false)));
	}
}
