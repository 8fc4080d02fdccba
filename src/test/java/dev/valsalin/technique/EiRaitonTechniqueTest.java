/*
 * Tests the three Ei clan Raiton techniques. Chakura Modo is a special toggled with useSpecial
 * instead of a slot cast, so its test starts with startFor and learnSpecial. Raigyaku Suihei arms
 * only while Chakura Modo is on. Its armed strike is checked twice, on a melee hit and on a thrown
 * shuriken, each time at the player's scaled ninjutsu damage for 8. Rariatto dashes the caster
 * into a villager ahead.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.entity.EntityTestSupport.use;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learnSpecial;
import static dev.valsalin.technique.TechniqueTestSupport.startFor;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static dev.valsalin.technique.TechniqueTestSupport.useSpecial;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.RaitonChakuraModeAnimationPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Ei clan's Raiton: Chakura Modo (3, special), Raigyaku Suihei (4), Rariatto (5). */
class EiRaitonTechniqueTest {
	@Test
	void chakuraModoTogglesSpeedAndArmorAndDrainsChakra() {
		Session session = startFor(TechniqueRegistry.RAITON_CHAKURA_MODO);
		learnSpecial(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		ServerPlayer player = session.player();
		double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
		double armor = player.getAttributeValue(Attributes.ARMOR);
		useSpecial(session);
		assertTrue(RaitonChakuraModo.isActive(player));
		// The mode multiplies movement speed by 1.8 and adds 4 armor, both compared with values
		// read before the toggle.
		assertEquals(speed * 1.8, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
		assertEquals(armor + 4.0, player.getAttributeValue(Attributes.ARMOR), 1.0E-9);
		session.tick();
		// The animation payload is checked after a tick, so that it has been sent.
		assertTrue(session.sentToClient(RaitonChakuraModeAnimationPayload.class)
				.contains(new RaitonChakuraModeAnimationPayload(player.getId(), true)));
		session.tick(120);
		// 120 ticks drain one chakra, from 20 to 19.
		assertEquals(19, chakra(session), "1 chakra per 120 ticks");
		useSpecial(session);
		assertFalse(RaitonChakuraModo.isActive(player));
		assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
		// Turning the mode off returns both attributes to their values from before the toggle.
		assertEquals(armor, player.getAttributeValue(Attributes.ARMOR), 1.0E-9);
	}

	@Test
	void raigyakuArmsOnlyInChakuraModoAndItsArmedPunchOrThrowStrikesForEight() {
		Session session = startWithSlot(TechniqueRegistry.RAIGYAKU_SUIHEI);
		learnSpecial(session, TechniqueRegistry.RAITON_CHAKURA_MODO);
		ServerPlayer player = session.player();
		Villager punched = spawn(session, EntityType.VILLAGER, 0.0, 1.5);
		cast(session, 1);
		// Without Chakura Modo the cast does not arm the strike.
		assertFalse(RaigyakuSuihei.isArmed(player), "needs Chakura Modo");
		useSpecial(session);
		cast(session, 1);
		session.tick();
		assertTrue(RaigyakuSuihei.isArmed(player));
		assertTrue(session.sentToClient(HandTechniquePosePayload.class).contains(new HandTechniquePosePayload(player.getId(), 2, true)));
		// The base damage of 8 passes through the same scaling the game applies, so the expected
		// loss follows the player's attributes.
		float strike = ShinobiAttributeSystem.scaleNinjutsuDamage(player, 8.0F);
		// The armed punch: the damage mixin's melee path replaces the hit.
		attack(player, punched);
		assertEquals(punched.getMaxHealth() - strike, punched.getHealth(), 1.0E-4);
		// Arming costs 5, from 20 down to 15; fewer than 120 ticks have passed, so the mode's
		// drain has not taken any chakra yet.
		assertEquals(15, chakra(session));
		assertFalse(RaigyakuSuihei.isArmed(player));
		// Armed again, a thrown shuriken (2) gets the 8 at the end of its hit (RaigyakuAttackMixin).
		punched.discard();
		Villager struck = spawn(session, EntityType.VILLAGER, 0.0, 3.0);
		cast(session, 1);
		hold(player, ModItems.SHURIKEN);
		use(player);
		// tickUntil waits up to 10 ticks for the shuriken to land.
		assertTrue(tickUntil(session, 10, () -> struck.getHealth() < struck.getMaxHealth()), "hit");
		assertEquals(struck.getMaxHealth() - strike, struck.getHealth(), 1.0E-4);
		// The second arming costs another 5, from 15 to 10.
		assertEquals(10, chakra(session));
		assertFalse(RaigyakuSuihei.isArmed(player));
	}

	@Test
	void rariattoDashesIntoTheFirstTargetAhead() {
		Session session = startWithSlot(TechniqueRegistry.RAITON_RARIATTO);
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 5.0);
		ServerPlayer player = session.player();
		cast(session, 1);
		// Rariatto costs 13, from 20 to 7.
		assertEquals(7, chakra(session));
		assertTrue(tickUntil(session, 20, () -> villager.getHealth() < villager.getMaxHealth()), "hit");
		// The villager must die from the single dash hit.
		assertTrue(villager.isDeadOrDying(), "23 damage");
		assertTrue(player.getZ() > 3.0, "dashed forward: " + player.getZ());
		// One more tick lets the pose 1 payloads be sent before they are read.
		session.tick();
		var poses = session.sentToClient(HandTechniquePosePayload.class);
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 1, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 1, false)));
	}
}
