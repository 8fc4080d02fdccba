/*
 * Runs one full dispatcher cycle. A dispatcher whose first board offers three chosen missions is
 * opened, and all three missions are accepted by payload. Each mission is then completed in the
 * world, and a second right-click turns them in for ryo and mission counts. Progress and state are
 * read from the last quest sync sent to the client for each mission.
 */
package dev.valsalin.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.client.gui.MissionDispatcherScreen;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.network.OpenMissionDispatcherPayload;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.villager.MissionDispatcherPoolSystem;
import dev.valsalin.villager.ServiceVillagers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Session;

/** A D, a C and a B mission taken from a dispatcher's board, done, and turned in for ryo. */
class DispatcherMissionTest {
	/**
	 * These are quest ids, and Dispatchers searches for a dispatcher UUID whose first board offers
	 * all three of them.
	 */
	private static final int STONE = 100;
	private static final int ZOMBIES = 201;
	private static final int RAID = 300;

	@Test
	void missionsFromTheBoardPayTheTeamInRyo() {
		Session session = Journeys.startOnPath("Shikamaru", 2, 1);
		ServerPlayer player = session.player();
		Villager dispatcher = Dispatchers.dispatcherOffering(session, STONE, ZOMBIES, RAID);

		ServiceVillagers.rightClick(session, dispatcher);
		// Before any mission is accepted, the open payload carries zeros after the dispatcher id.
		assertEquals(new OpenMissionDispatcherPayload(dispatcher.getId(), 0, 0, 0), session.sentToClient(OpenMissionDispatcherPayload.class).getLast());
		assertInstanceOf(MissionDispatcherScreen.class, session.client().gui.screen());
		for (int questId : new int[] {STONE, ZOMBIES, RAID}) {
			session.sendToServer(new AcceptDispatcherMissionPayload(dispatcher.getId(), questId));
		}
		// One tick handles all three accept payloads sent above.
		session.tick();
		int taken = 0;
		for (int questId : new int[] {STONE, ZOMBIES, RAID}) {
			assertEquals(1, Dispatchers.lastSync(session, questId).state(), "mission " + questId + " active");
			// Each accepted mission sets the bit of its board slot; for slots 0, 2 and 5 the mask
			// would be 1 + 4 + 32 = 37.
			taken |= 1 << MissionDispatcherPoolSystem.slotForQuest(dispatcher, 0, questId);
		}
		assertEquals(taken, session.sentToClient(OpenMissionDispatcherPayload.class).getLast().takenMask());
		assertTrue(player.hasEffect(MobEffects.BAD_OMEN), "the raid mission calls the raid");

		// C: twenty zombies killed by the player.
		for (int i = 0; i < 20; i++) {
			Mob zombie = EntityType.ZOMBIE.spawn(session.level(), Dispatchers.DESK.offset(3, 0, 3), EntitySpawnReason.EVENT);
			zombie.hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
			// After the fifth kill (i is 4), one tick sends a sync that must show 5 of the 20.
			if (i == 4) {
				session.tick();
				assertEquals(5, Dispatchers.lastSync(session, ZOMBIES).progress());
			}
		}
		// B: raiders come to the village and are beaten; ten quiet seconds later it is repelled.
		Mob raider = EntityType.PILLAGER.spawn(session.level(), Dispatchers.DESK.offset(-6, 0, 4), EntitySpawnReason.EVENT);
		session.tick(2);
		raider.hurtServer(session.level(), player.damageSources().playerAttack(player), 100.0F);
		// D: sixty-four cobblestone in the bag.
		player.getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
		// The player then sets the world to Peaceful, so no rogue ninja roam in while the village stays quiet.
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		// Up to 400 ticks, which is 20 seconds, cover the ten quiet seconds the raid needs, and
		// the loop stops as soon as three completions have been sent.
		for (int i = 0; i < 400 && session.sentToClient(QuestCompletedPayload.class).size() < 3; i++) {
			session.tick();
		}
		assertEquals(3, session.sentToClient(QuestCompletedPayload.class).size());

		// The second right-click turns in all three missions: the cobblestone is taken and the ryo
		// is paid.
		ServiceVillagers.rightClick(session, dispatcher);
		assertEquals(0, Journeys.count(player, Items.COBBLESTONE));
		assertEquals(5, Journeys.count(player, ModItems.RYO_10));
		assertEquals(5, Journeys.count(player, ModItems.RYO_100));
		assertEquals(1, Journeys.count(player, ModItems.RYO_1000));
		assertEquals(1, ShinobiPlayerData.getMissionsD(player));
		assertEquals(1, ShinobiPlayerData.getMissionsC(player));
		assertEquals(1, ShinobiPlayerData.getMissionsB(player));
		assertEquals(2, Dispatchers.lastSync(session, STONE).state(), "D missions show as done");
		// After turn-in the C mission's sync goes back to state 0, while the D mission shows state
		// 2.
		assertEquals(0, Dispatchers.lastSync(session, ZOMBIES).state());
	}

}
