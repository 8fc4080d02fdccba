/*
 * Covers each remaining mission kind with one scenario. Each test accepts through its own accept
 * helper, which already asserts the mission is taken, then acts the mission out by block handlers,
 * teleports, held items and kills, reading progress, goal and target from the last sync and
 * completion from QuestCompletedPayload. Spawned entities are found by taking a snapshot of the
 * level's entities and diffing it with newEntities; tests that expect more spawns later add what
 * they have seen to the snapshot. Far missions read their target through farTarget, which also
 * checks its distance from the desk.
 */
package dev.valsalin.mission;

import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import dev.valsalin.Journeys;
import dev.valsalin.entity.mission.BanditEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.villager.AcademyTeacherBootstrap;
import dev.valsalin.villager.ServiceVillagers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The mechanics of the missions not covered by the other mission tests, one test for each. */
class MoreMissionRulesTest {
	/**
	 * Quest ids as sent in the accept payload and returned in sync and completion payloads.
	 */
	private static final int PLANTING = 104;
	private static final int HARVEST = 113;
	private static final int HERBS = 115;
	private static final int FISH = 116;
	private static final int ROUTE = 120;
	private static final int SCROLL = 200;
	private static final int ESCORT = 204;
	private static final int TRADER = 206;
	private static final int THIEF = 213;
	private static final int CARGO = 216;
	private static final int ASSASSINATION = 302;
	private static final int TEACHER = 303;

	@Test
	void onlySeedsThatTakeRootCountAsPlanted() {
		Session session = Journeys.startOnPath("Ino", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, PLANTING);
		accept(session, dispatcher, PLANTING);
		ItemStack seeds = new ItemStack(Items.WHEAT_SEEDS, 16);
		// The stack passed in is the one whose count is checked at the end: 16 less the 10
		// plantings that took give 6, so the blocked attempt spent none.
		ServiceVillagers.hold(session, seeds);

		// Above this grass lies stone: the seeds find no room and nothing grows.
		session.level().setBlockAndUpdate(new BlockPos(-3, 64, 3), Blocks.COBBLESTONE.defaultBlockState());
		plant(session, new BlockPos(-3, 63, 3));
		assertEquals(0, Dispatchers.lastSync(session, PLANTING).progress());
		// Ten plantings along z = -3 from x = -8 to 1, each checked for wheat above; the tenth
		// completes the mission.
		for (int x = -8; x < 2; x++) {
			plant(session, new BlockPos(x, 63, -3));
			assertTrue(session.level().getBlockState(new BlockPos(x, 64, -3)).is(Blocks.WHEAT));
		}
		assertEquals(PLANTING, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertEquals(6, seeds.getCount());
	}

	@Test
	void onlyRipeWheatCountsAsHarvested() {
		Session session = Journeys.startOnPath("Choji", 2, 1);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, HARVEST);
		accept(session, dispatcher, HARVEST);
		// Row z = -4 is ripe (age 7), row z = -5 one stage short (age 6). Breaking all 20 green
		// ones and 19 ripe ones gives progress 19; the twentieth ripe one completes.
		for (int x = -10; x < 10; x++) {
			session.level().setBlockAndUpdate(new BlockPos(x, 64, -4), Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
			session.level().setBlockAndUpdate(new BlockPos(x, 64, -5), Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 6));
		}
		for (int x = -10; x < 10; x++) {
			player.connection.handleDestroyBlock(new BlockPos(x, 64, -5));
		}
		for (int x = -10; x < 9; x++) {
			player.connection.handleDestroyBlock(new BlockPos(x, 64, -4));
		}
		session.tick();
		assertEquals(19, Dispatchers.lastSync(session, HARVEST).progress(), "green wheat does not count");
		player.connection.handleDestroyBlock(new BlockPos(9, 64, -4));
		session.tick();
		assertEquals(HARVEST, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void medicinalHerbsAreLabelledAndFiveOfTheMissionsBushesAreEnough() {
		Session session = Journeys.startOnPath("Sakura", 2, 0);
		session.groundEverywhere();
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, HERBS);
		BlockPos wild = new BlockPos(-2, 64, 2);
		// Placed before the accept, so it is neither a mission herb nor labelled; it is dropped
		// from the scanned list.
		session.level().setBlockAndUpdate(wild, Blocks.FIREFLY_BUSH.defaultBlockState());
		List<Entity> before = session.level().getAllEntities();
		accept(session, dispatcher, HERBS);
		List<BlockPos> herbs = blocksAround(session, Dispatchers.DESK, 45, Blocks.FIREFLY_BUSH);
		herbs.remove(wild);
		// Every entity new since the snapshot must be an invisible named armor stand, one for each
		// of the eight mission bushes.
		List<Entity> labels = newEntities(session, before);
		assertEquals(8, herbs.size());
		assertEquals(8, labels.size());
		for (Entity label : labels) {
			assertEquals(EntityType.ARMOR_STAND, label.getType());
			assertTrue(label.isInvisible() && label.hasCustomName());
		}

		// The wild bush plus four mission ones give progress 4; the fifth mission bush completes,
		// after which the other labels and bushes are gone.
		player.connection.handleDestroyBlock(wild);
		for (BlockPos herb : herbs.subList(0, 4)) {
			player.connection.handleDestroyBlock(herb);
		}
		session.tick();
		assertEquals(4, Dispatchers.lastSync(session, HERBS).progress());
		player.connection.handleDestroyBlock(herbs.get(4));
		session.tick();
		assertEquals(HERBS, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertTrue(labels.stream().allMatch(Entity::isRemoved), "the labels go with the mission");
		assertTrue(herbs.stream().allMatch(pos -> session.level().getBlockState(pos).isAir()), "so do the herbs left");
	}

	@Test
	void onlyFishLandedBetweenCastAndReelCount() {
		Session session = Journeys.startOnPath("Kisame", 2, 0);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, FISH);
		accept(session, dispatcher, FISH);

		// Fish bought or picked up while not fishing do not count.
		player.getInventory().add(new ItemStack(Items.SALMON, 5));
		session.tick(2);
		assertEquals(0, Dispatchers.lastSync(session, FISH).progress());
		// Cast into the pond, wait for the bite, reel the cod in.
		Dispatchers.lookIntoPond(session);
		hold(player, Items.FISHING_ROD);
		// Three calls to fish, each one cast, bite and reel, bring progress to 1 and then complete
		// the mission at the third.
		fish(session);
		assertEquals(1, Dispatchers.lastSync(session, FISH).progress());
		fish(session);
		fish(session);
		assertEquals(FISH, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void theTrainingRouteIsRunFromTheInnerRingOutward() {
		Session session = Journeys.startOnPath("Lee", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, ROUTE);
		accept(session, dispatcher, ROUTE);
		// The waypoints show only as particles; the player runs over the ground around the desk, every 4 blocks.
		List<BlockPos> ground = new ArrayList<>();
		// Points every 4 blocks on the grid inside a disc of radius 56 around the desk, sorted
		// nearest first so each lap runs outward from the inner ring.
		for (int x = -56; x <= 56; x += 4) {
			for (int z = -56; z <= 56; z += 4) {
				if (x * x + z * z <= 56 * 56) {
					ground.add(Dispatchers.DESK.offset(x, 0, z));
				}
			}
		}
		ground.sort(java.util.Comparator.comparingDouble(pos -> pos.distSqr(Dispatchers.DESK)));

		// The outer rings first: their waypoints do not count before the inner ones.
		for (BlockPos pos : ground.stream().filter(pos -> pos.distSqr(Dispatchers.DESK) >= 42 * 42).toList()) {
			player.teleportTo(pos.getX() + 0.5, 64, pos.getZ() + 0.5);
			session.tick();
		}
		session.tick(10);
		assertEquals(0, Dispatchers.lastSync(session, ROUTE).progress());
		// Laps over the whole sorted list, at most six, stopping when completion is sent.
		for (int lap = 0; lap < 6 && session.sentToClient(QuestCompletedPayload.class).isEmpty(); lap++) {
			for (BlockPos pos : ground) {
				player.teleportTo(pos.getX() + 0.5, 64, pos.getZ() + 0.5);
				session.tick();
			}
		}
		assertEquals(ROUTE, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void theScrollReachesItsRecipientWhoAppearsWhenThePlayerComesNear() {
		Session session = Journeys.startOnPath("Shikamaru", 2, 1);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, SCROLL);
		accept(session, dispatcher, SCROLL);
		BlockPos target = farTarget(session, SCROLL);
		assertEquals(1, Journeys.count(player, ModItems.SVITOK_ITEM));
		List<Entity> before = session.level().getAllEntities();

		// The recipient is spawned only when the player comes within range: 90 blocks out adds no
		// entity, 70 blocks out adds one standing on the target.
		player.teleportTo(target.getX() + 90.5, 64, target.getZ() + 0.5);
		session.tick();
		assertEquals(before.size(), session.level().getAllEntities().size(), "no one waits while the player is over 80 blocks away");
		player.teleportTo(target.getX() + 70.5, 64, target.getZ() + 0.5);
		session.tick();
		Villager recipient = (Villager) newEntities(session, before).getFirst();
		assertEquals(target, recipient.blockPosition());

		player.teleportTo(target.getX() + 2.5, 64, target.getZ() + 0.5);
		// An empty hand is tried first, then the scroll; only the second right-click completes,
		// removes the recipient and takes the scroll.
		Dispatchers.selectSlotWith(player, Items.AIR);
		ServiceVillagers.rightClick(session, recipient);
		assertTrue(session.sentToClient(QuestCompletedPayload.class).isEmpty(), "the scroll must be handed over");
		Dispatchers.selectSlotWith(player, ModItems.SVITOK_ITEM);
		ServiceVillagers.rightClick(session, recipient);
		assertEquals(SCROLL, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertTrue(recipient.isRemoved());
		assertEquals(0, Journeys.count(player, ModItems.SVITOK_ITEM));
	}

	@Test
	void theEscortedVillagerMustWalkAllTheWayToTheTarget() {
		Session session = Journeys.startOnPath("Naruto", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, ESCORT);
		List<Entity> before = session.level().getAllEntities();
		accept(session, dispatcher, ESCORT);
		BlockPos target = farTarget(session, ESCORT);
		// The escorted villager is the only new entity after the accept; it is invulnerable and
		// starts within 8 blocks of the player.
		Villager escort = (Villager) newEntities(session, before).getFirst();
		assertTrue(escort.isInvulnerable());
		assertTrue(escort.distanceTo(player) <= 8.0F, "the villager waits beside the player");

		player.teleportTo(target.getX() + 2.5, 64, target.getZ() + 0.5);
		session.tick();
		assertTrue(session.sentToClient(QuestCompletedPayload.class).isEmpty(), "the player alone at the target is not enough");
		// The villager walks on its own; up to 3000 ticks are allowed for it to reach the waiting
		// player.
		for (int i = 0; i < 3000 && session.sentToClient(QuestCompletedPayload.class).isEmpty(); i++) {
			session.tick();
		}
		assertEquals(ESCORT, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertTrue(escort.isRemoved());
	}

	@Test
	void theTradersAmbushesComeAtEvenStagesOfTheRouteAndMustBeBeaten() {
		Session session = Journeys.startOnPath("Tenten", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, TRADER);
		List<Entity> before = new ArrayList<>(session.level().getAllEntities());
		accept(session, dispatcher, TRADER);
		BlockPos target = farTarget(session, TRADER);
		Villager trader = (Villager) newEntities(session, before).getFirst();
		// The trader joins the snapshot so that later diffs show only ambushers.
		before.add(trader);
		// Straight-line length from the desk to the target, the denominator for the route fraction
		// below.
		double route = Math.sqrt(Dispatchers.DESK.distSqr(target));

		// The player waits at the target; the trader walks there; each ambush is beaten as it comes.
		player.teleportTo(target.getX() + 2.5, 64, target.getZ() + 0.5);
		List<Double> ambushedAt = new ArrayList<>();
		List<Integer> ambushers = new ArrayList<>();
		for (int i = 0; i < 3000 && session.sentToClient(QuestCompletedPayload.class).isEmpty(); i++) {
			session.tick();
			List<Entity> ambush = newEntities(session, before);
			if (!ambush.isEmpty()) {
				// Share of the route the trader has covered when the ambush appears. Example:
				// route 400 and trader 100 blocks from the target give 1 - 100/400 = 0.75.
				ambushedAt.add(1.0 - Math.sqrt(trader.blockPosition().distSqr(target)) / route);
				ambushers.add(ambush.size());
				for (Entity zombie : ambush) {
					assertEquals(EntityType.ZOMBIE, zombie.getType());
					kill(session, player, zombie);
				}
				// Adding the ambushers to the snapshot keeps them from being seen as a new ambush
				// next tick.
				before.addAll(ambush);
			}
		}
		assertEquals(TRADER, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		// With n ambushes, ambush k is expected at (k + 1)/(n + 1) of the route: one ambush at
		// 0.5, two at 1/3 and 2/3, each within 0.02 after its stage.
		assertTrue(ambushedAt.size() == 1 || ambushedAt.size() == 2, ambushedAt.size() + " ambushes");
		for (int k = 0; k < ambushedAt.size(); k++) {
			double stage = (k + 1.0) / (ambushedAt.size() + 1.0);
			assertTrue(ambushedAt.get(k) >= stage && ambushedAt.get(k) < stage + 0.02, "ambush " + k + " at " + ambushedAt.get(k));
			assertTrue(ambushers.get(k) == 2 || ambushers.get(k) == 3, ambushers.get(k) + " zombies");
		}
	}

	@Test
	void theThiefFleesTheNearPlayerAndIsCaughtOnlyWithALead() {
		Session session = Journeys.startOnPath("Kankuro", 2, 2);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, THIEF);
		accept(session, dispatcher, THIEF);
		BlockPos target = farTarget(session, THIEF);
		List<Entity> before = session.level().getAllEntities();

		// Coming to 20 blocks spawns the thief at the target, where it stays; closing to 10 blocks
		// makes it run.
		player.teleportTo(target.getX() + 20.5, 64, target.getZ() + 0.5);
		session.tick();
		Villager thief = (Villager) newEntities(session, before).getFirst();
		session.tick(20);
		assertEquals(target, thief.blockPosition(), "at 20 blocks the thief feels safe");
		player.teleportTo(target.getX() + 10.5, 64, target.getZ() + 0.5);
		session.tick(20);
		assertTrue(thief.distanceTo(player) > 15.0F, "the thief ran off: " + thief.distanceTo(player));

		// Each right-click is made from 1.5 blocks beside the thief's current position, since it
		// may have moved; bare hands fail, the lead completes and is used up.
		player.teleportTo(thief.getX() + 1.5, thief.getY(), thief.getZ());
		Dispatchers.selectSlotWith(player, Items.AIR);
		ServiceVillagers.rightClick(session, thief);
		assertTrue(session.sentToClient(QuestCompletedPayload.class).isEmpty());
		player.teleportTo(thief.getX() + 1.5, thief.getY(), thief.getZ());
		Dispatchers.selectSlotWith(player, Items.LEAD);
		ServiceVillagers.rightClick(session, thief);
		assertEquals(THIEF, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertEquals(0, Journeys.count(player, Items.LEAD));
	}

	@Test
	void theCargoCrateSlowsItsCarrierAndIsDeliveredHome() {
		Session session = Journeys.startOnPath("Gaara", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, CARGO);
		accept(session, dispatcher, CARGO);
		BlockPos target = farTarget(session, CARGO);
		List<Entity> before = session.level().getAllEntities();

		player.teleportTo(target.getX() + 2.5, 64, target.getZ() + 0.5);
		session.tick();
		Villager keeper = (Villager) newEntities(session, before).getFirst();
		// Right-clicking the keeper removes it and gives the chest; one tick later the carrier is
		// slowed, but nothing completes until home.
		ServiceVillagers.rightClick(session, keeper);
		assertTrue(keeper.isRemoved());
		assertEquals(1, Journeys.count(player, Items.CHEST));
		session.tick();
		assertTrue(player.hasEffect(MobEffects.SLOWNESS), "the crate is heavy");
		assertTrue(session.sentToClient(QuestCompletedPayload.class).isEmpty());

		// Three blocks from the desk along z counts as home: one tick completes the mission and
		// takes the chest.
		player.teleportTo(Dispatchers.DESK.getX() + 0.5, 64, Dispatchers.DESK.getZ() + 3.5);
		session.tick();
		assertEquals(CARGO, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertEquals(0, Journeys.count(player, Items.CHEST), "the crate is handed in at home");
	}

	@Test
	void theAssassinsStrikeWhenTheProtectedPersonReachesTheTarget() {
		Session session = Journeys.startOnPath("Neji", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, ASSASSINATION);
		List<Entity> before = new ArrayList<>(session.level().getAllEntities());
		accept(session, dispatcher, ASSASSINATION);
		BlockPos target = farTarget(session, ASSASSINATION);
		Villager person = (Villager) newEntities(session, before).getFirst();
		// The person is added to the snapshot so only the assassins count as new.
		before.add(person);

		player.teleportTo(target.getX() + 2.5, 64, target.getZ() + 0.5);
		List<Entity> assassins = List.of();
		// Ticks until the first assassins appear, at most 3000; by then the protected person must
		// be within 7 blocks of the target's centre.
		for (int i = 0; i < 3000 && assassins.isEmpty(); i++) {
			session.tick();
			assassins = newEntities(session, before);
		}
		assertTrue(Math.sqrt(person.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5)) <= 7.0);
		assertTrue(assassins.size() >= 3 && assassins.size() <= 5, assassins.size() + " assassins");
		assertTrue(assassins.stream().allMatch(BanditEntity.class::isInstance));

		// All but the first assassin are killed: progress is the count less one and the goal the
		// full count; the last kill completes.
		for (Entity assassin : assassins.subList(1, assassins.size())) {
			kill(session, player, assassin);
		}
		session.tick();
		assertEquals(assassins.size() - 1, Dispatchers.lastSync(session, ASSASSINATION).progress());
		assertEquals(assassins.size(), Dispatchers.lastSync(session, ASSASSINATION).goal(), "one kill for each assassin");
		kill(session, player, assassins.getFirst());
		session.tick();
		assertEquals(ASSASSINATION, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void theCagedTeacherIsFreedOnlyOnceTheCampIsBeaten() {
		Session session = Journeys.startOnPath("Iruka", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, TEACHER);
		accept(session, dispatcher, TEACHER);
		BlockPos target = farTarget(session, TEACHER);
		List<Entity> before = session.level().getAllEntities();

		// Coming 2.5 blocks to the target's -z side spawns the camp; the teacher is the villager
		// among the new entities and the bandits are the BanditEntity ones.
		player.teleportTo(target.getX() + 0.5, 64, target.getZ() - 2.5);
		session.tick();
		List<Entity> camp = newEntities(session, before);
		Villager teacher = camp.stream().filter(Villager.class::isInstance).map(Villager.class::cast).findFirst().orElseThrow();
		List<Entity> bandits = camp.stream().filter(BanditEntity.class::isInstance).toList();
		assertTrue(AcademyTeacherBootstrap.isAcademyTeacher(teacher) && teacher.isNoAi() && teacher.isInvulnerable());
		assertTrue(bandits.size() >= 4 && bandits.size() <= 6, bandits.size() + " bandits");
		// Radius 4 over y 64 and 65 finds the cage bars, and the barrels and campfires together as
		// camp decor.
		List<BlockPos> cage = blocksAround(session, target, 4, Blocks.IRON_BARS);
		List<BlockPos> decor = blocksAround(session, target, 4, Blocks.BARREL);
		decor.addAll(blocksAround(session, target, 4, Blocks.CAMPFIRE));
		assertEquals(16, cage.size(), "two bars high on the eight sides of the teacher");
		assertEquals(3, decor.size());

		// With one bandit still alive the teacher stays caged; killing it lets the next
		// right-click complete, removing the teacher, the cage and the decor.
		for (Entity bandit : bandits.subList(1, bandits.size())) {
			kill(session, player, bandit);
		}
		session.tick();
		ServiceVillagers.rightClick(session, teacher);
		assertTrue(session.sentToClient(QuestCompletedPayload.class).isEmpty(), "a bandit still stands");
		kill(session, player, bandits.getFirst());
		session.tick();
		ServiceVillagers.rightClick(session, teacher);
		assertEquals(TEACHER, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		assertTrue(teacher.isRemoved());
		assertTrue(cage.stream().allMatch(pos -> session.level().getBlockState(pos).isAir()), "the cage is taken down");
		assertTrue(decor.stream().allMatch(pos -> session.level().getBlockState(pos).isAir()), "the camp is cleared");
	}

	/** The player right-clicks the top of the block with the held seeds; a tick passes. */
	private static void plant(Session session, BlockPos ground) {
		// The hit point is the centre of the ground block's top face, with the face set to UP, as
		// a client click on top of it.
		session.player().connection.handleUseItemOn(InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(ground).add(0.0, 0.5, 0.0), Direction.UP, ground, false));
		session.tick();
	}

	/** A cast out into the pond (the hook thrown as the rod throws it), a bite, the reel-in and the catch flying back into the bag. */
	private static void fish(Session session) {
		// The pitch of 30 degrees down aims the cast; the wait is 45 ticks before reeling and 10
		// after.
		session.player().setXRot(30.0F);
		use(session.player());
		session.tick(45);
		use(session.player());
		session.tick(10);
	}

	private static void kill(Session session, ServerPlayer player, Entity entity) {
		((LivingEntity) entity).hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
	}

	private static List<Entity> newEntities(Session session, List<Entity> before) {
		// Every entity in the level not in the snapshot, players excluded, in the level's own
		// order; the tests read getFirst as the spawned villager.
		return session.level().getAllEntities().stream().filter(e -> !before.contains(e) && !(e instanceof ServerPlayer)).toList();
	}

	/** The blocks of the kind at the floor's top level within the radius of the centre. */
	private static List<BlockPos> blocksAround(Session session, BlockPos centre, int radius, Block block) {
		// Scans a (2r + 1)-square on y 64 and 65, the floor top and the block above; radius 4
		// means 81 columns, 162 positions.
		List<BlockPos> found = new ArrayList<>();
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				for (int y = 0; y <= 1; y++) {
					BlockPos pos = new BlockPos(centre.getX() + x, 64 + y, centre.getZ() + z);
					if (session.level().getBlockState(pos).is(block)) {
						found.add(pos);
					}
				}
			}
		}
		return found;
	}

	/** The mission's target as the client was sent it: 300 to 500 blocks from the desk, on the ground. */
	private static BlockPos farTarget(Session session, int questId) {
		BlockPos target = Dispatchers.lastSync(session, questId).target();
		// The desk is lifted to the target's Y so the distance is horizontal; 298 to 502 leaves
		// two blocks of slack around the stated 300 to 500.
		double distance = Math.sqrt(target.distSqr(new BlockPos(Dispatchers.DESK.getX(), target.getY(), Dispatchers.DESK.getZ())));
		assertTrue(distance >= 298 && distance <= 502, "target " + distance + " blocks out");
		return target;
	}

	private static void accept(Session session, Villager dispatcher, int questId) {
		session.sendToServer(new AcceptDispatcherMissionPayload(dispatcher.getId(), questId));
		session.tick();
		// Asserts state 1 right after the accept, so a refused accept stops the test here rather
		// than at a later check.
		assertEquals(1, Dispatchers.lastSync(session, questId).state(), "mission " + questId + " taken");
	}
}
