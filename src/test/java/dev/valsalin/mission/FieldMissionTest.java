/*
 * Exercises dispatcher missions that play out in the field: catching chickens, feeding farm
 * animals, and kills counted per mission and per killer. It also covers far missions whose target
 * is sent to the client: a boar, a bear, scouting, clearing a road, a spider den and a night
 * watch. Each test spawns a dispatcher whose first board offers its mission, then accepts the
 * mission through accept, which also checks that the mission is active. Progress, targets and
 * completion are all read from payloads sent to the client. Far-mission tests make ground
 * everywhere, set Peaceful and check the target with farTarget, then teleport the player to fixed
 * offsets from that target to trigger the mission's next step.
 */
package dev.valsalin.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.Journeys;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.villager.ServiceVillagers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Missions with farm animals and wild beasts, and C and B missions whose target lies 300 to 500 blocks out (on ground everywhere). */
class FieldMissionTest {
	/**
	 * These are quest ids, and each must be on the first board of the dispatcher that Dispatchers
	 * finds for the test.
	 */
	private static final int ESCAPED_CHICKENS = 109;
	private static final int FEED_ANIMALS = 114;
	private static final int SKELETONS = 202;
	private static final int SPIDERS = 203;
	private static final int WILD_BOAR = 207;
	private static final int BEAR = 209;
	private static final int SCOUT = 210;
	private static final int CLEAR_ROAD = 214;
	private static final int SPIDER_DEN = 215;
	private static final int NIGHT_WATCH = 306;

	@Test
	void escapedChickensAreCaughtOneByOneAndOnlyTheMissionsOwnCount() {
		// groundEverywhere gives solid floor wherever the chickens land, which the y 64 check
		// below depends on.
		Session session = Journeys.startOnPath("Tenten", 2, 0);
		session.groundEverywhere();
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, ESCAPED_CHICKENS);
		// This chicken exists before the mission starts, so it must not count as one of the
		// escaped ones.
		Entity stray = EntityType.CHICKEN.spawn(session.level(), new BlockPos(0, 64, 3), EntitySpawnReason.EVENT);
		accept(session, dispatcher, ESCAPED_CHICKENS);
		// Every chicken except the stray was placed by the mission when it was accepted, five in
		// all.
		List<Entity> chickens = session.level().getAllEntities().stream().filter(e -> e.getType() == EntityType.CHICKEN && e != stray).toList();
		assertEquals(5, chickens.size());
		for (Entity chicken : chickens) {
			assertEquals(64, chicken.getY(), "the chicken stands on the ground");
		}

		// Right-clicking the stray neither removes it nor adds progress.
		ServiceVillagers.rightClick(session, stray);
		assertFalse(stray.isRemoved());
		assertEquals(0, Dispatchers.lastSync(session, ESCAPED_CHICKENS).progress());
		for (Entity chicken : chickens) {
			// Standing one block off each chicken brings it within reach of the right-click.
			player.teleportTo(chicken.getX() + 1.0, 64, chicken.getZ());
			ServiceVillagers.rightClick(session, chicken);
			assertTrue(chicken.isRemoved(), "a caught chicken goes home");
			// After the fourth of the five chickens the sync shows 4; the fifth completes the
			// mission.
			if (chicken == chickens.get(3)) {
				assertEquals(4, Dispatchers.lastSync(session, ESCAPED_CHICKENS).progress());
			}
		}
		assertEquals(ESCAPED_CHICKENS, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void feedingCountsEachFarmAnimalOnceWithItsOwnFood() {
		Session session = Journeys.startOnPath("Choza", 2, 1);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, FEED_ANIMALS);
		accept(session, dispatcher, FEED_ANIMALS);
		Entity cow = EntityType.COW.spawn(session.level(), new BlockPos(1, 64, 2), EntitySpawnReason.EVENT);
		Entity secondCow = EntityType.COW.spawn(session.level(), new BlockPos(-1, 64, 2), EntitySpawnReason.EVENT);
		Entity sheep = EntityType.SHEEP.spawn(session.level(), new BlockPos(1, 64, -2), EntitySpawnReason.EVENT);
		Entity pig = EntityType.PIG.spawn(session.level(), new BlockPos(-1, 64, -2), EntitySpawnReason.EVENT);
		Entity chicken = EntityType.CHICKEN.spawn(session.level(), new BlockPos(-2, 64, 0), EntitySpawnReason.EVENT);

		ItemStack carrots = new ItemStack(Items.CARROT, 4);
		ItemStack wheat = new ItemStack(Items.WHEAT, 4);
		// ServiceVillagers.hold puts this very stack in hand, so the counts of carrots and wheat
		// show exactly what was eaten.
		ServiceVillagers.hold(session, carrots);
		ServiceVillagers.rightClick(session, cow);
		assertEquals(4, carrots.getCount(), "a cow does not eat carrots");
		ServiceVillagers.hold(session, wheat);
		ServiceVillagers.rightClick(session, cow);
		// Feeding the same cow again takes no wheat: the count drops from 4 to 3 only once.
		ServiceVillagers.rightClick(session, cow);
		assertEquals(1, Dispatchers.lastSync(session, FEED_ANIMALS).progress(), "the same cow counts once");
		assertEquals(3, wheat.getCount());

		ServiceVillagers.rightClick(session, sheep);
		ServiceVillagers.rightClick(session, secondCow);
		ServiceVillagers.hold(session, carrots);
		ServiceVillagers.rightClick(session, pig);
		ServiceVillagers.hold(session, wheat);
		ServiceVillagers.rightClick(session, chicken);
		// The cow, sheep, second cow and pig make 4; the chicken refused wheat, so nothing was
		// added for it.
		assertEquals(4, Dispatchers.lastSync(session, FEED_ANIMALS).progress(), "a chicken takes seeds, not wheat");
		ServiceVillagers.hold(session, new ItemStack(Items.WHEAT_SEEDS));
		ServiceVillagers.rightClick(session, chicken);
		assertEquals(FEED_ANIMALS, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		// The single seed went to the chicken, so the hand is empty once it is eaten.
		assertTrue(player.getMainHandItem().isEmpty(), "the food is eaten");
		// The wheat went 4 to 1 (first cow, sheep, second cow), and the carrots 4 to 3 (pig).
		assertEquals(1, wheat.getCount());
		assertEquals(3, carrots.getCount());
		assertFalse(cow.isRemoved() || chicken.isRemoved(), "the fed animals stay on the farm");
	}

	@Test
	void skeletonAndSpiderKillsCountOnlyForTheirOwnMissionAndOnlyByThePlayer() {
		Session session = Journeys.startOnPath("Asuma", 2, 1);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, SKELETONS, SPIDERS);
		accept(session, dispatcher, SKELETONS);
		accept(session, dispatcher, SPIDERS);

		Mob skeleton = EntityType.SKELETON.spawn(session.level(), new BlockPos(3, 64, 3), EntitySpawnReason.EVENT);
		skeleton.hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
		Mob spider = EntityType.SPIDER.spawn(session.level(), new BlockPos(3, 64, -3), EntitySpawnReason.EVENT);
		spider.hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
		// This spider dies of generic damage with no player behind it, so it must not add to
		// SPIDERS.
		Mob fallen = EntityType.SPIDER.spawn(session.level(), new BlockPos(-3, 64, 3), EntitySpawnReason.EVENT);
		fallen.hurtServer(session.level(), fallen.damageSources().generic(), 100.0F);
		session.tick();
		assertTrue(skeleton.isDeadOrDying() && fallen.isDeadOrDying());
		// One player kill of each kind gives 1 to each mission; neither the other mission's kill
		// nor the spider that died of generic damage is counted.
		assertEquals(1, Dispatchers.lastSync(session, SKELETONS).progress());
		assertEquals(1, Dispatchers.lastSync(session, SPIDERS).progress());
	}

	@Test
	void theWildBoarFarOutBitesAndIsLeashedOnlyWhenWorn() {
		Session session = Journeys.startOnPath("Kiba", 2, 2);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, WILD_BOAR);
		accept(session, dispatcher, WILD_BOAR);
		// farTarget also checks that the target lies 300 to 500 blocks from the desk at y 64.
		BlockPos target = farTarget(session, WILD_BOAR);
		// Accepting the boar mission gives the player exactly one lead.
		assertEquals(1, Journeys.count(player, Items.LEAD));
		assertTrue(pigs(session).isEmpty(), "the boar waits at its place until the player comes");

		// The boar appears only once the player is two blocks from the target.
		player.teleportTo(target.getX() + 2.0, 64, target.getZ() + 0.5);
		session.tick();
		Mob boar = pigs(session).getFirst();
		assertEquals(20.0F, boar.getMaxHealth());
		// A scale attribute of 2 makes the boar twice its normal size.
		assertEquals(2.0, boar.getAttribute(Attributes.SCALE).getValue());
		float health = player.getHealth();
		session.tick(20);
		// Twenty ticks are one second, which allows a single bite of 4 damage.
		assertEquals(health - 4.0F, player.getHealth(), 0.001F, "the boar bites once a second");

		// The lead may sit in any of the 36 inventory slots, so its index is looked up before it
		// is selected.
		int lead = java.util.stream.IntStream.range(0, 36).filter(i -> player.getInventory().getItem(i).is(Items.LEAD)).findFirst().orElseThrow();
		player.getInventory().setSelectedSlot(lead);
		ServiceVillagers.rightClick(session, boar);
		assertFalse(boar.isRemoved(), "a boar at full strength is not leashed");
		// 15 damage takes the 20-health boar down to 5, and the lead then takes it.
		boar.hurtServer(session.level(), player.damageSources().generic(), 15.0F);
		ServiceVillagers.rightClick(session, boar);
		assertTrue(boar.isRemoved());
		assertEquals(WILD_BOAR, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		// The lead is spent together with the leashed boar.
		assertEquals(0, Journeys.count(player, Items.LEAD));
	}

	@Test
	void theDangerousBearHuntsThePlayerUntilKilled() {
		Session session = Journeys.startOnPath("Shikaku", 2, 1);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, BEAR);
		accept(session, dispatcher, BEAR);
		BlockPos target = farTarget(session, BEAR);

		// Even forty blocks from the target, one tick is enough for the bear to appear and target
		// the player.
		player.teleportTo(target.getX() + 40.5, 64, target.getZ() + 0.5);
		session.tick();
		Mob bear = session.level().getAllEntities().stream().filter(e -> e.getType() == EntityType.POLAR_BEAR).map(Mob.class::cast).findFirst().orElseThrow();
		assertEquals(30.0F, bear.getHealth());
		assertEquals(player, bear.getTarget());
		// 100 damage kills the bear at once, and the next tick sends the completion.
		bear.hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
		session.tick();
		assertEquals(BEAR, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void scoutingReachesThreePointsEachFurtherOn() {
		Session session = Journeys.startOnPath("Yamato", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, SCOUT);
		accept(session, dispatcher, SCOUT);
		BlockPos point = farTarget(session, SCOUT);

		// Six blocks from the point is beyond the 4-block reach, so the sync must still show no
		// progress.
		player.teleportTo(point.getX() + 6.5, 64, point.getZ() + 0.5);
		session.tick();
		assertEquals(0, Dispatchers.lastSync(session, SCOUT).progress(), "more than 4 blocks away");
		for (int reached = 1; reached <= 2; reached++) {
			// Two blocks from the point counts as reaching it, and the sync then carries the next
			// point as the target.
			player.teleportTo(point.getX() + 2.5, 64, point.getZ() + 0.5);
			session.tick();
			BlockPos next = Dispatchers.lastSync(session, SCOUT).target();
			assertEquals(reached, Dispatchers.lastSync(session, SCOUT).progress());
			double moved = Math.sqrt(next.distSqr(point));
			// The bounds of 23 to 57 leave two blocks of slack around 25 to 55 for whole-block
			// positions.
			assertTrue(moved >= 23 && moved <= 57, "the next point lies 25 to 55 blocks on: " + moved);
			assertEquals(64, next.getY());
			point = next;
		}
		// Reaching the third point ends the mission.
		player.teleportTo(point.getX() + 0.5, 64, point.getZ() + 0.5);
		session.tick();
		assertEquals(SCOUT, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void theRoadIsClearedOfTheGlowingPackAheadOfThePlayer() {
		Session session = Journeys.startOnPath("Gai", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, CLEAR_ROAD);
		accept(session, dispatcher, CLEAR_ROAD);
		BlockPos target = farTarget(session, CLEAR_ROAD);
		List<Entity> before = session.level().getAllEntities();

		// The player arrives looking east (+x).
		player.teleportTo(target.getX() + 0.5, 64, target.getZ() + 0.5);
		player.setYRot(-90.0F);
		session.tick();
		// Mobs that were not in the world before the tick make up the pack: 5 zombies, 3 skeletons
		// and 2 spiders.
		List<LivingEntity> pack = session.level().getAllEntities().stream().filter(e -> !before.contains(e) && e instanceof Mob)
				.map(LivingEntity.class::cast).toList();
		assertEquals(5, pack.stream().filter(e -> e.getType() == EntityType.ZOMBIE).count());
		assertEquals(3, pack.stream().filter(e -> e.getType() == EntityType.SKELETON).count());
		assertEquals(2, pack.stream().filter(e -> e.getType() == EntityType.SPIDER).count());
		for (LivingEntity enemy : pack) {
			assertTrue(enemy.hasEffect(MobEffects.GLOWING));
			// Each mob must be more than 4 blocks along +x from the player, in front of the view
			// set above.
			assertTrue(enemy.getX() - player.getX() > 4, "ahead of the player: " + (enemy.getX() - player.getX()));
		}

		for (LivingEntity enemy : pack) {
			enemy.hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
		}
		session.tick();
		assertEquals(CLEAR_ROAD, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void theSpiderDenIsDestroyedWhenItsSpidersAreKilledAndItsWebsBroken() {
		Session session = Journeys.startOnPath("Shino", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, SPIDER_DEN);
		accept(session, dispatcher, SPIDER_DEN);
		BlockPos target = farTarget(session, SPIDER_DEN);

		player.teleportTo(target.getX() + 0.5, 64, target.getZ() + 0.5);
		session.tick();
		List<Mob> spiders = session.level().getAllEntities().stream().filter(e -> e.getType() == EntityType.SPIDER).map(Mob.class::cast).toList();
		List<BlockPos> webs = new java.util.ArrayList<>();
		for (int x = -13; x <= 13; x++) {
			for (int z = -13; z <= 13; z++) {
				// Webs are searched for in a 27 by 27 square at the target's height.
				if (session.level().getBlockState(target.offset(x, 0, z)).is(net.minecraft.world.level.block.Blocks.COBWEB)) {
					webs.add(target.offset(x, 0, z));
				}
			}
		}
		assertTrue(spiders.size() >= 8 && spiders.size() <= 10, spiders.size() + " spiders");
		assertEquals(10, webs.size());
		// The goal is every spider plus every web, for example 9 spiders and 10 webs give 19.
		assertEquals(spiders.size() + webs.size(), Dispatchers.lastSync(session, SPIDER_DEN).goal());

		for (Mob spider : spiders) {
			spider.hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
		}
		// All webs but the first are broken, which leaves progress one short of the goal.
		for (BlockPos web : webs.subList(1, webs.size())) {
			player.connection.handleDestroyBlock(web);
		}
		session.tick();
		assertEquals(spiders.size() + webs.size() - 1, Dispatchers.lastSync(session, SPIDER_DEN).progress());
		// Breaking the last web completes the den.
		player.connection.handleDestroyBlock(webs.getFirst());
		session.tick();
		assertEquals(SPIDER_DEN, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
	}

	@Test
	void theNightWatchCountsOnlyTheSecondsSpentNearThePostAndSendsWaves() {
		Session session = Journeys.startOnPath("Kakashi", 2, 0);
		session.groundEverywhere();
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, NIGHT_WATCH);
		accept(session, dispatcher, NIGHT_WATCH);
		BlockPos post = farTarget(session, NIGHT_WATCH);
		List<Entity> before = session.level().getAllEntities();

		// At 25 blocks, which is over 20 from the post, 100 ticks add no progress and bring no new
		// entities.
		player.teleportTo(post.getX() + 25.5, 64, post.getZ() + 0.5);
		session.tick(100);
		assertEquals(0, Dispatchers.lastSync(session, NIGHT_WATCH).progress(), "over 20 blocks from the post");
		assertEquals(before.size(), session.level().getAllEntities().size());

		// At 15 blocks the player is within 20 of the post, and one tick brings the first wave.
		player.teleportTo(post.getX() + 15.5, 64, post.getZ() + 0.5);
		session.tick();
		List<Entity> wave = session.level().getAllEntities().stream().filter(e -> !before.contains(e)).toList();
		assertTrue(wave.size() >= 3 && wave.size() <= 5, wave.size() + " in the first wave");
		assertTrue(wave.stream().anyMatch(e -> e.getType() == EntityType.SKELETON) && wave.stream().anyMatch(e -> e.getType() == EntityType.SPIDER));
		// Up to 6100 ticks, about 305 seconds, are run; the loop stops at the first completion
		// sent.
		for (int i = 0; i < 6100 && session.sentToClient(QuestCompletedPayload.class).isEmpty(); i++) {
			session.tick();
		}
		assertEquals(NIGHT_WATCH, session.sentToClient(QuestCompletedPayload.class).getLast().questId());
		// When the watch ends, every mob of the first wave is removed from the world.
		assertTrue(wave.stream().allMatch(Entity::isRemoved), "the watch's attackers leave with the dawn");
	}

	/** The mission's target as the client was sent it: 300 to 500 blocks from the desk, on the ground. */
	private static BlockPos farTarget(Session session, int questId) {
		// The target is read from the last quest sync sent for this mission.
		BlockPos target = Dispatchers.lastSync(session, questId).target();
		// Putting the desk at the target's height makes this a flat distance: a target at (400,
		// 64, 300) from the desk at (4, 64, 0) is about 497 blocks out.
		double distance = Math.sqrt(target.distSqr(new BlockPos(Dispatchers.DESK.getX(), target.getY(), Dispatchers.DESK.getZ())));
		// The bounds of 298 to 502 leave two blocks of slack around 300 to 500.
		assertTrue(distance >= 298 && distance <= 502, "target " + distance + " blocks out");
		assertEquals(64, target.getY(), "the target stands on the ground");
		return target;
	}

	private static List<Mob> pigs(Session session) {
		return session.level().getAllEntities().stream().filter(e -> e.getType() == EntityType.PIG).map(Mob.class::cast).toList();
	}

	/**
	 * Sends the accept payload, ticks once so the server handles it, and then requires state 1 in
	 * the sync.
	 */
	private static void accept(Session session, Villager dispatcher, int questId) {
		session.sendToServer(new AcceptDispatcherMissionPayload(dispatcher.getId(), questId));
		session.tick();
		assertEquals(1, Dispatchers.lastSync(session, questId).state(), "mission " + questId + " taken");
	}
}
