/*
 * Checks the three bubble techniques, each of which needs the bubble stick in hand. Homatsu is
 * charged by a client payload and blows a projectile. Homatsu Koushu charges through item use into
 * a shield that absorbs bites. Kibakuho fires a volley after a held use. Each test reads chakra
 * before casting and asserts the difference, and counts projectile entities inside a fixed search
 * box. The last test casts the three in turn to show that starting one ends the others.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.hold;
import static dev.valsalin.technique.TechniqueTestSupport.learn;
import static dev.valsalin.technique.TechniqueTestSupport.startUsing;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static dev.valsalin.technique.TechniqueTestSupport.stopUsing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.projectile.HomatsuBubbleProjectile;
import dev.valsalin.entity.projectile.KibakuhoBubbleProjectile;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.HomatsuChargePayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The Gasu clan's bubbles, all needing the bubble stick: Homatsu (18), Homatsu Koushu (19) with its absorb rule, Kibakuho (20). */
class GasuBubbleTechniqueTest {
	/**
	 * Search box 80 blocks across and from y 0 to y 200, centred on the origin. It is large enough
	 * to hold every bubble spawned near the player's start.
	 */
	private static final AABB AROUND = new AABB(-40, 0, -40, 40, 200, 40);

	@Test
	void homatsuChargesWhileHeldAndBlowsOneBubblePerFourChakra() {
		Session session = startWithSlot(TechniqueRegistry.SUITON_HOMATSU_NO_JUTSU);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 6.0);
		// Cast without the stick: the technique is not readied.
		cast(session, 1);
		assertFalse(HomatsuNoJutsu.isReady(player), "needs the bubble stick");
		hold(session, ModItems.BUBBLE_STICK);
		int before = chakra(session);
		cast(session, 1);
		assertTrue(HomatsuNoJutsu.isReady(player));
		// The charge starts from a client payload, not from item use. At 1 chakra per 4 ticks, 17
		// ticks drain 4 (at ticks 4, 8, 12 and 16).
		session.sendToServer(new HomatsuChargePayload(true));
		session.tick(17);
		assertEquals(before - 4, chakra(session), "1 chakra per 4 ticks");
		// Ending the charge blows the bubbles on the next tick. The 4 chakra spent buy one bubble,
		// so exactly one is in the box.
		session.sendToServer(new HomatsuChargePayload(false));
		session.tick();
		assertEquals(1, session.level().getEntitiesOfClass(HomatsuBubbleProjectile.class, AROUND).size());
		assertFalse(HomatsuNoJutsu.isReady(player), "used up");
		// The slow bubble gets up to 200 ticks to reach the villager 6 blocks ahead.
		assertTrue(tickUntil(session, 200, () -> villager.getHealth() < villager.getMaxHealth()), "the bubble reaches the aimed target");
		float damage = ShinobiAttributeSystem.scaleNinjutsuDamage(player, 8.0F);
		// Health drops by exactly one bubble's damage, so no second hit has landed.
		assertEquals(villager.getMaxHealth() - damage, villager.getHealth(), 1.0E-4, "one bubble's 8, scaled by agility");
		var poses = session.sentToClient(HandTechniquePosePayload.class);
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 9, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 3, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 9, false)));
	}

	@Test
	void koushuShieldRisesAfterAFullChargeAndAbsorbsFifteenDamage() {
		Session session = startWithSlot(TechniqueRegistry.SUITON_HOMATSU_KOUSHU);
		ServerPlayer player = session.player();
		hold(session, ModItems.BUBBLE_STICK);
		int before = chakra(session);
		cast(session, 1);
		// Koushu charges through item use. Releasing after 30 ticks is too early, so no shield
		// rises and no chakra is taken.
		startUsing(session);
		session.tick(30);
		stopUsing(session);
		session.tick();
		assertFalse(HomatsuKoushuNoJutsu.isActive(player), "released early: no shield");
		assertEquals(before, chakra(session));
		startUsing(session);
		// A 60-tick use completes the charge, and the 5 chakra is taken before the release.
		session.tick(60);
		assertEquals(before - 5, chakra(session), "paid when charged");
		stopUsing(session);
		session.tick();
		assertTrue(HomatsuKoushuNoJutsu.isActive(player));
		// A wolf biting for 10, 2.5 blocks off: too far for the player's own body, in reach of the bubble.
		Wolf wolf = spawn(session, EntityType.WOLF, 0.0, 2.5);
		// The shield absorbs 15, so a bite of 10 only wears it down, and the second bite breaks
		// it.
		wolf.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10.0);
		wolf.setTarget(player);
		session.tick();
		assertTrue(wolf.swinging, "it bites the bubble at once");
		assertTrue(HomatsuKoushuNoJutsu.isActive(player), "10 of 15 absorbed");
		// Player health is still full, so the absorbed bite never reached the player.
		assertEquals(player.getMaxHealth(), player.getHealth());
		assertTrue(tickUntil(session, 20, () -> !HomatsuKoushuNoJutsu.isActive(player)), "the second bite breaks it");
		assertEquals(player.getMaxHealth(), player.getHealth(), "the breaking bite is cancelled too");
		// Once the shield is gone, a later bite within 40 ticks hurts the player.
		assertTrue(tickUntil(session, 40, () -> player.getHealth() < player.getMaxHealth()), "then bites land");
		var poses = session.sentToClient(HandTechniquePosePayload.class);
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 10, true)));
		assertTrue(poses.contains(new HandTechniquePosePayload(player.getId(), 10, false)));
	}

	@Test
	void kibakuhoFiresTwentyBubblesAfterThreeSecondsOfUse() {
		Session session = startWithSlot(TechniqueRegistry.KIBAKUHO);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 0.0, 4.0);
		hold(session, ModItems.BUBBLE_STICK);
		int before = chakra(session);
		cast(session, 1);
		startUsing(session);
		// 59 ticks of use cost nothing yet. The sixtieth tick fires the volley and takes 15
		// chakra.
		session.tick(59);
		assertEquals(before, chakra(session));
		session.tick();
		assertEquals(before - 15, chakra(session));
		// All 20 bubbles appear on that one tick.
		assertEquals(20, session.level().getEntitiesOfClass(KibakuhoBubbleProjectile.class, AROUND).size());
		assertFalse(player.isUsingItem(), "the use is stopped");
		// The bubbles get up to 320 ticks to burst near the villager 4 blocks ahead.
		assertTrue(tickUntil(session, 320, () -> villager.getHealth() < villager.getMaxHealth()), "a bubble bursts near the target");
		// The caster stands close to the bursts but keeps full health.
		assertEquals(player.getMaxHealth(), player.getHealth(), "the caster is spared");
	}

	@Test
	void eachBubbleTechniqueStopsTheOthers() {
		Session session = startWithSlot(TechniqueRegistry.SUITON_HOMATSU_NO_JUTSU);
		learn(session, TechniqueRegistry.SUITON_HOMATSU_KOUSHU, 2);
		learn(session, TechniqueRegistry.KIBAKUHO, 3);
		ServerPlayer player = session.player();
		hold(session, ModItems.BUBBLE_STICK);
		int before = chakra(session);
		cast(session, 1);
		assertTrue(HomatsuNoJutsu.isReady(player));
		// Casting Koushu ends the readied Homatsu.
		cast(session, 2);
		assertFalse(HomatsuNoJutsu.isReady(player), "Koushu ends Homatsu");
		// Casting Kibakuho interrupts Koushu, so the 60-tick use after it charges only Kibakuho:
		// one cost of 15, with no Koushu 5 on top.
		cast(session, 3);
		startUsing(session);
		session.tick(60);
		assertEquals(before - 15, chakra(session), "only Kibakuho charged: Koushu was interrupted");
		assertFalse(HomatsuKoushuNoJutsu.isActive(player));
	}
}
