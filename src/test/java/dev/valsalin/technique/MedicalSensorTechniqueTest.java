/*
 * Checks the sensor and healing side of the medical/sensor clan through a session. It covers
 * Kanchi's mark and clear payloads, which villagers count as chakra bearers, Shosen's
 * range-limited heal driven by repeated client heal-target payloads, and the bare-hand Kairiki
 * punch that costs chakra. Each test reads chakra, mob state or the payloads the server sent to
 * the client after ticking.
 */
package dev.valsalin.technique;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.technique.TechniqueTestSupport.cast;
import static dev.valsalin.technique.TechniqueTestSupport.chakra;
import static dev.valsalin.technique.TechniqueTestSupport.hold;
import static dev.valsalin.technique.TechniqueTestSupport.learnSpecial;
import static dev.valsalin.technique.TechniqueTestSupport.startFor;
import static dev.valsalin.technique.TechniqueTestSupport.startWithSlot;
import static dev.valsalin.technique.TechniqueTestSupport.useSpecial;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.genin.GeninEntity;
import dev.valsalin.network.KanchiSensorClearPayload;
import dev.valsalin.network.KanchiSensorMarkPayload;
import dev.valsalin.network.ShosenActiveAnimationPayload;
import dev.valsalin.network.ShosenHealTargetPayload;
import dev.valsalin.villager.AcademyTeacherBootstrap;
import dev.valsalin.villager.ServiceVillagers;
import dev.valsalin.villager.YouthSenseiBootstrap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Session;

/**
 * The medical/sensor clan: Kanchi (1), which also senses the shinobi villagers, Shosen (2), and the Kairiki punch
 * (special 63's bare-hand hit).
 */
class MedicalSensorTechniqueTest {
	@Test
	void kanchiMarksChakraBearersInRangeForItsDuration() {
		Session session = startWithSlot(TechniqueRegistry.KANCHI_NO_JUTSU);
		GeninEntity genin = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 0.0, 6.0);
		Villager villager = spawn(session, EntityType.VILLAGER, 3.0, 0.0);
		GeninEntity farGenin = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 0.0, 31.0);
		cast(session, 1);
		// 17 chakra are left once the cast is paid.
		assertEquals(17, chakra(session));
		session.tick();
		var marks = session.sentToClient(KanchiSensorMarkPayload.class);
		// The genin 6 blocks ahead is marked with its id paired with 7.
		assertTrue(marks.contains(new KanchiSensorMarkPayload(genin.getId(), 7)), "genin marked");
		assertTrue(marks.stream().noneMatch(mark -> mark.entityId() == villager.getId()), "a plain villager has no chakra");
		// The far genin stands at 31 blocks, one past the 30-block range.
		assertTrue(marks.stream().noneMatch(mark -> mark.entityId() == farGenin.getId()), "beyond 30 blocks");
		cast(session, 1);
		// A second cast while the marks are live changes nothing, not even chakra.
		assertEquals(17, chakra(session), "no recast while active");
		// The clear payload must arrive within 110 ticks, which ends the duration.
		assertTrue(tickUntil(session, 110, () -> !session.sentToClient(KanchiSensorClearPayload.class).isEmpty()), "cleared at the end");
		// Every mark payload sent so far is counted, the first send and the refreshes alike.
		int refreshes = session.sentToClient(KanchiSensorMarkPayload.class).size();
		// A 4-tick refresh over about 100 ticks gives some 25 sends, so more than 20 is expected.
		assertTrue(refreshes > 20, "refreshed every 4 ticks: " + refreshes);
	}

	/** Of the villagers, the academy teacher and the youth sensei bear chakra (VillagerChakraBearerMixin). */
	@Test
	void kanchiMarksTheAcademyTeacherAndTheYouthSensei() {
		Session session = startWithSlot(TechniqueRegistry.KANCHI_NO_JUTSU);
		// Both are spawned through the service villager helper at fixed spots, 4 blocks out on +Z
		// and on +X.
		Villager teacher = ServiceVillagers.spawn(session, AcademyTeacherBootstrap.ACADEMY_TEACHER, new BlockPos(0, 64, 4));
		Villager sensei = ServiceVillagers.spawn(session, YouthSenseiBootstrap.YOUTH_SENSEI, new BlockPos(4, 64, 0));
		cast(session, 1);
		session.tick();
		// Only the marked ids are compared, not the payloads' second field.
		var marked = session.sentToClient(KanchiSensorMarkPayload.class).stream().map(KanchiSensorMarkPayload::entityId).toList();
		assertTrue(marked.contains(teacher.getId()), "teacher marked");
		assertTrue(marked.contains(sensei.getId()), "sensei marked");
	}

	@Test
	void shosenHealsTheAimedPlayerForChakra() {
		Session session = startWithSlot(TechniqueRegistry.SHOSEN_JUTSU);
		ServerPlayer patient = session.addPlayer("Alex", false);
		// Yaw 180 turns the patient toward the caster, and z 2.5 puts it 2 blocks ahead, within
		// range.
		patient.moveTo(0.5, 64, 2.5, 180.0F, 0.0F);
		patient.setHealth(10.0F);
		cast(session, 1);
		// The cast itself sends one animation payload; healing waits for heal-target payloads.
		assertEquals(1, session.sentToClient(ShosenActiveAnimationPayload.class).size());
		// Moved to z 5.5, 5 blocks away and beyond 4.25.
		patient.moveTo(0.5, 64, 5.5, 180.0F, 0.0F);
		// The client names its heal target each tick, and 30 such requests out of range must do
		// nothing.
		for (int i = 0; i < 30; i++) {
			session.sendToServer(new ShosenHealTargetPayload(patient.getId()));
			session.tick();
		}
		assertEquals(10.0F, patient.getHealth(), "beyond 4.25 blocks");
		assertEquals(20, chakra(session));
		patient.moveTo(0.5, 64, 2.5, 180.0F, 0.0F);
		// The heal payload is resent from inside the condition, so requests keep going out while
		// the ticks run.
		boolean healed = tickUntil(session, 60, () -> {
			session.sendToServer(new ShosenHealTargetPayload(patient.getId()));
			return patient.getHealth() > 10.0F;
		});
		assertTrue(healed, "healed");
		// One heal step gives +2 health for 1 chakra: health goes from 10 to 12 and chakra from 20
		// to 19.
		assertEquals(12.0F, patient.getHealth());
		assertEquals(19, chakra(session));
	}

	@Test
	void kairikiPunchSpendsChakraForMoreDamageAndKnockback() {
		Session session = startFor(TechniqueRegistry.CHAKURA_KYOKA_KAIRIKI);
		learnSpecial(session, TechniqueRegistry.CHAKURA_KYOKA_KAIRIKI);
		ServerPlayer player = session.player();
		Villager villager = spawn(session, EntityType.VILLAGER, 1.5, 0.0);
		useSpecial(session);
		assertTrue(ChakuraKyokaKairiki.isActive(player));
		int before = chakra(session);
		attack(player, villager);
		// Expected punch: the base attack damage scaled as taijutsu, then multiplied by 1.3.
		float punch = ShinobiAttributeSystem.scaleTaijutsuDamage(player, (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE)) * 1.3F;
		assertEquals(villager.getMaxHealth() - punch, villager.getHealth(), 1.0E-4, "the bare-hand hit, times 1.3");
		assertEquals(before - 5, chakra(session));
		// The villager stands at x +1.5, so the knockback pushes it 0.78 along +x.
		assertEquals(0.78, villager.getDeltaMovement().x, 1.0E-9);
		hold(session, Items.STICK);
		attack(player, villager);
		// With a stick in hand, the hit costs no chakra.
		assertEquals(before - 5, chakra(session), "only bare hands");
	}
}
