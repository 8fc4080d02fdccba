/*
 * Tests Sotoro, which merges a player riding their adult Inuzuka dog into one mounted form. The
 * cast is refused until the dog is grown and being ridden. While the form is active, its health is
 * the sum of the rider's and the dog's, both are invisible, the dog's AI is off, and damage to
 * either is refused. Ending the form hands its remaining health back: with half the pool left,
 * each gets half their own health. Depleting the form downs the dog and kills the rider.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.rightClick;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.entity.companion.SotoroEntity;
import dev.valsalin.network.SotoroAttackPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Inuzuka clan's Jinju Kongo Henge Sotoro (id 58): rider and adult dog merge into one form. */
class InuzukaSotoroTest {
	@Test
	void sotoroNeedsTheRiddenAdultDogThenMergesAndStrikesFromReach() {
		Session session = startWithSlot(TechniqueRegistry.JINJU_KONGO_HENGE_SOTORO);
		ServerPlayer player = session.player();
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		assertNotNull(dog, "the clan's dog joined at the start of the path");
		cast(session, 1);
		// Cast while not riding the dog: refused.
		assertFalse(JinjuKongoHengeSotoro.isActive(player), "refused while not riding the dog");
		// A dog raised to level 23 (22 bought levels) has grown into its adult form.
		ShinobiPlayerData.setInuzukaDogLevel(player, 23);
		// One tick lets the dog take its adult form after the level is set.
		session.tick();
		assertTrue(dog.isAdultForm());
		// Interacting with the dog mounts the player on it.
		player.connection.handleInteract(dog, InteractionHand.MAIN_HAND);
		assertEquals(dog, player.getVehicle());
		// The form's health should equal this sum, which is read before the cast.
		float combined = player.getHealth() + dog.getHealth();
		cast(session, 1);
		assertTrue(JinjuKongoHengeSotoro.isActive(player));
		// The form replaces the dog as the player's vehicle.
		SotoroEntity form = assertInstanceOf(SotoroEntity.class, player.getVehicle());
		assertEquals(combined, form.getHealth(), 1.0E-4);
		assertTrue(player.isInvisible() && dog.isInvisible() && dog.isNoAi());
		int chakra = chakra(session);
		session.tick(100);
		// 100 ticks of upkeep take exactly one chakra.
		assertEquals(chakra - 1, chakra(session), "one chakra of upkeep every 100 ticks");
		Zombie zombie = spawn(session, EntityType.ZOMBIE, 3.0, 0.0);
		// Both hurtServer calls return false, so neither the rider nor the dog takes the zombie's
		// hit.
		assertFalse(player.hurtServer(session.level(), player.damageSources().mobAttack(zombie), 4.0F), "the form shields its rider");
		assertFalse(dog.hurtServer(session.level(), dog.damageSources().mobAttack(zombie), 4.0F), "and its dog");
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 7.0);
		// The villager is 7 blocks away: inside the form's reach of 9.5 + 3, but beyond the plain
		// reach used in InuzukaTechniqueTest.
		assertEquals(InteractionResult.SUCCESS, rightClick(player, target), "the form's reach (9.5 + 3)");
		float health = target.getHealth();
		// The attack payload names the target by entity id. The expected hit is the scaled attack
		// damage plus the form's flat 2.
		session.sendToServer(new SotoroAttackPayload(target.getId()));
		session.tick();
		float hit = ShinobiAttributeSystem.scaleTaijutsuDamage(player, (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE)) + 2.0F;
		assertEquals(health - hit, target.getHealth(), 1.0E-4, "struck from 7 blocks, with the form's +2");
		// A second cast ends the form, removes it, dismounts the player, makes both visible again
		// and turns the dog's AI back on.
		cast(session, 1);
		assertFalse(JinjuKongoHengeSotoro.isActive(player), "a second cast ends the form");
		assertNull(player.getVehicle());
		assertTrue(form.isRemoved());
		assertFalse(player.isInvisible() || dog.isInvisible() || dog.isNoAi());
	}

	@Test
	void sotoroSharesTheFormsRemainingHealthOnExitAndDepletingItDownsTheDogAndKillsTheRider() {
		Session session = startWithSlot(TechniqueRegistry.JINJU_KONGO_HENGE_SOTORO);
		ServerPlayer player = session.player();
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		ShinobiPlayerData.setInuzukaDogLevel(player, 23);
		session.tick();
		player.connection.handleInteract(dog, InteractionHand.MAIN_HAND);
		float playerHealth = player.getHealth();
		float dogHealth = dog.getHealth();
		cast(session, 1);
		SotoroEntity form = assertInstanceOf(SotoroEntity.class, player.getVehicle());
		// This takes away half of the form's pool.
		form.hurtServer(session.level(), form.damageSources().generic(), form.getHealth() / 2.0F);
		cast(session, 1);
		// On exit each of them gets back half of the health they had when the form was cast,
		// within 0.001.
		assertEquals(playerHealth / 2.0F, player.getHealth(), 1.0E-3, "half the pool left: half the rider's health");
		assertEquals(dogHealth / 2.0F, dog.getHealth(), 1.0E-3);
		// The player remounts and casts again, making a fresh form for the lethal case.
		player.connection.handleInteract(dog, InteractionHand.MAIN_HAND);
		cast(session, 1);
		SotoroEntity second = assertInstanceOf(SotoroEntity.class, player.getVehicle());
		// Damage of 5 more than the whole pool depletes the form.
		second.hurtServer(session.level(), second.damageSources().generic(), second.getHealth() + 5.0F);
		assertFalse(JinjuKongoHengeSotoro.isActive(player));
		assertTrue(player.isDeadOrDying(), "the rider falls with the form");
		assertTrue(dog.isDowned());
		assertTrue(second.isRemoved());
	}
}
