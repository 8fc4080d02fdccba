package dev.valsalin.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.Journeys;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.AbandonMissionPayload;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.network.OpenMissionDispatcherPayload;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.villager.AcademyTeacherBootstrap;
import dev.valsalin.villager.FoodVendorBootstrap;
import dev.valsalin.villager.MissionDispatcherPoolSystem;
import dev.valsalin.villager.NinjaWeaponsmithBootstrap;
import dev.valsalin.villager.ServiceVillagers;
import dev.valsalin.villager.YouthSenseiBootstrap;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The dispatcher's acceptance checks, board rollover, abandoning and failing, and the rules of single missions. */
class MissionRulesTest {
	private static final int STONE = 100;
	private static final int LOST_CAT = 105;
	private static final int DELIVERY = 106;
	private static final int WATER = 112;
	private static final int PROTECT_VIP = 301;
	private static final int GANG_LEADER = 305;

	@Test
	void acceptRefusesFromAfarTwiceAndOnATakenSlot() {
		Session session = Journeys.startOnPath("Ino", 2, 1);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, STONE);

		player.teleportTo(12.5, 64, 0.5);
		accept(session, dispatcher, STONE);
		assertEquals(0, Dispatchers.lastSync(session, STONE).state(), "over 8 blocks from the dispatcher");

		player.teleportTo(0.5, 64, 0.5);
		accept(session, dispatcher, STONE);
		assertEquals(1, Dispatchers.lastSync(session, STONE).state());
		accept(session, dispatcher, STONE);
		assertEquals(text("message.steve_way_of_shinobi.mission.already_active"), session.chat().getLast());

		player.getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
		session.tick(20);
		ServiceVillagers.rightClick(session, dispatcher);
		accept(session, dispatcher, STONE);
		assertEquals(text("message.steve_way_of_shinobi.mission.already_taken_here"), session.chat().getLast());
		assertEquals(2, Dispatchers.lastSync(session, STONE).state());

		// A mission that is not on this dispatcher's board is not taken.
		int notOffered = java.util.stream.IntStream.rangeClosed(100, 120)
				.filter(id -> MissionDispatcherPoolSystem.slotForQuest(dispatcher, 0, id) < 0).findFirst().orElseThrow();
		accept(session, dispatcher, notOffered);
		assertEquals(0, Dispatchers.lastSync(session, notOffered).state());
	}

	@Test
	void aFullyTakenBoardRollsOverAfterTheCooldown() {
		Session session = Journeys.startOnPath("Choji", 2, 1);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, STONE);
		// Earlier play took (and finished) the other nine missions of this board; the player's saved board state says so.
		int others = 0x3FF & ~(1 << MissionDispatcherPoolSystem.slotForQuest(dispatcher, 0, STONE));
		ShinobiPlayerData.setDRankDispatcherTaken(player, dispatcher.getUUID() + "=" + Integer.toHexString(others | 1 << 30) + "@0@0");

		accept(session, dispatcher, STONE);
		player.getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
		session.tick(20);
		ServiceVillagers.rightClick(session, dispatcher);
		ServiceVillagers.rightClick(session, dispatcher);
		OpenMissionDispatcherPayload board = session.sentToClient(OpenMissionDispatcherPayload.class).getLast();
		assertEquals(1, board.boardCycle());
		assertEquals(0, board.takenMask());
		assertTrue(board.cooldownSeconds() > 1190 && board.cooldownSeconds() <= 1200, "cooldown " + board.cooldownSeconds());

		int next = MissionDispatcherPoolSystem.getOffers(dispatcher, 1).getFirst().questId();
		accept(session, dispatcher, next);
		assertEquals(0, Dispatchers.lastSync(session, next).state(), "nothing is taken during the cooldown");
	}

	@Test
	void abandoningRemovesWhatTheMissionSpawnedAndGaveAndFreesTheSlot() {
		Session session = Journeys.startOnPath("Kiba", 2, 2);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, LOST_CAT, GANG_LEADER);
		accept(session, dispatcher, LOST_CAT);
		accept(session, dispatcher, GANG_LEADER);
		Cat cat = session.level().getAllEntities().stream().filter(Cat.class::isInstance).map(Cat.class::cast).findFirst().orElseThrow();
		assertEquals(1, DispatcherMissionTest.count(player, Items.LEAD));

		session.sendToServer(new AbandonMissionPayload(LOST_CAT));
		session.sendToServer(new AbandonMissionPayload(GANG_LEADER));
		session.tick();
		assertTrue(cat.isRemoved());
		assertEquals(0, DispatcherMissionTest.count(player, Items.LEAD));
		assertEquals(0, Dispatchers.lastSync(session, GANG_LEADER).state());
		assertEquals(text("message.steve_way_of_shinobi.mission.abandoned"), session.chat().getLast());
		ServiceVillagers.rightClick(session, dispatcher);
		assertEquals(0, session.sentToClient(OpenMissionDispatcherPayload.class).getLast().takenMask());
	}

	@Test
	void theEscortedPersonIsGuardedFromThePlayerAndItsDeathFailsTheMission() {
		Session session = Journeys.startOnPath("Neji", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, PROTECT_VIP);
		Villager stranger = ServiceVillagers.spawn(session, FoodVendorBootstrap.FOOD_VENDOR, new BlockPos(-3, 64, 0));
		List<Entity> before = session.level().getAllEntities();
		accept(session, dispatcher, PROTECT_VIP);
		Villager vip = session.level().getAllEntities().stream().filter(e -> e instanceof Villager && !before.contains(e))
				.map(Villager.class::cast).findFirst().orElseThrow();

		// The damage mixin asks this rule (mixins are not applied by the stand-in).
		assertTrue(DRankMissionSystem.blocksFriendlyMissionNpcDamage(player, vip));
		assertFalse(DRankMissionSystem.blocksFriendlyMissionNpcDamage(player, stranger));

		vip.hurtServer(session.level(), vip.damageSources().generic(), 100.0F);
		session.tick();
		assertEquals(text("message.steve_way_of_shinobi.mission.failed"), session.chat().getLast());
		assertEquals(0, Dispatchers.lastSync(session, PROTECT_VIP).state());
		assertFalse(DRankMissionSystem.blocksFriendlyMissionNpcDamage(player, vip));
		ServiceVillagers.rightClick(session, dispatcher);
		assertEquals(0, session.sentToClient(OpenMissionDispatcherPayload.class).getLast().takenMask(), "a failed mission frees its slot");
	}

	@Test
	void theParcelGoesToTheNamedServiceVillagerOnly() {
		Session session = Journeys.startOnPath("Lee", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, DELIVERY);
		accept(session, dispatcher, DELIVERY);
		// The client reads the recipient (0 sensei, 1 food vendor, 2 weaponsmith, 3 teacher) from the target's Y.
		int recipient = Dispatchers.lastSync(session, DELIVERY).target().getY();
		List<ResourceKey<VillagerProfession>> professions = List.of(YouthSenseiBootstrap.YOUTH_SENSEI, FoodVendorBootstrap.FOOD_VENDOR,
				NinjaWeaponsmithBootstrap.NINJA_WEAPONSMITH, AcademyTeacherBootstrap.ACADEMY_TEACHER);
		Villager wrong = ServiceVillagers.spawn(session, professions.get((recipient + 1) % 4), new BlockPos(0, 64, 2));
		Villager right = ServiceVillagers.spawn(session, professions.get(recipient), new BlockPos(0, 64, -2));
		int slot = java.util.stream.IntStream.range(0, 36).filter(i -> player.getInventory().getItem(i).is(Items.DECORATED_POT)).findFirst().orElseThrow();
		player.getInventory().setSelectedSlot(slot);

		ServiceVillagers.rightClick(session, wrong);
		assertTrue(session.sentToClient(QuestCompletedPayload.class).isEmpty());
		ServiceVillagers.rightClick(session, right);
		assertEquals(DELIVERY, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty(), "the parcel is handed over");
	}

	@Test
	void waterCountsOnlyPotionsFilledAfterTakingTheMission() {
		Session session = Journeys.startOnPath("Hinata", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, WATER);
		player.getInventory().add(new ItemStack(Items.POTION));
		accept(session, dispatcher, WATER);
		assertEquals(3, DispatcherMissionTest.count(player, Items.GLASS_BOTTLE));

		for (int i = 0; i < 2; i++) {
			player.getInventory().add(new ItemStack(Items.POTION));
		}
		session.tick(20);
		assertEquals(2, Dispatchers.lastSync(session, WATER).progress());
		player.getInventory().add(new ItemStack(Items.POTION));
		session.tick(20);
		ServiceVillagers.rightClick(session, dispatcher);
		assertEquals(1, DispatcherMissionTest.count(player, Items.POTION), "three potions are handed in");
		assertEquals(1, ShinobiPlayerData.getMissionsD(player));
	}

	private static void accept(Session session, Villager dispatcher, int questId) {
		session.sendToServer(new AcceptDispatcherMissionPayload(dispatcher.getId(), questId));
		session.tick();
	}

	private static String text(String key) {
		return Component.translatable(key).getString();
	}
}
