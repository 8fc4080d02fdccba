package dev.valsalin.entity.genin;

import static dev.valsalin.entity.EntityTestSupport.hold;
import static dev.valsalin.entity.EntityTestSupport.rightClick;
import static dev.valsalin.entity.EntityTestSupport.spawn;
import static dev.valsalin.entity.EntityTestSupport.tickUntil;
import static dev.valsalin.entity.EntityTestSupport.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.valsalin.Journeys;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.CreateGeninTeamPayload;
import dev.valsalin.network.DisbandGeninTeamPayload;
import dev.valsalin.network.OpenGeninTeamMemberPayload;
import dev.valsalin.network.OpenIchaIchaTeamPayload;
import dev.valsalin.network.OpenPlayerTeamInvitePayload;
import dev.valsalin.network.RemoveGeninTeamMemberPayload;
import dev.valsalin.network.RespondPlayerTeamInvitePayload;
import dev.valsalin.network.SetGeninTeamModePayload;
import dev.valsalin.network.SummonGeninTeamMemberPayload;
import dev.valsalin.technique.TechniqueRegistry;
import dev.valsalin.technique.TechniqueTestSupport;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import standin.Session;

/** An Icha-Icha team: created from the book screen, a genin recruited and a player invited with the book, then managed and disbanded, also while unloaded; a leader who rejoins leads again. */
class GeninTeamTest {
	private static List<String> snapshot(Session session, ServerPlayer to) {
		return List.of(session.sentTo(to, OpenIchaIchaTeamPayload.class).getLast().snapshot().split("\u001f", -1));
	}

	@Test
	void leaderBuildsManagesAndDisbandsATeam() {
		Session session = Journeys.startOnPath("Kakashi", 2, 0);
		ServerPlayer leader = session.player();
		session.sendToServer(new CreateGeninTeamPayload(7));
		session.tick();
		assertEquals(7, ShinobiPlayerData.getTeamNumber(leader));
		assertEquals(List.of("7", "Коноха", "0", "Kakashi", "", "0", "", "0", "День 0: команда №7 создана.", "1", "", ""), snapshot(session, leader));

		// A Konoha genin right-clicked with the book joins slot 1 and follows.
		GeninEntity genin = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 3, 0);
		hold(leader, ModItems.ICHAICHA_BOOK_ITEM);
		rightClick(leader, genin);
		assertTrue(GeninTeamSystem.isOwnedBy(genin, leader));
		assertTrue(GeninTeamSystem.isFollowing(genin));
		assertEquals(genin.getUUID().toString(), ShinobiPlayerData.getTeamMemberUuid(leader, 1));

		// Another Konoha player, right-clicked with the book, is invited and accepts.
		ServerPlayer sakura = session.addPlayer("Sakura", false);
		session.sendToServer(sakura, new ConfirmShinobiPathPayload(2, 0));
		session.tick();
		rightClick(leader, sakura);
		session.tick();
		OpenPlayerTeamInvitePayload invite = session.sentTo(sakura, OpenPlayerTeamInvitePayload.class).getLast();
		assertEquals(new OpenPlayerTeamInvitePayload(leader.getUUID().toString(), "Kakashi", 7), invite);
		session.sendToServer(sakura, new RespondPlayerTeamInvitePayload(invite.inviterUuid(), true));
		session.tick();
		assertEquals("player:" + sakura.getUUID(), ShinobiPlayerData.getTeamMemberUuid(leader, 2));
		assertEquals(7, ShinobiPlayerData.getTeamNumber(sakura));
		List<String> memberView = snapshot(session, sakura);
		assertEquals("Sakura", memberView.get(6));
		assertEquals("0", memberView.get(9));
		assertEquals(List.of("genin", "player"), memberView.subList(10, 12));

		// Using the book (right-click in the air) reopens the leader's screen with the roster.
		use(leader);
		session.tick();
		assertEquals(List.of("1", "genin", "player"), snapshot(session, leader).subList(9, 12));

		// Free mode, then a stray follower is brought back by the maintenance pass.
		session.sendToServer(new SetGeninTeamModePayload(genin.getUUID().toString(), false));
		session.tick();
		assertFalse(GeninTeamSystem.isFollowing(genin));
		assertFalse(session.sentToClient(OpenGeninTeamMemberPayload.class).getLast().following());
		session.sendToServer(new SetGeninTeamModePayload(genin.getUUID().toString(), true));
		session.tick();
		genin.teleportTo(leader.getX() + 60, leader.getY(), leader.getZ());
		assertTrue(tickUntil(session, 45, () -> genin.distanceTo(leader) < 3.0));

		// Summoning: a genin slot teleports beside the leader; a player slot is refused.
		genin.teleportTo(leader.getX() + 10, leader.getY(), leader.getZ());
		// Held still, so its own steps after the summon don't move it off the spot it was put on.
		genin.setNoAi(true);
		session.sendToServer(new SummonGeninTeamMemberPayload(1));
		session.sendToServer(new SummonGeninTeamMemberPayload(2));
		session.tick();
		assertEquals(1.8, genin.distanceTo(leader), 0.01);
		assertTrue(session.chat().contains("message.steve_way_of_shinobi.team.player_no_summon"));

		// Removing slot 1 frees the genin; disbanding clears the team and the member's copy.
		session.sendToServer(new RemoveGeninTeamMemberPayload(1));
		session.tick();
		assertFalse(GeninTeamSystem.isRecruited(genin));
		assertEquals("", ShinobiPlayerData.getTeamMemberUuid(leader, 1));
		session.sendToServer(DisbandGeninTeamPayload.INSTANCE);
		session.tick();
		assertEquals(-1, ShinobiPlayerData.getTeamNumber(leader));
		assertEquals(-1, ShinobiPlayerData.getTeamNumber(sakura));
		assertEquals("-1", snapshot(session, leader).getFirst());
	}

	/** The team made from the book screen, then the genin right-clicked with the book. */
	private static void createTeamAndRecruit(Session session, int number, GeninEntity genin) {
		session.sendToServer(new CreateGeninTeamPayload(number));
		session.tick();
		hold(session.player(), ModItems.ICHAICHA_BOOK_ITEM);
		rightClick(session.player(), genin);
	}

	@Test
	void rebirthFreesTheGeninForANewTeam() {
		Session session = Journeys.startOnPath("Kakashi", 2, 0);
		ServerPlayer leader = session.player();
		GeninEntity genin = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 3, 0);
		createTeamAndRecruit(session, 7, genin);
		hold(leader, ModItems.RESTART_ITEM);
		use(leader);
		session.tick();
		assertFalse(GeninTeamSystem.isRecruited(genin));

		// The new journey's team takes the same genin into its first slot.
		session.sendToServer(new ConfirmShinobiPathPayload(2, 0));
		createTeamAndRecruit(session, 8, genin);
		assertEquals(genin.getUUID().toString(), ShinobiPlayerData.getTeamMemberUuid(leader, 1));
	}

	@Test
	void memberRemovedWhileUnloadedIsFreeWhenItComesBack() {
		Session session = Journeys.startOnPath("Kakashi", 2, 0);
		ServerPlayer leader = session.player();
		GeninEntity genin = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 3, 0);
		createTeamAndRecruit(session, 7, genin);

		// Unloaded with its chunk, it can't be found when slot 1 is removed; it is loaded again as it was saved.
		genin.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
		session.sendToServer(new RemoveGeninTeamMemberPayload(1));
		session.tick();
		GeninEntity loaded = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 3, 0);
		loaded.setUUID(genin.getUUID());
		loaded.setAttached(GeninTeamSystem.TEAM_OWNER_UUID, leader.getUUID().toString());
		session.tick(20);
		rightClick(leader, loaded);
		assertEquals(genin.getUUID().toString(), ShinobiPlayerData.getTeamMemberUuid(leader, 1));
	}

	@Test
	void memberFollowsItsLeaderAgainAfterTheLeaderRejoins() {
		Session session = Journeys.startOnPath("Kakashi", 2, 0);
		ServerPlayer leader = session.player();
		session.sendToServer(new CreateGeninTeamPayload(7));
		session.tick();
		GeninEntity genin = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 3, 0);
		hold(leader, ModItems.ICHAICHA_BOOK_ITEM);
		rightClick(leader, genin);

		// Left far behind while the leader is away, the member waits; once the leader is back, it is brought back.
		session.removePlayer(leader);
		genin.teleportTo(leader.getX() + 60, leader.getY(), leader.getZ());
		session.tick(45);
		assertTrue(genin.distanceTo(leader) > 50.0, "waits");
		ServerPlayer back = session.rejoin(leader);
		assertTrue(tickUntil(session, 45, () -> genin.distanceTo(back) < 3.0));
		// The leader casts again: the fireball spends its chakra.
		TechniqueTestSupport.learn(session, TechniqueRegistry.KATON_GOKAKYU_NO_JUTSU, 1);
		int chakra = TechniqueTestSupport.chakra(session);
		TechniqueTestSupport.cast(session, 1);
		assertTrue(TechniqueTestSupport.chakra(session) < chakra, "cast");
	}

	@Test
	void memberRemovedWhileAwayMayLeadATeamOnReturn() {
		Session session = Journeys.startOnPath("Kakashi", 2, 0);
		ServerPlayer leader = session.player();
		session.sendToServer(new CreateGeninTeamPayload(7));
		ServerPlayer sakura = session.addPlayer("Sakura", false);
		session.sendToServer(sakura, new ConfirmShinobiPathPayload(2, 0));
		session.tick();
		hold(leader, ModItems.ICHAICHA_BOOK_ITEM);
		rightClick(leader, sakura);
		session.tick();
		session.sendToServer(sakura, new RespondPlayerTeamInvitePayload(leader.getUUID().toString(), true));
		session.tick();

		// Removed from the team while away, she comes back (the leader online) free to create her own.
		session.removePlayer(sakura);
		session.sendToServer(new RemoveGeninTeamMemberPayload(1));
		session.tick();
		ServerPlayer back = session.rejoin(sakura);
		session.sendToServer(back, new CreateGeninTeamPayload(8));
		session.tick();
		assertEquals("8", snapshot(session, back).getFirst());
	}

	@Test
	void teamRulesRefuseWhatTheyMust() {
		Session session = Journeys.startOnPath("Kakashi", 2, 0);
		ServerPlayer leader = session.player();
		hold(leader, ModItems.ICHAICHA_BOOK_ITEM);
		GeninEntity konoha = spawn(session, ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA, 2, 0);
		rightClick(leader, konoha);
		assertTrue(session.chat().contains("message.steve_way_of_shinobi.team.create_first"));
		for (int bad : new int[] {0, 10000}) {
			session.sendToServer(new CreateGeninTeamPayload(bad));
			session.tick();
		}
		assertEquals(2, session.chat().stream().filter("message.steve_way_of_shinobi.team.number_range"::equals).count());
		assertFalse(GeninTeamSystem.hasTeam(leader));

		session.sendToServer(new CreateGeninTeamPayload(9999));
		session.tick();
		GeninEntity suna = spawn(session, ModEntityTypes.GENIN_2_WATER_SUNA, -2, 0);
		rightClick(leader, suna);
		assertFalse(GeninTeamSystem.isRecruited(suna));
		assertTrue(session.chat().contains("message.steve_way_of_shinobi.team.same_village_genin"));

		// Invites: a player without a path, then one of another village, are refused.
		ServerPlayer gaara = session.addPlayer("Gaara", false);
		rightClick(leader, gaara);
		assertTrue(session.chat().contains("message.steve_way_of_shinobi.team.player_no_path"));
		session.sendToServer(gaara, new ConfirmShinobiPathPayload(0, 0));
		session.tick();
		rightClick(leader, gaara);
		assertTrue(session.chat().contains("message.steve_way_of_shinobi.team.same_village_player"));

		// An invite answered after 30 seconds has expired; a reply naming another inviter uses the invite up.
		ServerPlayer sakura = session.addPlayer("Sakura", false);
		session.sendToServer(sakura, new ConfirmShinobiPathPayload(2, 0));
		session.tick();
		rightClick(leader, sakura);
		session.tick(601);
		session.sendToServer(sakura, new RespondPlayerTeamInvitePayload(leader.getUUID().toString(), true));
		session.tick();
		assertTrue(session.chat(sakura).contains("message.steve_way_of_shinobi.team.invite_expired"));
		rightClick(leader, sakura);
		session.sendToServer(sakura, new RespondPlayerTeamInvitePayload(gaara.getUUID().toString(), true));
		session.sendToServer(sakura, new RespondPlayerTeamInvitePayload(leader.getUUID().toString(), true));
		session.tick();
		assertFalse(GeninTeamSystem.hasTeam(sakura));

		// Two members fill the team; a third genin is refused.
		GeninEntity first = spawn(session, ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA, 2, 0);
		rightClick(leader, first);
		GeninEntity second = spawn(session, ModEntityTypes.GENIN_11_THUNDER_KONOHA, 0, 2);
		rightClick(leader, second);
		GeninEntity third = spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 0, -2);
		rightClick(leader, third);
		assertFalse(GeninTeamSystem.isRecruited(third));
		assertTrue(session.chat().contains("message.steve_way_of_shinobi.team.full"));
	}
}
