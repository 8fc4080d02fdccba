/*
 * Exercises the puppet techniques through a session. summonAndLink uses a puppet scroll on the
 * floor 2 blocks ahead, checks that exactly one puppet appears, aims at it and presses the special
 * key to link it. Each test then drives the linked puppet with attack, recall or interrupt
 * payloads, or by casting slot 1. The checks cover where the puppet hovers or guards, who takes or
 * deals damage and how much, what a capture does to a mob's speed and effects, and the Karasu
 * blades' delay, damage and poison.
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
import static dev.valsalin.technique.TechniqueTestSupport.useSpecial;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.puppet.ChikamatsuPuppetEntity;
import dev.valsalin.entity.puppet.KarasuEntity;
import dev.valsalin.entity.puppet.KuroariEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.KugutsuAttackPayload;
import dev.valsalin.network.KugutsuRecallPayload;
import dev.valsalin.network.TechniqueInterruptPayload;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/**
 * Puppet techniques (village 0, clan 0): Kugutsu no Jutsu (31, special) links a summoned puppet, which dashes on the
 * attack key; Kuroari Hokaku (32) captures with the Kuroari; Karasu Kiko Shageki (33) fires the Karasu's blades.
 */
class PuppetTechniqueTest {
	@Test
	void kugutsuLinksTheLookedAtPuppetWhichHoversAheadAndDashesIntoTheMob() {
		Session session = startFor(TechniqueRegistry.KUGUTSU_NO_JUTSU);
		ServerPlayer player = session.player();
		learnSpecial(session, TechniqueRegistry.KUGUTSU_NO_JUTSU);
		KuroariEntity puppet = summonAndLink(session, ModItems.KUROARI_SCROLL, KuroariEntity.class);
		// Twenty ticks let the linked puppet settle in front of the caster.
		session.tick(20);
		// Eyes at z 0.5 plus 5 blocks gives z 5.5, within 0.2.
		assertEquals(5.5, puppet.getZ(), 0.2, "hovers 5 blocks ahead of the eyes");
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 11.0);
		// The attack payload starts the dash; the target is 11 blocks out, beyond the hover point.
		session.sendToServer(new KugutsuAttackPayload());
		assertTrue(tickUntil(session, 10, () -> target.getHealth() < 20.0F), "the puppet dashes into the mob");
		// Expected damage: a base punch of 2 run through the player's taijutsu scaling.
		assertEquals(20.0F - ShinobiAttributeSystem.scaleTaijutsuDamage(player, 2.0F), target.getHealth(), 0.01F, "a punch of 2, scaled as the player's");
		// The player's damage-dealt stat shows that the puppet's hit is credited to the player.
		assertTrue(player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.DAMAGE_DEALT)) > 0,
				"the puppet's damage counts as the player's");
	}

	@Test
	void recallTogglesGuardModeInWhichTheNearPuppetTakesTheOwnersHits() {
		Session session = startFor(TechniqueRegistry.KUGUTSU_NO_JUTSU);
		ServerPlayer player = session.player();
		learnSpecial(session, TechniqueRegistry.KUGUTSU_NO_JUTSU);
		KuroariEntity puppet = summonAndLink(session, ModItems.KUROARI_SCROLL, KuroariEntity.class);
		Zombie attacker = spawn(session, EntityType.ZOMBIE, 0.0, 3.0);
		session.tick(20);
		// The first recall switches guard mode on, and ten ticks bring the puppet back to its
		// owner.
		session.sendToServer(new KugutsuRecallPayload());
		session.tick(10);
		assertTrue(puppet.isGuarding());
		// While guarding, the puppet sits 0.78 blocks in front of the owner along +Z, within 0.05.
		assertEquals(0.78, puppet.getZ() - player.getZ(), 0.05, "guards just in front of the owner");
		float health = puppet.getHealth();
		// The zombie at z 3 bites the player, and the bite's 3 damage lands on the puppet instead.
		attacker.doHurtTarget(session.level(), player);
		assertEquals(health - 3.0F, puppet.getHealth(), 0.01F, "the puppet takes the bite");
		assertEquals(player.getMaxHealth(), player.getHealth());
		// A second recall switches guard mode off, and 20 ticks take the puppet back out.
		session.sendToServer(new KugutsuRecallPayload());
		session.tick(20);
		assertFalse(puppet.isGuarding());
		attacker.doHurtTarget(session.level(), player);
		assertEquals(player.getMaxHealth() - 3.0F, player.getHealth(), 0.01F, "back to hovering 5 blocks out, it guards no more");
	}

	@Test
	void kuroariHokakuDashesTheLinkedKuroariOntoTheMobAndHoldsItUntilInterrupted() {
		Session session = startFor(TechniqueRegistry.KUROARI_HOKAKU_NO_JUTSU);
		ServerPlayer player = session.player();
		learnSpecial(session, TechniqueRegistry.KUGUTSU_NO_JUTSU);
		// Kuroari Hokaku is learned into slot 1, alongside the special Kugutsu.
		learn(session, TechniqueRegistry.KUROARI_HOKAKU_NO_JUTSU, 1);
		KuroariEntity puppet = summonAndLink(session, ModItems.KUROARI_SCROLL, KuroariEntity.class);
		session.tick(20);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 12.0);
		double speed = target.getAttributeValue(Attributes.MOVEMENT_SPEED);
		int chakra = chakra(session);
		cast(session, 1);
		// The capture cast costs 6 chakra.
		assertEquals(chakra - 6, chakra(session));
		assertTrue(tickUntil(session, 12, puppet::isCaptured), "the dash reaches the mob");
		// Once captured, the puppet sits on the mob's x and z.
		assertEquals(target.getX(), puppet.getX(), 0.01);
		assertEquals(target.getZ(), puppet.getZ(), 0.01);
		// While held, the mob's movement speed is 0 and it has both blindness and weakness.
		assertEquals(0.0, target.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
		assertTrue(target.hasEffect(MobEffects.BLINDNESS) && target.hasEffect(MobEffects.WEAKNESS));
		// The caster is moved 2 blocks short of the mob on z so the swing can reach.
		player.teleportTo(target.getX(), target.getY(), target.getZ() - 2.0);
		attack(player, target);
		assertEquals(20.0F, target.getHealth(), "the caster cannot hurt its own captive");
		session.sendToServer(new TechniqueInterruptPayload());
		session.tick();
		assertFalse(puppet.isCaptured());
		// Once released, the mob's speed is back to the value read before the capture.
		assertEquals(speed, target.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
		attack(player, target);
		assertTrue(target.getHealth() < 20.0F, "released, it can be hurt");
	}

	@Test
	void karasuKikoShagekiSpreadsTheBladesThenHitsAndPoisonsTheAimedMob() {
		Session session = startFor(TechniqueRegistry.KARASU_KIKO_SHAGEKI);
		ServerPlayer player = session.player();
		learnSpecial(session, TechniqueRegistry.KUGUTSU_NO_JUTSU);
		learn(session, TechniqueRegistry.KARASU_KIKO_SHAGEKI, 1);
		KarasuEntity karasu = summonAndLink(session, ModItems.KARASU_SCROLL, KarasuEntity.class);
		session.tick(20);
		Villager target = spawn(session, EntityType.VILLAGER, 0.0, 12.0);
		// The caster aims at the centre of the mob's box before casting.
		lookAt(player, target.getBoundingBox().getCenter());
		int chakra = chakra(session);
		cast(session, 1);
		assertEquals(chakra - KarasuKikoShageki.CHAKRA_COST, chakra(session));
		// Thirty ticks into the 40-tick spread, the mob is still untouched.
		session.tick(30);
		assertEquals(20.0F, target.getHealth(), "the blades spread for 40 ticks first");
		// Up to 30 more ticks, past the 40-tick spread, for the blades to arrive.
		assertTrue(tickUntil(session, 30, () -> target.getHealth() < 20.0F), "the blades reach the mob");
		assertEquals(20.0F - KarasuKikoShageki.DIRECT_DAMAGE, target.getHealth(), 0.01F);
		assertTrue(target.hasEffect(MobEffects.POISON));
		// The Karasu must come within 2 blocks of the mob, a squared distance under 4.
		assertTrue(tickUntil(session, 40, () -> karasu.distanceToSqr(target) < 4.0), "the Karasu reassembles at the impact");
	}

	/** The scroll used on the floor 2 blocks ahead summons the puppet; looking at it and pressing the special key links it. */
	private static <T extends ChikamatsuPuppetEntity> T summonAndLink(Session session, Item scroll, Class<T> type) {
		ServerPlayer player = session.player();
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(scroll));
		// Using the scroll on the top face of block (0, 63, 2), hit at (0.5, 64, 2.5), places the
		// puppet 2 blocks ahead on the floor.
		player.connection.handleUseItemOn(InteractionHand.MAIN_HAND,
				new BlockHitResult(new Vec3(0.5, 64.0, 2.5), Direction.UP, new BlockPos(0, 63, 2), false));
		assertTrue(player.getMainHandItem().isEmpty(), "the scroll is spent");
		// The box spans x -5..5, y 60..70 and z -5..8 around the summon spot, and exactly one
		// puppet of the given type is expected.
		List<T> puppets = session.level().getEntitiesOfClass(type, new AABB(-5, 60, -5, 5, 70, 8));
		assertEquals(1, puppets.size());
		T puppet = puppets.get(0);
		// Aiming at 55% of the puppet's height makes the look land on its body.
		lookAt(player, puppet.position().add(0.0, puppet.getBbHeight() * 0.55, 0.0));
		useSpecial(session);
		assertTrue(puppet.isControlled(), "linked");
		// The pitch is reset to level, so the caster looks straight ahead again after aiming at
		// the puppet.
		player.setXRot(0.0F);
		return puppet;
	}

	/**
	 * Sets only the pitch toward the point: the vertical gap over the horizontal distance, negated
	 * so that a point below the eyes gives a positive, downward pitch. The yaw is left as it is,
	 * so the point must already lie in the facing direction.
	 */
	private static void lookAt(ServerPlayer player, Vec3 point) {
		Vec3 delta = point.subtract(player.getEyePosition());
		player.setXRot((float) Math.toDegrees(Math.atan2(-delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z))));
	}
}
