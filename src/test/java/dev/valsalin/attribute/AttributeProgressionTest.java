/*
 * Exercises attribute progression in sessions started through Journeys: points granted by command,
 * spent by sending AttributeSpendPayload, and their effects read from the player, the last sync
 * payloads sent and ClientShinobiProfileState. Other tests cover strength scaling melee damage,
 * points paid once for learned techniques, the melody advancement and a full genin team, and
 * natures unlocked as spent points cross thresholds.
 */
package dev.valsalin.attribute;

import static dev.valsalin.entity.EntityTestSupport.attack;
import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.rightClick;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.advancement.ShinobiAdvancements;
import dev.valsalin.chakra.ChakraNatureSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.AttributeSpendPayload;
import dev.valsalin.network.AttributeSyncPayload;
import dev.valsalin.network.ChakraSyncPayload;
import dev.valsalin.network.CreateGeninTeamPayload;
import dev.valsalin.network.RemoveGeninTeamMemberPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Attribute points spent from the character screen, where the points come from (missions: mission/MissionPointTest), and the natures they unlock. */
class AttributeProgressionTest {
	/**
	 * Sends all the spends and ticks once after them, so callers read the results after a single
	 * tick, not one tick per spend.
	 */
	private static void spend(Session session, int aspect, int times) {
		for (int i = 0; i < times; i++) {
			session.sendToServer(new AttributeSpendPayload(aspect));
		}
		session.tick();
	}

	@Test
	void spendingPointsRaisesHealthSpeedAndChakra() {
		// Village 0, clan 0: innate strength 5, so 30 max health from the start.
		Session session = Journeys.startOnPath("Guy", 0, 0);
		ServerPlayer player = session.player();
		assertEquals(30.0F, player.getMaxHealth());
		session.command("/shinobi attributes points Guy 3");

		spend(session, ShinobiAttributeSystem.STRENGTH, 1);
		// One strength point adds 2 max health, 30 to 32, and current health rises with it to 32.
		assertEquals(32.0F, player.getMaxHealth());
		assertEquals(32.0F, player.getHealth());
		spend(session, ShinobiAttributeSystem.AGILITY, 1);
		// One agility point scales the base movement speed 0.1 by 1.02.
		assertEquals(0.1 * 1.02, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
		spend(session, ShinobiAttributeSystem.INTELLIGENCE, 1);
		assertEquals(22, ChakraSystem.getMaxChakra(player));
		// One intelligence point lifts max chakra from 20 to 22; the sync carries both the
		// unchanged 20 and the new 22.
		assertEquals(new ChakraSyncPayload(1, 20, 22), session.sentToClient(ChakraSyncPayload.class).getLast());
		// Strength 6 is the innate 5 plus the point just spent, the value the client state reports
		// later.
		assertEquals(new AttributeSyncPayload(6, 1, 1, 0, ShinobiAttributeSystem.STRENGTH), session.sentToClient(AttributeSyncPayload.class).getLast());

		// Without a free point the spend is refused, but the client is still resynced; an unknown aspect takes nothing.
		int syncs = session.sentToClient(AttributeSyncPayload.class).size();
		spend(session, ShinobiAttributeSystem.STRENGTH, 1);
		assertEquals(32.0F, player.getMaxHealth());
		assertEquals(syncs + 1, session.sentToClient(AttributeSyncPayload.class).size());
		session.command("/shinobi attributes points Guy 1");
		spend(session, 7, 1);
		assertEquals(1, ShinobiAttributeSystem.getAvailablePoints(player));
		// The client still shows strength 6, so neither the refused spend nor the unknown aspect
		// changed what was synced.
		assertEquals(6, ClientShinobiProfileState.getStrength());
	}

	@Test
	void strengthScalesThePunchAndAVanillaWeaponIsCappedAtThreeFirst() {
		// Village 0, clan 0: innate strength 5, so hits are scaled by 1.1.
		Session session = Journeys.startOnPath("Guy", 0, 0);
		ServerPlayer player = session.player();
		// Two villagers, so each hit is measured against its own full-health target.
		Villager first = spawn(session, EntityType.VILLAGER, 0.0, 2.0);
		Villager second = spawn(session, EntityType.VILLAGER, 1.0, 2.0);
		attack(player, first);
		assertEquals(first.getMaxHealth() - 1.1F, first.getHealth(), 1.0E-4, "the bare hand's 1, scaled");
		hold(player, Items.TRIDENT);
		session.tick();
		attack(player, second);
		assertEquals(second.getMaxHealth() - 3.3F, second.getHealth(), 1.0E-4, "the trident's 9 capped at 3, then scaled");
	}

	@Test
	void learnedTechniquesAndTheMelodyGivePointsOnce() {
		Session session = Journeys.startOnPath("Minato", 1, 2);
		ServerPlayer player = session.player();
		session.command("/shinobi technique grant Minato kanchi_no_jutsu");
		// The first learned technique pays one point and awards FIRST_JUTSU.
		assertEquals(1, ShinobiAttributeSystem.getAvailablePoints(player));
		assertTrue(ShinobiAdvancements.isDone(player, ShinobiAdvancements.FIRST_JUTSU));
		// Hiraishin no Jutsu (65) lies in the third technique mask.
		session.command("/shinobi technique grant Minato hiraishin_no_jutsu");
		// A technique from another mask pays a point too, making 2.
		assertEquals(2, ShinobiAttributeSystem.getAvailablePoints(player));
		session.command("/shinobi technique revoke Minato kanchi_no_jutsu");
		session.command("/shinobi technique grant Minato kanchi_no_jutsu");
		// Revoking and granting kanchi again leaves 2, so a technique pays only the first time it
		// is learned.
		assertEquals(2, ShinobiAttributeSystem.getAvailablePoints(player));

		// A mod disc played in a jukebox awards the melody advancement; the point follows within 20 ticks, once.
		BlockPos jukebox = player.blockPosition().east().east();
		// Flag 3 on setBlock updates neighbours and sends the change to clients.
		session.level().setBlock(jukebox, Blocks.JUKEBOX.defaultBlockState(), 3);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MUSIC_KORRA));
		// The click goes through the player's connection handler, as a real use would, so the
		// jukebox's own handling runs and awards the advancement.
		player.connection.handleUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(jukebox), Direction.UP, jukebox, false));
		assertTrue(ShinobiAdvancements.isDone(player, ShinobiAdvancements.OH_WHAT_A_MELODY));
		session.tick(20);
		assertEquals(3, ShinobiAttributeSystem.getAvailablePoints(player));
		session.tick(40);
		ServerPlayer respawned = session.respawn(player, false);
		session.tick();
		// After 40 more ticks and a respawn the count is still 3: the melody's point is not paid
		// twice, and the respawned player keeps it.
		assertEquals(3, ShinobiAttributeSystem.getAvailablePoints(respawned));
		assertEquals(3, ClientShinobiProfileState.getAvailableAttributePoints());
	}

	@Test
	void aFullTeamGivesOnePointOnce() {
		Session session = Journeys.startOnPath("Asuma", 2, 0);
		ServerPlayer leader = session.player();
		session.sendToServer(new CreateGeninTeamPayload(10));
		session.tick();
		// Genin are recruited by right-clicking them while holding the Ichaicha book.
		hold(leader, ModItems.ICHAICHA_BOOK_ITEM);
		rightClick(leader, spawn(session, ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA, 2, 0));
		session.tick();
		// One recruit alone pays nothing; the second fills the team, paying a point and awarding
		// TEAM_NUMBER.
		assertEquals(0, ShinobiAttributeSystem.getAvailablePoints(leader));
		rightClick(leader, spawn(session, ModEntityTypes.GENIN_11_THUNDER_KONOHA, 0, 2));
		session.tick();
		assertEquals(1, ShinobiAttributeSystem.getAvailablePoints(leader));
		assertTrue(ShinobiAdvancements.isDone(leader, ShinobiAdvancements.TEAM_NUMBER));
		assertEquals(1, ClientShinobiProfileState.getAvailableAttributePoints());

		// A team filled again, and the reconcile after a respawn, pay nothing more.
		session.sendToServer(new RemoveGeninTeamMemberPayload(1));
		session.tick();
		rightClick(leader, spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, -2, 0));
		session.tick();
		ServerPlayer respawned = session.respawn(leader, false);
		session.tick();
		// Refilling after a removal and the respawn reconcile leave the count at 1.
		assertEquals(1, ShinobiAttributeSystem.getAvailablePoints(respawned));
	}

	@Test
	void naturesUnlockAtSpentPointThresholds() {
		// Village 1, clan 2 reveals earth on the chakra paper.
		Session session = Journeys.startOnPath("Onoki", 1, 2);
		ServerPlayer player = session.player();
		session.command("/shinobi attributes points Onoki 35");
		spend(session, ShinobiAttributeSystem.STRENGTH, 16);
		// 16 points are spent before any nature is revealed, so the mask is still 0.
		assertEquals(0, ShinobiPlayerData.getChakraNatureMask(player));

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CHAKRA_PAPER));
		// use is called on the item directly; it spends the single paper, leaving the hand empty,
		// and reveals earth.
		player.getMainHandItem().getItem().use(session.level(), player, InteractionHand.MAIN_HAND);
		assertTrue(player.getMainHandItem().isEmpty());
		assertTrue(ChakraNatureSystem.hasNature(player, ChakraNatureSystem.EARTH));
		// 16 points were already spent: a second nature comes with the reveal.
		assertEquals(2, Integer.bitCount(ShinobiPlayerData.getChakraNatureMask(player)));

		// Each pair is points to spend, then natures expected. Spent totals run 21 (2), 22 (3), 29
		// (3), 30 (4), 34 (4), 35 (5), so the third, fourth and fifth natures come at exactly 22,
		// 30 and 35, and the second already by 16.
		int[][] steps = {{5, 2}, {1, 3}, {7, 3}, {1, 4}, {4, 4}, {1, 5}};
		for (int[] step : steps) {
			spend(session, ShinobiAttributeSystem.AGILITY, step[0]);
			assertEquals(step[1], Integer.bitCount(ShinobiPlayerData.getChakraNatureMask(player)), "natures at " + ShinobiAttributeSystem.getSpentPoints(player));
		}
		assertEquals(35, ShinobiAttributeSystem.getSpentPoints(player));
		// Five natures make the client-side mask equal ChakraNatureSystem.ALL.
		assertEquals(ChakraNatureSystem.ALL, ClientShinobiProfileState.getChakraNatureMask());
		// One chat line per nature: the paper's and each milestone's.
		assertEquals(5, session.chat().stream().filter(line -> line.startsWith("message.steve_way_of_shinobi.chakra_nature.unlocked")).count());
	}
}
