package dev.valsalin.quest;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Studying a technique from a jutsu scroll: a nature the player has, progress counted from the start, learned on completion. */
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
		player.awardStat(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM), 100_000);
		player.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT), 5_000);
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

		player.awardStat(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM), 100_000);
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
