/*
 * Walks the academy teacher's dialogue through the numbered actions the client sends. Action 1
 * starts the armor-stand quest and hands over a bingo book, action 2 runs the Bunshin
 * demonstration, action 3 gives the Genin reward and action 4 ends the talk. The teacher has no AI
 * while a student is talking. The tests check that he moves again only once each student says
 * goodbye or leaves the dimension, that actions 2 and 3 do nothing before their quests allow them,
 * and that he fights a bandit.
 */
package dev.valsalin.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.client.gui.AcademyTeacherDialogueScreen;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.AcademyTeacherDialogueActionPayload;
import dev.valsalin.network.OpenAcademyTeacherPayload;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.network.TechniqueSlotSetPayload;
import dev.valsalin.network.TechniqueUsePayload;
import dev.valsalin.villager.AcademyTeacherBootstrap;
import dev.valsalin.villager.ServiceVillagers;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The academy teacher's talk: first quest (armor stands), the Bunshin demonstration, the Genin reward, the end of the talk, also shared or left by a dimension change; his fight back. */
class AcademyTeacherQuestTest {
	@Test
	void teacherLeadsTheStudentToGenin() {
		Session session = Journeys.startOnPath("Naruto", 2, 0);
		ServerPlayer player = session.player();
		Villager teacher = ServiceVillagers.spawn(session, AcademyTeacherBootstrap.ACADEMY_TEACHER, new BlockPos(2, 64, 0));

		ServiceVillagers.rightClick(session, teacher);
		assertEquals(teacher.getId(), session.sentToClient(OpenAcademyTeacherPayload.class).getLast().entityId());
		assertInstanceOf(AcademyTeacherDialogueScreen.class, session.client().gui.screen());
		// Right-clicking opened the dialogue screen on the client and froze the teacher.
		assertTrue(teacher.isNoAi(), "the teacher stands still while talking");

		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 1));
		session.tick();
		assertEquals(1, Journeys.count(player, ModItems.BINGO_BOOK_ITEM));
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ARMOR_STAND, 8));
		// Each pass places one armor stand on the floor at y 63 and z 6, stepping x by two, with a
		// tick after each. Pass 0 lands at x -8 and pass 7 at x 6.
		for (int i = 0; i < QuestRegistry.ACADEMY_CLONE_PREPARATION_GOAL; i++) {
			BlockPos floor = new BlockPos(-8 + 2 * i, 63, 6);
			player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
			session.tick();
		}
		// Eight stands are found within sixteen blocks, matching the eight held, so the test takes
		// the preparation goal to be eight.
		assertEquals(8, session.level().getEntitiesOfClass(ArmorStand.class, player.getBoundingBox().inflate(16)).size());
		assertEquals(QuestRegistry.STATE_COMPLETED, ShinobiPlayerData.getAcademyCloneQuestState(player));
		assertEquals(QuestRegistry.ACADEMY_CLONE_PREPARATION, session.sentToClient(QuestCompletedPayload.class).getFirst().questId());

		// The demonstration is started, technique 34 is put in slot 1 and that slot is used, all
		// before one tick; the Bunshin quest then reads completed.
		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 2));
		session.sendToServer(new TechniqueSlotSetPayload(1, 34));
		session.sendToServer(new TechniqueUsePayload(1, 1));
		session.tick();
		assertEquals(QuestRegistry.STATE_COMPLETED, ShinobiPlayerData.getAcademyBunshinQuestState(player));

		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 3));
		session.tick();
		// Action 3 raises the rank from 0 to 1 and gives the headband, one RYO_10, one kunai and
		// twenty shuriken.
		assertEquals(1, ShinobiPlayerData.getRank(player));
		assertEquals(1, Journeys.count(player, ModItems.KONOHAGAKURE_PROTECTOR));
		assertEquals(1, Journeys.count(player, ModItems.RYO_10));
		assertEquals(1, Journeys.count(player, ModItems.KUNAI));
		assertEquals(20, Journeys.count(player, ModItems.SHURIKEN));

		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 4));
		session.tick();
		assertFalse(teacher.isNoAi(), "the teacher moves again after the talk");
	}

	@Test
	void teacherMovesAgainAfterTwoStudentsOrOneWhoLeavesTheDimension() {
		Session session = Journeys.startOnPath("Naruto", 2, 0);
		Villager teacher = ServiceVillagers.spawn(session, AcademyTeacherBootstrap.ACADEMY_TEACHER, new BlockPos(2, 64, 0));

		// Two students talk with him at once; the first says goodbye before the second.
		ServerPlayer sakura = session.addPlayer("Sakura", false);
		// Both students open the talk. The first goodbye uses the default sender, and the teacher
		// stays frozen until Sakura says goodbye too.
		ServiceVillagers.rightClick(session, teacher);
		sakura.connection.handleInteract(teacher, InteractionHand.MAIN_HAND);
		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 4));
		session.tick();
		assertTrue(teacher.isNoAi(), "still talking with the second");
		session.sendToServer(sakura, new AcademyTeacherDialogueActionPayload(teacher.getId(), 4));
		session.tick();
		assertFalse(teacher.isNoAi(), "free once both are done");

		// A student who goes to another dimension mid-talk ends it.
		ServiceVillagers.rightClick(session, teacher);
		// A new Nether level is added to the server so the student can teleport there mid-talk;
		// one tick later the teacher moves again.
		ServerLevel nether = new ServerLevel(session.server(), Level.NETHER);
		session.server().addLevel(nether);
		session.player().teleportTo(nether, 0, 64, 0, Set.of(), 0, 0, false);
		session.tick();
		assertFalse(teacher.isNoAi());
	}

	@Test
	void rewardAndDemonstrationWaitForTheirQuests() {
		Session session = Journeys.startOnPath("Sakura", 2, 0);
		ServerPlayer player = session.player();
		Villager teacher = ServiceVillagers.spawn(session, AcademyTeacherBootstrap.ACADEMY_TEACHER, new BlockPos(2, 64, 0));
		ServiceVillagers.rightClick(session, teacher);

		// Actions 2 and 3 are sent before action 1 and are ignored: the Bunshin quest stays
		// unstarted, technique 34 is not given and the rank stays 0.
		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 2));
		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 3));
		session.tick();
		assertEquals(QuestRegistry.STATE_NOT_STARTED, ShinobiPlayerData.getAcademyBunshinQuestState(player));
		assertFalse(ShinobiPlayerData.hasTechnique(player, 34));
		assertEquals(0, ShinobiPlayerData.getRank(player));

		// Accepting twice hands out one bingo book.
		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 1));
		session.sendToServer(new AcademyTeacherDialogueActionPayload(teacher.getId(), 1));
		session.tick();
		assertEquals(1, Journeys.count(player, ModItems.BINGO_BOOK_ITEM));
	}

	@Test
	void teacherStrikesBackAtABanditThatHitsHim() {
		// Checks only that the teacher type strikes back at the first bandit type.
		assertTrue(ServiceVillagers.strikesBack(AcademyTeacherBootstrap.ACADEMY_TEACHER, ModEntityTypes.BANDIT_1));
	}
}
