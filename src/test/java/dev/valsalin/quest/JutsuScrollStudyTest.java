package dev.valsalin.quest;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.client.gui.JutsuScrollScreen;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.ChakraControlTogglePayload;
import dev.valsalin.network.CompleteJutsuStudyPayload;
import dev.valsalin.network.OpenJutsuScrollPayload;
import dev.valsalin.network.RefreshJutsuScrollPayload;
import dev.valsalin.network.StartJutsuStudyPayload;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Studying a technique from a jutsu scroll: a nature the player has, progress (sprinting, fighting, chakra control) counted from the start, learned on completion. */
class JutsuScrollStudyTest {
	private static final int RAITON_FIRST = 49;
	private static final int KATON_FIRST = 35;

	@Test
	void lightningStudentLearnsTheFirstRaitonScroll() {
		Session session = kumoStudentWithScroll("Darui");
		ServerPlayer player = session.player();
		player.connection.handleUseItem(InteractionHand.MAIN_HAND);
		session.tick();
		assertEquals(0, session.sentToClient(OpenJutsuScrollPayload.class).getLast().activeTechniqueId());
		assertInstanceOf(JutsuScrollScreen.class, session.client().gui.screen());

		session.sendToServer(new StartJutsuStudyPayload(RAITON_FIRST));
		session.tick();
		assertEquals(RAITON_FIRST, session.sentToClient(OpenJutsuScrollPayload.class).getLast().activeTechniqueId());

		// Tier one: 1000 sprinted blocks, 24000 ticks of chakra control, 500 damage dealt, counted from the start.
		sprint(session, 1000);
		// Fifty cows (10 health each) felled with a katana from the hotbar.
		player.getInventory().setItem(1, new ItemStack(ModItems.KATANA));
		player.getInventory().setSelectedSlot(1);
		for (int i = 0; i < 50; i++) {
			Cow cow = spawn(session, EntityType.COW, 0, 2);
			while (cow.isAlive()) {
				session.tick(10);
				attack(player, cow);
			}
		}
		session.sendToServer(ChakraControlTogglePayload.INSTANCE);
		session.tick(24_001);
		session.sendToServer(new RefreshJutsuScrollPayload(0));
		session.tick();
		OpenJutsuScrollPayload progress = session.sentToClient(OpenJutsuScrollPayload.class).getLast();
		assertEquals(1000, progress.sprintBlocks());
		assertEquals(500, progress.damageDealt());
		assertTrue(progress.chakraRestored() >= 24_000, "control ticks " + progress.chakraRestored());

		session.sendToServer(new CompleteJutsuStudyPayload(RAITON_FIRST));
		session.tick();
		assertTrue(ShinobiPlayerData.hasTechnique(player, RAITON_FIRST));
		assertEquals(0, session.sentToClient(OpenJutsuScrollPayload.class).getLast().activeTechniqueId());
	}

	@Test
	void studyRefusesAForeignNatureAnEarlyFinishAndASecondStudy() {
		Session session = kumoStudentWithScroll("Karui");
		ServerPlayer player = session.player();

		session.sendToServer(new StartJutsuStudyPayload(KATON_FIRST));
		session.tick();
		assertEquals(0, ShinobiPlayerData.getJutsuScrollActiveTechnique(player), "no fire nature");

		sprint(session, 1000);
		session.sendToServer(new StartJutsuStudyPayload(RAITON_FIRST));
		session.sendToServer(new StartJutsuStudyPayload(RAITON_FIRST + 1));
		session.sendToServer(new CompleteJutsuStudyPayload(RAITON_FIRST));
		session.tick();
		assertEquals(RAITON_FIRST, ShinobiPlayerData.getJutsuScrollActiveTechnique(player));
		assertFalse(ShinobiPlayerData.hasTechnique(player, RAITON_FIRST), "sprinting before the study does not count");

		// Without a scroll in the inventory the study requests are ignored.
		player.getInventory().removeItem(0, 1);
		session.sendToServer(new StartJutsuStudyPayload(RAITON_FIRST + 1));
		int screens = session.sentToClient(OpenJutsuScrollPayload.class).size();
		session.tick();
		assertEquals(screens, session.sentToClient(OpenJutsuScrollPayload.class).size());
	}

	/** The player sprints back and forth over ten blocks of the floor, a quarter block a tick, as its client reports the moves. */
	private static void sprint(Session session, int blocks) {
		ServerPlayer player = session.player();
		player.setSprinting(true);
		for (int step = 1; step <= blocks * 4; step++) {
			int lap = step % 80;
			player.connection.handleMovePlayer(new ServerboundMovePlayerPacket(0.5, 64, 0.5 + 0.25 * Math.min(lap, 80 - lap), 0.0F, 0.0F, true));
			session.tick();
		}
		player.setSprinting(false);
	}

	/**
	 * A Kumo (village 3) clan-0 student, born to lightning, who used the sensei's chakra paper and holds a jutsu scroll,
	 * in a Peaceful world (no rogue ninja during the long training).
	 */
	private static Session kumoStudentWithScroll(String name) {
		Session session = Journeys.startOnPath(name, 3, 0);
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		ShinobiPlayerData.setBasicChakraControlUnlocked(player, true);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHAKRA_PAPER));
		player.connection.handleUseItem(InteractionHand.MAIN_HAND);
		assertTrue(ShinobiPlayerData.hasRevealedFirstChakraNature(player));
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JUTSU_SCROLL));
		return session;
	}
}
