package dev.valsalin.villager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.client.gui.YouthSenseiScreen;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.BuyJutsuScrollPayload;
import dev.valsalin.network.ChakraControlTogglePayload;
import dev.valsalin.network.ClaimChakraPaperPayload;
import dev.valsalin.network.LearnClanTechniquePayload;
import dev.valsalin.network.OpenYouthSenseiPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The youth sensei: the training screen, a clan technique learned once the training is done, chakra paper once, jutsu scrolls for 1000 ryo; his fight back. */
class YouthSenseiTest {
	private static final int HOMATSU = 18;

	@Test
	void senseiTeachesTheFirstClanTechniqueAfterTraining() {
		// A Kiri (village 4) Utakata-clan (clan 1) student who finished the academy demonstration (basic chakra control),
		// in a Peaceful world: twenty minutes of training would otherwise bring rogue ninja who may kill the sensei.
		Session session = Journeys.startOnPath("Utakata", 4, 1);
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		ShinobiPlayerData.setBasicChakraControlUnlocked(player, true);
		Villager sensei = ServiceVillagers.spawn(session, YouthSenseiBootstrap.YOUTH_SENSEI, new BlockPos(2, 64, 0));

		ServiceVillagers.rightClick(session, sensei);
		assertEquals(new OpenYouthSenseiPayload(sensei.getId(), 0, 0, 0, 0, false, false), session.sentToClient(OpenYouthSenseiPayload.class).getLast());
		assertInstanceOf(YouthSenseiScreen.class, session.client().gui.screen());

		session.sendToServer(new LearnClanTechniquePayload(sensei.getId(), HOMATSU));
		session.tick();
		assertFalse(ShinobiPlayerData.hasTechnique(player, HOMATSU));
		assertTrue(session.chat().getLast().contains("requirements"), session.chat().getLast());

		// Row one: 1000 sprinted blocks, 24000 ticks of chakra control, 500 damage dealt.
		player.awardStat(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM), 100_000);
		player.awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT), 5_000);
		session.sendToServer(ChakraControlTogglePayload.INSTANCE);
		session.tick(24_001);
		ServiceVillagers.rightClick(session, sensei);
		OpenYouthSenseiPayload progress = session.sentToClient(OpenYouthSenseiPayload.class).getLast();
		assertEquals(1000, progress.sprintBlocks());
		assertEquals(500, progress.damageDealt());
		assertTrue(progress.chakraRestored() >= 24_000, "control ticks " + progress.chakraRestored());

		// A technique of another clan's tree (Nara's Kagemane, 21) stays closed however much one trains.
		session.sendToServer(new LearnClanTechniquePayload(sensei.getId(), 21));
		session.sendToServer(new LearnClanTechniquePayload(sensei.getId(), HOMATSU));
		session.tick();
		assertFalse(ShinobiPlayerData.hasTechnique(player, 21));
		assertTrue(ShinobiPlayerData.hasTechnique(player, HOMATSU));
		assertEquals(1, Journeys.count(player, ModItems.BUBBLE_STICK));
		// The training counts again from zero for the next technique.
		assertEquals(0, session.sentToClient(OpenYouthSenseiPayload.class).getLast().sprintBlocks());
	}

	@Test
	void chakraPaperOnceAndNoLearningFromAfar() {
		Session session = Journeys.startOnPath("Haku", 4, 0);
		ServerPlayer player = session.player();
		Villager sensei = ServiceVillagers.spawn(session, YouthSenseiBootstrap.YOUTH_SENSEI, new BlockPos(2, 64, 0));

		session.sendToServer(new ClaimChakraPaperPayload(sensei.getId()));
		session.tick();
		session.sendToServer(new ClaimChakraPaperPayload(sensei.getId()));
		session.tick();
		assertEquals(1, Journeys.count(player, ModItems.CHAKRA_PAPER));
		assertTrue(session.sentToClient(OpenYouthSenseiPayload.class).getLast().chakraPaperClaimed());

		// Over 8 blocks away the sensei answers nothing but "come closer".
		player.teleportTo(12.5, 64, 0.5);
		int screens = session.sentToClient(OpenYouthSenseiPayload.class).size();
		session.sendToServer(new BuyJutsuScrollPayload(sensei.getId()));
		session.tick();
		assertEquals(screens, session.sentToClient(OpenYouthSenseiPayload.class).size());
		assertTrue(session.chat().getLast().contains("near") || session.chat().getLast().contains("closer"), session.chat().getLast());
	}

	@Test
	void jutsuScrollCostsAThousandRyoPaidFromCoins() {
		Session session = Journeys.startOnPath("Tenten", 2, 0);
		ServerPlayer player = session.player();
		Villager sensei = ServiceVillagers.spawn(session, YouthSenseiBootstrap.YOUTH_SENSEI, new BlockPos(2, 64, 0));
		player.getInventory().add(new ItemStack(ModItems.RYO_100, 9));
		player.getInventory().add(new ItemStack(ModItems.RYO_10, 9));

		session.sendToServer(new BuyJutsuScrollPayload(sensei.getId()));
		session.tick();
		assertEquals(0, Journeys.count(player, ModItems.JUTSU_SCROLL));
		assertEquals(990, ryo(player), "a short purse is left untouched");

		// 10990 ryo: the small coins cover 990, the 10000 coin the rest, and 9990 comes back as change.
		player.getInventory().add(new ItemStack(ModItems.RYO_10000));
		session.sendToServer(new BuyJutsuScrollPayload(sensei.getId()));
		session.tick();
		assertEquals(1, Journeys.count(player, ModItems.JUTSU_SCROLL));
		assertEquals(9990, ryo(player));
		assertEquals(0, Journeys.count(player, ModItems.RYO_10000));
	}

	@Test
	void senseiStrikesBackAtARogueThatHitsHim() {
		assertTrue(ServiceVillagers.strikesBack(YouthSenseiBootstrap.YOUTH_SENSEI, ModEntityTypes.NUKENIN_3_TAIJUTSU));
	}

	private static int ryo(ServerPlayer player) {
		return 10 * Journeys.count(player, ModItems.RYO_10) + 100 * Journeys.count(player, ModItems.RYO_100) + 1000 * Journeys.count(player, ModItems.RYO_1000)
				+ 10_000 * Journeys.count(player, ModItems.RYO_10000) + 100_000 * Journeys.count(player, ModItems.RYO_100000);
	}
}
