package dev.valsalin.entity.companion;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.rightClick;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.CompanionLevelUpPayload;
import dev.valsalin.network.CompanionRemovePayload;
import dev.valsalin.network.CompanionRenamePayload;
import dev.valsalin.network.CompanionSyncPayload;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Inuzuka dog: named, levelled with points, fed, told to sit, perched, ridden when adult (jumping with its rider, who takes no harm), following (again once its target died), biting (the bite counted as the owner's damage), and removed for good. */
class InuzukaDogTest {
	@Test
	void ownerRaisesAndLooksAfterTheDog() {
		Session session = Journeys.startOnPath("Kiba", 2, 2);
		ServerPlayer kiba = session.player();
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(kiba);
		assertNotNull(dog);

		session.sendToServer(new CompanionRenamePayload("  Akamaru  "));
		session.tick();
		assertEquals("Akamaru", ShinobiPlayerData.getInuzukaDogName(kiba));
		assertEquals("Akamaru", dog.getName().getString());
		assertEquals("Akamaru", session.sentToClient(CompanionSyncPayload.class).getLast().name());

		// Hurt, then fed a dango (nutrition 5): healed by 5, one dango eaten.
		dog.hurtServer(session.level(), dog.damageSources().generic(), 8.0F);
		hold(kiba, ModItems.DANGO_FOOD);
		kiba.getMainHandItem().setCount(2);
		rightClick(kiba, dog);
		assertEquals(17.0F, dog.getHealth(), 0.001F);
		assertEquals(1, kiba.getMainHandItem().getCount());

		// Sneak-click with an empty hand: sits; a plain click on the young dog perches it on the owner's head.
		hold(kiba, null);
		kiba.setShiftKeyDown(true);
		rightClick(kiba, dog);
		assertTrue(dog.isOrderedToSit());
		kiba.setShiftKeyDown(false);
		rightClick(kiba, dog);
		assertTrue(dog.isPerchedOnOwner());
		session.tick();
		assertEquals(kiba.getBoundingBox().maxY + 0.02, dog.getY(), 0.001);
		rightClick(kiba, dog);
		assertFalse(dog.isPerchedOnOwner());

		// 22 attribute points become 22 dog points; 22 level-ups make the adult dog (max health 31), which the owner rides.
		session.command("/shinobi attributes points Kiba 22");
		assertEquals(22, ShinobiPlayerData.getInuzukaDogPoints(kiba));
		for (int i = 0; i < 22; i++) {
			session.sendToServer(CompanionLevelUpPayload.INSTANCE);
		}
		session.tick();
		assertEquals(23, ShinobiPlayerData.getInuzukaDogLevel(kiba));
		assertTrue(dog.isAdultForm());
		assertEquals(31.0F, dog.getMaxHealth(), 0.001F);
		rightClick(kiba, dog);
		assertSame(dog, kiba.getVehicle());

		session.sendToServer(CompanionRemovePayload.INSTANCE);
		session.tick();
		assertTrue(dog.isRemoved());
		assertTrue(ShinobiPlayerData.isInuzukaDogRemoved(kiba));
		assertEquals(-1, session.sentToClient(CompanionSyncPayload.class).getLast().entityId());
	}

	@Test
	void dogRulesForBlankNamesPointsAndTheDownedState() {
		Session session = Journeys.startOnPath("Hana", 2, 2);
		ServerPlayer hana = session.player();
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(hana);

		// The payload's codec carries at most 24 characters; a blank name gives the default one.
		session.sendToServer(new CompanionRenamePayload("   "));
		session.tick();
		assertEquals("Собачка", ShinobiPlayerData.getInuzukaDogName(hana));

		// No points: a level-up changes nothing.
		session.sendToServer(CompanionLevelUpPayload.INSTANCE);
		session.tick();
		assertEquals(1, ShinobiPlayerData.getInuzukaDogLevel(hana));

		// A lethal blow downs the dog instead of killing it; downed, it takes no damage; an onigiri (6) revives it at 6.
		dog.hurtServer(session.level(), dog.damageSources().generic(), 100.0F);
		session.tick();
		assertTrue(dog.isDowned());
		assertTrue(dog.isAlive());
		assertEquals(0.0F, session.sentToClient(CompanionSyncPayload.class).getLast().currentHealth());
		assertFalse(dog.hurtServer(session.level(), dog.damageSources().generic(), 1.0F));
		hold(hana, null);
		rightClick(hana, dog);
		assertFalse(dog.isPerchedOnOwner(), "a downed dog ignores other clicks");
		hold(hana, ModItems.ONIGIRI_FOOD);
		rightClick(hana, dog);
		assertFalse(dog.isDowned());
		assertEquals(6.0F, dog.getHealth(), 0.001F);

		// Removed for good: renaming is ignored and no dog comes back when the player leaves and joins again.
		session.sendToServer(CompanionRemovePayload.INSTANCE);
		session.sendToServer(new CompanionRenamePayload("Kuromaru"));
		session.tick();
		assertEquals("Собачка", ShinobiPlayerData.getInuzukaDogName(hana));
		session.removePlayer(hana);
		ServerPlayer back = session.rejoin(hana);
		session.tick();
		assertTrue(ShinobiPlayerData.getInuzukaDogUuid(back).isBlank());
		assertTrue(session.level().getEntitiesOfClass(InuzukaDogEntity.class, back.getBoundingBox().inflate(64)).isEmpty());
	}

	@Test
	void riddenAdultDogJumpsOncePerPressOfTheRidersJumpKey() {
		Session session = Journeys.startOnPath("Kiba", 2, 2);
		ServerPlayer kiba = session.player();
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(kiba);
		ShinobiPlayerData.setInuzukaDogLevel(kiba, 23);
		session.tick();
		hold(kiba, null);
		rightClick(kiba, dog);
		assertSame(dog, kiba.getVehicle());
		float health = kiba.getHealth();
		assertTrue(tickUntil(session, 20, dog::onGround));
		double ground = dog.getY();
		KeyMapping jump = session.client().options.keyJump;
		jump.setDown(true);
		assertTrue(tickUntil(session, 5, () -> dog.getY() > ground + 0.3), "leaves the ground");
		assertTrue(tickUntil(session, 40, dog::onGround), "lands");
		session.tick(10);
		assertEquals(ground, dog.getY(), 1.0E-6, "the key held down: no second jump");
		jump.setDown(false);
		session.tick();
		jump.setDown(true);
		assertTrue(tickUntil(session, 5, () -> dog.getY() > ground + 0.3), "a new press jumps again");
		session.tick(40);
		assertEquals(health, kiba.getHealth(), "riding on flat ground does not hurt the rider");
	}

	@Test
	void dogFollowsItsOwnerUnlessSittingAndBitesWhatTheOwnerHits() {
		Session session = Journeys.startOnPath("Kiba", 2, 2);
		ServerPlayer kiba = session.player();
		InuzukaDogEntity dog = InuzukaDogSystem.getDog(kiba);
		hold(kiba, null);
		kiba.setShiftKeyDown(true);
		rightClick(kiba, dog);
		kiba.teleportTo(0.5, 64, 16.5);
		session.tick(40);
		assertTrue(dog.distanceTo(kiba) > 10, "a sitting dog stays");

		kiba.teleportTo(dog.getX(), 64, dog.getZ() + 2);
		rightClick(kiba, dog);
		kiba.setShiftKeyDown(false);
		kiba.teleportTo(0.5, 64, 16.5);
		assertTrue(tickUntil(session, 100, () -> dog.distanceTo(kiba) < 3), "the dog comes to its owner");

		Pig pig = spawn(session, EntityType.PIG, 0, -6);
		attack(kiba, pig);
		int dealt = kiba.getStats().getValue(Stats.CUSTOM.get(Stats.DAMAGE_DEALT));
		float health = pig.getHealth();
		assertTrue(tickUntil(session, 60, () -> pig.getLastHurtByMob() == dog), "the dog bites the owner's victim");
		// The bite counts as the owner's damage dealt, in tenths of health (LivingEntityDamageMixin).
		assertEquals(dealt + Math.round((health - pig.getHealth()) * 10.0F), kiba.getStats().getValue(Stats.CUSTOM.get(Stats.DAMAGE_DEALT)));

		// Its target dead, the dog follows its owner again.
		pig.hurtServer(session.level(), kiba.damageSources().playerAttack(kiba), 100.0F);
		kiba.teleportTo(0.5, 64, -22.5);
		assertTrue(tickUntil(session, 100, () -> dog.distanceTo(kiba) < 3), "the dog follows once its target died");
	}
}
