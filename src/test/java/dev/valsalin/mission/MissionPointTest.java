/*
 * Plays ten D-rank turn-ins in a row and checks that the tenth, and only the tenth, grants an
 * attribute point. Each round accepts the stone mission at a fresh dispatcher, ticks so the server
 * handles the payload, adds the cobblestone and right-clicks to hand it in, then discards that
 * dispatcher and ticks. After the loop it checks the advancement, the client's mirrored point
 * count and that a respawn adds no second point.
 */
package dev.valsalin.mission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.advancement.ShinobiAdvancements;
import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.villager.ServiceVillagers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Every tenth mission turned in at a dispatcher gives an attribute point. */
class MissionPointTest {
	private static final int STONE = 100;

	@Test
	void theTenthMissionGivesAPoint() {
		Session session = Journeys.startOnPath("Tenten", 0, 0);
		ServerPlayer player = session.player();
		// A board offers each mission once, so each turn-in is at another dispatcher: sixty-four cobblestone each.
		for (int i = 0; i < 10; i++) {
			Villager dispatcher = Dispatchers.nthDispatcherOffering(session, i, STONE);
			session.sendToServer(new AcceptDispatcherMissionPayload(dispatcher.getId(), STONE));
			session.tick();
			player.getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
			ServiceVillagers.rightClick(session, dispatcher);
			assertEquals(i + 1, ShinobiPlayerData.getMissionsD(player));
			// Trace: rounds i = 0 to 8, missions one to nine, expect 0 points; round i = 9, the
			// tenth mission, expects 1.
			assertEquals(i < 9 ? 0 : 1, ShinobiAttributeSystem.getAvailablePoints(player), "points after mission " + (i + 1));
			dispatcher.discard();
			session.tick();
		}
		assertTrue(ShinobiAdvancements.isDone(player, ShinobiAdvancements.NECESSARY_HARDSHIPS));
		// The client-side profile must also have received the point, not only the server.
		assertEquals(1, ClientShinobiProfileState.getAvailableAttributePoints());
		// A rejoin reconciles the milestones already paid: nothing more.
		ServerPlayer respawned = session.respawn(player, false);
		session.tick();
		assertEquals(1, ShinobiAttributeSystem.getAvailablePoints(respawned));
	}
}
