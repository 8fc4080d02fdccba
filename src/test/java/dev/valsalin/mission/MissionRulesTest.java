/*
 * Checks the dispatcher's server-side rules, one scenario per test. Each test starts a session,
 * finds a dispatcher offering the needed quest, sends AcceptDispatcherMissionPayload through the
 * private accept helper, then drives the world by teleports, block handlers and ticks. Results are
 * read from what the server sent: the last mission sync for a quest (state, progress, goal,
 * target), QuestCompletedPayload, OpenMissionDispatcherPayload and the last chat line. The tick
 * after each accept matters, because the payload is handled on the server tick; blocksAround scans
 * the floor level around Dispatchers.DESK to find what a mission placed.
 */
package dev.valsalin.mission;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.use;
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
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The dispatcher's acceptance checks, board rollover, abandoning and failing, and the rules of single missions. */
class MissionRulesTest {
	/**
	 * Quest ids as the payloads carry them; each test uses only those it needs.
	 */
	private static final int STONE = 100;
	private static final int LOST_CAT = 105;
	private static final int DELIVERY = 106;
	private static final int FIRE = 107;
	private static final int CLEAN_TERRITORY = 108;
	private static final int WALK_DOG = 110;
	private static final int WATER = 112;
	private static final int LOST_CHILD = 117;
	private static final int PROTECT_VIP = 301;
	private static final int GANG_LEADER = 305;

	@Test
	void acceptRefusesFromAfarTwiceAndOnATakenSlot() {
		Session session = Journeys.startOnPath("Ino", 2, 1);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, STONE);

		player.teleportTo(12.5, 64, 0.5);
		accept(session, dispatcher, STONE);
		// State values as these tests assert them: 0 for a refused or freed mission, 1 while
		// taken, 2 after the hand-in.
		assertEquals(0, Dispatchers.lastSync(session, STONE).state(), "over 8 blocks from the dispatcher");

		player.teleportTo(0.5, 64, 0.5);
		accept(session, dispatcher, STONE);
		assertEquals(1, Dispatchers.lastSync(session, STONE).state());
		// A second accept of the mission already running is refused with the already-active chat
		// line.
		accept(session, dispatcher, STONE);
		assertEquals(text("message.steve_way_of_shinobi.mission.already_active"), session.chat().getLast());

		player.getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
		session.tick(20);
		ServiceVillagers.rightClick(session, dispatcher);
		// After the hand-in the slot stays taken on this board, so the same quest is refused again
		// and its state stays 2.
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
		// The saved value is the dispatcher UUID, an equals sign, the mask in hex with bit 30 also
		// set, then the @0@0 suffix.
		ShinobiPlayerData.setDRankDispatcherTaken(player, dispatcher.getUUID() + "=" + Integer.toHexString(others | 1 << 30) + "@0@0");

		accept(session, dispatcher, STONE);
		player.getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
		session.tick(20);
		// The first right-click hands the stone mission in, so all ten slots are taken; the board
		// is then read from the last OpenMissionDispatcherPayload sent after both clicks.
		ServiceVillagers.rightClick(session, dispatcher);
		ServiceVillagers.rightClick(session, dispatcher);
		OpenMissionDispatcherPayload board = session.sentToClient(OpenMissionDispatcherPayload.class).getLast();
		// The full board moved to cycle 1 with no slot taken, and a cooldown just under 1200
		// seconds remains; the slack below 1200 allows for the ticks already run.
		assertEquals(1, board.boardCycle());
		assertEquals(0, board.takenMask());
		assertTrue(board.cooldownSeconds() > 1190 && board.cooldownSeconds() <= 1200, "cooldown " + board.cooldownSeconds());

		// getOffers with cycle 1 gives the id that the new board lists first.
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
		// The cat is the first Cat in the level after both accepts; one lead is in the inventory,
		// and abandoning must take it back.
		Cat cat = session.level().getAllEntities().stream().filter(Cat.class::isInstance).map(Cat.class::cast).findFirst().orElseThrow();
		assertEquals(1, Journeys.count(player, Items.LEAD));

		// Both abandons are sent before one tick handles them.
		session.sendToServer(new AbandonMissionPayload(LOST_CAT));
		session.sendToServer(new AbandonMissionPayload(GANG_LEADER));
		session.tick();
		assertTrue(cat.isRemoved());
		assertEquals(0, Journeys.count(player, Items.LEAD));
		assertEquals(0, Dispatchers.lastSync(session, GANG_LEADER).state());
		assertEquals(text("message.steve_way_of_shinobi.mission.abandoned"), session.chat().getLast());
		ServiceVillagers.rightClick(session, dispatcher);
		// Reopening the board shows neither slot taken: abandoning frees it.
		assertEquals(0, session.sentToClient(OpenMissionDispatcherPayload.class).getLast().takenMask());
	}

	@Test
	void theEscortedPersonIsGuardedFromThePlayerAndItsDeathFailsTheMission() {
		Session session = Journeys.startOnPath("Neji", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, PROTECT_VIP);
		// The stranger is spawned before the entity snapshot, so the search for the escorted
		// villager skips it.
		Villager stranger = ServiceVillagers.spawn(session, FoodVendorBootstrap.FOOD_VENDOR, new BlockPos(-3, 64, 0));
		List<Entity> before = session.level().getAllEntities();
		accept(session, dispatcher, PROTECT_VIP);
		Villager vip = session.level().getAllEntities().stream().filter(e -> e instanceof Villager && !before.contains(e))
				.map(Villager.class::cast).findFirst().orElseThrow();

		attack(player, vip);
		assertEquals(vip.getMaxHealth(), vip.getHealth(), "the player's hit on the escorted person is stopped");
		attack(player, stranger);
		assertTrue(stranger.getHealth() < stranger.getMaxHealth(), "a stranger can be hit");

		// Generic damage of 100 kills the villager without any player involvement; the tick lets
		// the server notice the death and fail the mission.
		vip.hurtServer(session.level(), vip.damageSources().generic(), 100.0F);
		session.tick();
		assertEquals(text("message.steve_way_of_shinobi.mission.failed"), session.chat().getLast());
		assertEquals(0, Dispatchers.lastSync(session, PROTECT_VIP).state());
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
		// (recipient + 1) % 4 is always another profession: recipient 3, the teacher, gives index
		// 0, the sensei.
		Villager wrong = ServiceVillagers.spawn(session, professions.get((recipient + 1) % 4), new BlockPos(0, 64, 2));
		Villager right = ServiceVillagers.spawn(session, professions.get(recipient), new BlockPos(0, 64, -2));
		// Searches the 36 player inventory slots for the decorated pot handed out as the parcel
		// and selects it; orElseThrow fails the test if none was given.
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
		// One potion is held before the mission; the final count of 1 shows it was kept while the
		// three filled later were handed in.
		player.getInventory().add(new ItemStack(Items.POTION));
		accept(session, dispatcher, WATER);
		assertEquals(3, Journeys.count(player, Items.GLASS_BOTTLE));

		// The bottles are filled at the pond.
		Dispatchers.lookIntoPond(session);
		Dispatchers.selectSlotWith(player, Items.GLASS_BOTTLE);
		use(player);
		use(player);
		session.tick(20);
		// Two uses fill two bottles; twenty ticks pass before the sync is read.
		assertEquals(2, Dispatchers.lastSync(session, WATER).progress());
		use(player);
		session.tick(20);
		ServiceVillagers.rightClick(session, dispatcher);
		assertEquals(1, Journeys.count(player, Items.POTION), "three potions are handed in");
		assertEquals(1, ShinobiPlayerData.getMissionsD(player));
	}

	@Test
	void firesAreCountedWhenPunchedOutAndDoNotSpread() {
		Session session = Journeys.startOnPath("Sasuke", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, FIRE);
		accept(session, dispatcher, FIRE);
		List<BlockPos> fires = blocksAround(session, Blocks.FIRE);
		assertEquals(Dispatchers.lastSync(session, FIRE).goal(), fires.size(), "the goal is the number of fires set");

		// Fire next to a mission fire is put out by the next tick.
		BlockPos spread = java.util.stream.Stream.of(fires.getFirst().east(), fires.getFirst().west(), fires.getFirst().north())
				.filter(pos -> !fires.contains(pos)).findFirst().orElseThrow();
		session.level().setBlockAndUpdate(spread, Blocks.FIRE.defaultBlockState());
		session.tick();
		assertTrue(session.level().getBlockState(spread).isAir());

		for (BlockPos fire : fires) {
			// Each fire is punched through the attack-block handler, as a client left-click would;
			// one tick later all are air and the mission completes.
			player.connection.handleAttackBlock(fire, Direction.UP);
		}
		session.tick();
		assertTrue(fires.stream().allMatch(pos -> session.level().getBlockState(pos).isAir()));
		assertEquals(FIRE, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void walkingTheDogCountsOnlyWalkedBlocksNearTheDog() {
		Session session = Journeys.startOnPath("Akamaru", 2, 2);
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, WALK_DOG);
		accept(session, dispatcher, WALK_DOG);

		// Jumps of more than 3.5 blocks in a tick (teleports) are not walking.
		for (int i = 0; i < 10; i++) {
			// Alternating +10 and -10 along x keeps the player near the start while every move is
			// far over 3.5 blocks.
			player.teleportTo(player.getX() + (i % 2 == 0 ? 10 : -10), 64, 0.5);
			session.tick();
		}
		assertEquals(0, Dispatchers.lastSync(session, WALK_DOG).progress());

		// Back and forth past the dispatcher's desk at a walk; the dog follows; 300 blocks, then home.
		double step = 0.25;
		for (int i = 0; i < 4000 && session.sentToClient(QuestCompletedPayload.class).isEmpty(); i++) {
			if (player.getX() + step > 16 || player.getX() + step < -16) {
				step = -step;
			}
			player.teleportTo(player.getX() + step, 64, 0.5);
			session.tick();
		}
		assertEquals(WALK_DOG, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		// Progress stops at the goal of 300, with no overshoot.
		assertEquals(300, Dispatchers.lastSync(session, WALK_DOG).progress());
	}

	@Test
	void onlyTheMissionsDeadBushesCountWhenBroken() {
		Session session = Journeys.startOnPath("Shino", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, CLEAN_TERRITORY);
		BlockPos wild = new BlockPos(-2, 64, -2);
		// Placed before the accept, so this bush is not one of the mission's and is removed from
		// the scanned list.
		session.level().setBlockAndUpdate(wild, Blocks.DEAD_BUSH.defaultBlockState());
		accept(session, dispatcher, CLEAN_TERRITORY);
		List<BlockPos> bushes = blocksAround(session, Blocks.DEAD_BUSH);
		bushes.remove(wild);
		assertEquals(10, bushes.size());

		// The wild bush is broken along with nine mission bushes; progress 9, not 10, shows it did
		// not count.
		player.connection.handleDestroyBlock(wild);
		for (BlockPos bush : bushes.subList(0, 9)) {
			player.connection.handleDestroyBlock(bush);
		}
		session.tick();
		assertEquals(9, Dispatchers.lastSync(session, CLEAN_TERRITORY).progress());
		player.connection.handleDestroyBlock(bushes.getLast());
		session.tick();
		assertEquals(CLEAN_TERRITORY, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void theLostChildFollowsOnlyAfterBeingFoundAndIsBroughtHome() {
		Session session = Journeys.startOnPath("Iruka", 2, 0);
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		// Open ground far enough around the village for the child to wander off (35 to 65 blocks from the desk).
		for (int x = -70; x <= 75; x++) {
			for (int z = -70; z <= 70; z++) {
				session.level().setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
			}
		}
		Villager dispatcher = Dispatchers.dispatcherOffering(session, LOST_CHILD);
		List<Entity> before = session.level().getAllEntities();
		accept(session, dispatcher, LOST_CHILD);
		Villager child = session.level().getAllEntities().stream().filter(e -> e instanceof Villager && !before.contains(e))
				.map(Villager.class::cast).findFirst().orElseThrow();
		assertTrue(child.isBaby());

		// Back home without the child nothing happens; found, it follows the player home.
		session.tick(20);
		player.teleportTo(child.getX() + 1.5, 64, child.getZ());
		session.tick();
		assertTrue(session.sentToClient(QuestCompletedPayload.class).isEmpty());
		ServiceVillagers.rightClick(session, child);
		assertEquals(text("message.steve_way_of_shinobi.mission.child_following"), session.chat().getLast());
		// Each tick the player moves 0.25 blocks straight toward (4.5, 0.5), stopping once within
		// 0.25; from 40 blocks out that takes about 160 ticks, under the 1000-tick cap. Completion
		// removes the child.
		for (int i = 0; i < 1000 && session.sentToClient(QuestCompletedPayload.class).isEmpty(); i++) {
			double dx = 4.5 - player.getX();
			double dz = 0.5 - player.getZ();
			double length = Math.sqrt(dx * dx + dz * dz);
			if (length > 0.25) {
				player.teleportTo(player.getX() + dx / length * 0.25, 64, player.getZ() + dz / length * 0.25);
			}
			session.tick();
		}
		assertEquals(LOST_CHILD, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertTrue(child.isRemoved(), "the child is home");
	}

	/** The blocks of the kind on the floor level within 45 blocks of the dispatcher's desk. */
	private static List<BlockPos> blocksAround(Session session, net.minecraft.world.level.block.Block block) {
		// Checks each column of the 91 by 91 square at the desk's own Y, x outer and z inner, so
		// the list order is fixed for one layout.
		List<BlockPos> found = new java.util.ArrayList<>();
		for (int x = -45; x <= 45; x++) {
			for (int z = -45; z <= 45; z++) {
				BlockPos pos = Dispatchers.DESK.offset(x, 0, z);
				if (session.level().getBlockState(pos).is(block)) {
					found.add(pos);
				}
			}
		}
		return found;
	}

	private static void accept(Session session, Villager dispatcher, int questId) {
		// Sends the accept and runs one tick so the server handles it; unlike the helper in
		// MoreMissionRulesTest it asserts nothing, letting tests here check refusals.
		session.sendToServer(new AcceptDispatcherMissionPayload(dispatcher.getId(), questId));
		session.tick();
	}

	private static String text(String key) {
		// Chat lines are compared as resolved strings.
		return Component.translatable(key).getString();
	}
}
