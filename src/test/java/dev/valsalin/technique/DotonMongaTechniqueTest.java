/*
 * Covers the three Monga Doton techniques and the rule that Kengan and Suiton Gosuiwan cannot both
 * run. Each test starts with a technique in slot 1 and checks chakra against a starting 20, along
 * with the ARMOR and MOVEMENT_SPEED attribute values, the player's flight abilities and
 * HandTechniquePosePayload messages. Kengan and Kajugan are paid when a hit lands through attack,
 * not when they are cast. Keijugan drains chakra over time until a TechniqueInterruptPayload ends
 * it.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Monga clan's Doton: Kengan (12), Keijugan (13), Kajugan (14). */
class DotonMongaTechniqueTest {
	@Test
	void kenganArmsTheFistAndEachHitSpendsChakraAndKnocksBack() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_KENGAN_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 1.5);
		// Armor is read before the cast so that the +4 bonus and its later removal are measured
		// against the player's own base value.
		double armor = player.getAttributeValue(Attributes.ARMOR);
		cast(session, 1);
		assertEquals(20, chakra(session), "nothing spent on activation");
		assertEquals(armor + 4.0, player.getAttributeValue(Attributes.ARMOR), 1.0E-9);
		attack(player, villager);
		assertEquals(villager.getMaxHealth() - 5.0F, villager.getHealth(), 1.0E-4, "the armed fist's hit");
		assertEquals(15, chakra(session));
		// The villager stands 1.5 blocks ahead on z, so the knockback is along +z at 1.28, with an
		// upward lift of at least 0.30.
		assertEquals(1.28, villager.getDeltaMovement().z, 1.0E-9);
		assertTrue(villager.getDeltaMovement().y >= 0.30);
		// Four chakra is one short of the 5 that each armed hit costs, so this attack goes unpaid
		// and must end the fist and remove its armor.
		ChakraSystem.setChakra(player, 4);
		attack(player, villager);
		assertFalse(DotonKenganNoJutsu.isActive(player), "unpaid hit ends the fist");
		assertEquals(armor, player.getAttributeValue(Attributes.ARMOR), 1.0E-9);
		// One tick lets the pose payloads go out; pose 4 must have been sent both on and off.
		session.tick();
		var poses = session.sentToClient(HandTechniquePosePayload.class);
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 4, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 4, false)));
	}

	@Test
	void keijuganGrantsFlightDrainingChakraAndRestoresItOnInterrupt() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_KEIJUGAN_NO_JUTSU);
		ServerPlayer player = session.player();
		cast(session, 1);
		assertTrue(player.getAbilities().mayfly && player.getAbilities().flying);
		session.tick(40);
		// Forty ticks of flight cost exactly one chakra, taking it from 20 to 19.
		assertEquals(19, chakra(session), "1 chakra per 40 ticks");
		session.sendToServer(TechniqueInterruptPayload.INSTANCE);
		session.tick();
		assertFalse(DotonKeijuganNoJutsu.isActive(player));
		// Both flags were false before the cast, so after the interrupt they must be false again
		// and not left on.
		assertFalse(player.getAbilities().mayfly || player.getAbilities().flying, "own flags restored");
	}

	@Test
	void kajuganArmsTheNextHitWhichPetrifiesTheTarget() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_KAJUGAN_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 1.5);
		cast(session, 1);
		assertTrue(DotonKajuganNoJutsu.isArmed(player));
		// Arming is free; the full 15 is taken when the armed hit lands, which leaves 5.
		assertEquals(20, chakra(session), "paid on the hit");
		attack(player, villager);
		assertEquals(villager.getMaxHealth() - 8.0F, villager.getHealth(), 1.0E-4, "the armed hit");
		assertEquals(5, chakra(session));
		assertFalse(DotonKajuganNoJutsu.isArmed(player));
		assertTrue(villager.hasEffect(MobEffects.WEAKNESS));
		// A movement speed of exactly 0 holds the villager in place; after 200 ticks any positive
		// value shows the hold was lifted.
		assertEquals(0.0, villager.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9, "immobilised");
		session.tick(200);
		assertTrue(villager.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0, "released after 200 ticks");
		var poses = session.sentToClient(HandTechniquePosePayload.class);
		// The pose 5 payloads carry the villager's id, not the player's.
		assertTrue(poses.contains(new HandTechniquePosePayload(villager.getId(), 5, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(villager.getId(), 5, false)));
	}

	@Test
	void kenganAndGosuiwanReplaceEachOther() {
		Session session = startWithSlot(TechniqueRegistry.DOTON_KENGAN_NO_JUTSU);
		// Gosuiwan is learned into slot 2 so that the two techniques can be cast one after the
		// other.
		learn(session, TechniqueRegistry.SUITON_GOSUIWAN_NO_JUTSU, 2);
		ServerPlayer player = session.player();
		double armor = player.getAttributeValue(Attributes.ARMOR);
		cast(session, 2);
		assertTrue(SuitonGosuiwanNoJutsu.isActive(player));
		cast(session, 1);
		assertTrue(DotonKenganNoJutsu.isActive(player));
		assertFalse(SuitonGosuiwanNoJutsu.isActive(player), "Kengan ends Gosuiwan");
		// The armor bonuses must not stack: with either technique active the value is the base
		// plus 4, never plus 8.
		assertEquals(armor + 4.0, player.getAttributeValue(Attributes.ARMOR), 1.0E-9, "one armor bonus");
		cast(session, 2);
		assertTrue(SuitonGosuiwanNoJutsu.isActive(player));
		assertFalse(DotonKenganNoJutsu.isActive(player), "Gosuiwan ends Kengan");
		assertEquals(armor + 4.0, player.getAttributeValue(Attributes.ARMOR), 1.0E-9);
	}
}
