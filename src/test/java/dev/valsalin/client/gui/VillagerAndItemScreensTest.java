/*
 * Opens screens from a villager or an item and checks the payloads they send and the state that
 * follows on the client or the server. The youth sensei tests cover the one-time chakra paper
 * claim, the scroll purchase, a locked clan technique and a learnable one. Other tests cover the
 * team book, a team invite sent by a second player and the Gama-chan wallet.
 * inviteFromAnotherLeader sets up the invite, and the two invite tests then answer it.
 */
package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.rightClick;
import static dev.valsalin.client.ClientRun.use;
import static dev.valsalin.client.ClientRun.villager;
import static dev.valsalin.client.ClientRun.widget;
import static dev.valsalin.Journeys.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.inventory.GamaChanMenu;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.BuyJutsuScrollPayload;
import dev.valsalin.network.ClaimChakraPaperPayload;
import dev.valsalin.network.ConfirmShinobiPathPayload;
import dev.valsalin.network.CreateGeninTeamPayload;
import dev.valsalin.network.DisbandGeninTeamPayload;
import dev.valsalin.network.LearnClanTechniquePayload;
import dev.valsalin.network.RespondPlayerTeamInvitePayload;
import dev.valsalin.villager.YouthSenseiBootstrap;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Screens opened by a villager or an item: youth sensei, team book, team invite and the Gama-chan wallet. */
class VillagerAndItemScreensTest {
	private static final String SENSEI = "gui.steve_way_of_shinobi.youth_sensei.";
	private static final String TEAM_BOOK = "gui.steve_way_of_shinobi.team_book.";

	@Test
	void youthSenseiHandsOutTheChakraPaperOnceAndSellsTheScroll() {
		Session session = ClientRun.startOnPath(2, 0);
		Villager sensei = villager(session, YouthSenseiBootstrap.YOUTH_SENSEI);
		// The spawned sensei gets one tick in the level before it is right-clicked.
		session.tick();
		rightClick(session, sensei);
		assertInstanceOf(YouthSenseiScreen.class, session.client().gui.screen());
		click(session, SENSEI + "tab.paper");
		click(session, SENSEI + "paper.claim");
		session.tick(2);
		assertEquals(List.of(new ClaimChakraPaperPayload(sensei.getId())), session.sentToServer(ClaimChakraPaperPayload.class));
		// The claim is checked on the server player's inventory, not just by the sent payload.
		assertTrue(count(session.player(), ModItems.CHAKRA_PAPER) > 0);
		click(session, SENSEI + "tab.paper");
		// Reopening the paper tab shows an inactive claimed button, so the paper cannot be claimed
		// twice.
		assertFalse(widget(session, SENSEI + "paper.claimed").active);

		click(session, SENSEI + "tab.scroll");
		click(session, SENSEI + "scroll.buy");
		session.tick();
		assertEquals(List.of(new BuyJutsuScrollPayload(sensei.getId())), session.sentToServer(BuyJutsuScrollPayload.class));
	}

	@Test
	void youthSenseiShowsAnUnmetClanTechniqueAsLockedAndSendsNoLearn() {
		Session session = ClientRun.startOnPath(2, 2);
		Villager sensei = villager(session, YouthSenseiBootstrap.YOUTH_SENSEI);
		session.tick();
		rightClick(session, sensei);
		// On the Inuzuka path (2, 2), Shikyaku is drawn as "4L" in the clan technique list.
		GuiGraphicsExtractor.Text shikyaku = ClientRun.drawn(session, "4L");
		click(session, shikyaku.x() + 3, shikyaku.y() + 3);
		assertTrue(frame(session).contains("technique.steve_way_of_shinobi.shikyaku_no_jutsu"), frame(session).toString());
		// With the training not done, the button is an inactive locked button, and clicking it
		// sends no LearnClanTechniquePayload.
		assertFalse(widget(session, SENSEI + "locked").active);
		click(session, SENSEI + "locked");
		session.tick();
		assertEquals(List.of(), session.sentToServer(LearnClanTechniquePayload.class));
	}

	@Test
	void youthSenseiLearnButtonTeachesTheClanTechniqueOnceTheTrainingIsDone() {
		// A Kiri (4) Utakata-clan (1) student with chakra control, in Peaceful: twenty minutes of training would otherwise
		// bring rogue ninja. Row one of Homatsu (18, "HM"): 1000 sprinted blocks, 24000 ticks of chakra control, 500 damage.
		Session session = ClientRun.startOnPath(4, 1);
		session.server().setDifficulty(Difficulty.PEACEFUL, true);
		ClientRun.command(session, "/shinobi chakra_control grant Steve");
		Villager sensei = villager(session, YouthSenseiBootstrap.YOUTH_SENSEI);
		session.tick();
		// The first visit starts the training count.
		rightClick(session, sensei);
		session.client().gui.setScreen(null);
		// Sprint distance is counted in centimetres, so 100_000 is the 1000 blocks. Damage dealt
		// is stored at ten per point, so 5_000 is the 500 damage.
		session.player().awardStat(Stats.CUSTOM.get(Stats.SPRINT_ONE_CM), 100_000);
		session.player().awardStat(Stats.CUSTOM.get(Stats.DAMAGE_DEALT), 5_000);
		ClientRun.press(session, ClientRun.key("chakra_control"));
		// The chakra_control key turns chakra control on, and 24_001 ticks pass the 24000-tick
		// goal by one.
		session.tick(24_001);

		rightClick(session, sensei);
		GuiGraphicsExtractor.Text homatsu = ClientRun.drawn(session, "HM");
		click(session, homatsu.x() + 3, homatsu.y() + 3);
		assertTrue(widget(session, SENSEI + "learn").active);
		click(session, SENSEI + "learn");
		session.tick(2);
		// 18 is Homatsu's id, drawn as "HM". Learning it is checked on the server data, on the
		// client profile and by the bubble stick item it hands out.
		assertEquals(List.of(new LearnClanTechniquePayload(sensei.getId(), 18)), session.sentToServer(LearnClanTechniquePayload.class));
		assertTrue(ShinobiPlayerData.hasTechnique(session.player(), 18));
		assertTrue(ClientShinobiProfileState.knowsTechnique(18));
		assertTrue(count(session.player(), ModItems.BUBBLE_STICK) > 0);
	}

	@Test
	void teamBookCreatesANumberedTeamThatItsLeaderCanDisband() {
		Session session = ClientRun.startOnPath(2, 0);
		use(session, ModItems.ICHAICHA_BOOK_ITEM);
		assertInstanceOf(IchaIchaTeamScreen.class, session.client().gui.screen());
		click(session, TEAM_BOOK + "create_team");
		EditBox number = (EditBox) session.client().gui.screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
		// The click on the number field focuses it before "7" is typed.
		click(session, number.getX() + 2, number.getY() + 2);
		number.insertText("7");
		click(session, TEAM_BOOK + "create");
		session.tick(2);
		assertEquals(List.of(new CreateGeninTeamPayload(7)), session.sentToServer(CreateGeninTeamPayload.class));
		// Once created, the book lists the leader's name and a created entry in the team history.
		assertTrue(frame(session).containsAll(List.of("Steve", TEAM_BOOK + "history.created")), frame(session).toString());
		click(session, TEAM_BOOK + "disband");
		session.tick(2);
		assertEquals(1, session.sentToServer(DisbandGeninTeamPayload.class).size());
		// Disbanding brings back the create_team button, which shows that the player has no team.
		assertTrue(widget(session, TEAM_BOOK + "create_team").visible);
	}

	@Test
	void anInviteFromAnotherLeaderOpensTheInviteAndJoinAnswersIt() {
		Session session = ClientRun.startOnPath(2, 0);
		ServerPlayer leader = inviteFromAnotherLeader(session);
		assertInstanceOf(PlayerTeamInviteScreen.class, session.client().gui.screen());
		click(session, "gui.steve_way_of_shinobi.team_invite.join");
		session.tick(2);
		assertEquals(List.of(new RespondPlayerTeamInvitePayload(leader.getUUID().toString(), true)), session.sentToServer(RespondPlayerTeamInvitePayload.class));
		// Joining sends true with the leader's UUID string and replaces the invite with the team
		// book.
		assertInstanceOf(IchaIchaTeamScreen.class, session.client().gui.screen());
	}

	@Test
	void decliningAnInviteAnswersItAndClosesTheScreen() {
		Session session = ClientRun.startOnPath(2, 0);
		ServerPlayer leader = inviteFromAnotherLeader(session);
		click(session, "gui.steve_way_of_shinobi.team_invite.decline");
		session.tick(2);
		assertEquals(List.of(new RespondPlayerTeamInvitePayload(leader.getUUID().toString(), false)),
				session.sentToServer(RespondPlayerTeamInvitePayload.class));
		assertNull(session.client().gui.screen());
	}

	@Test
	void gamaChanWalletOpensItsMenuScreen() {
		Session session = ClientRun.startOnPath(2, 0);
		use(session, ModItems.GAMA_CHAN);
		assertInstanceOf(GamaChanScreen.class, session.client().gui.screen());
		// Using the item opens both the client screen and the server-side container menu.
		assertInstanceOf(GamaChanMenu.class, session.player().containerMenu);
	}

	/** Alex takes a path, creates a team and uses the Icha-Icha book on the session's player, as an invite. */
	private static ServerPlayer inviteFromAnotherLeader(Session session) {
		ServerPlayer leader = session.addPlayer("Alex", false);
		// Alex takes path (2, 0), the same village as the session's player, and creates team 12.
		// The two ticks let the server apply both before the invite.
		session.sendToServer(leader, new ConfirmShinobiPathPayload(2, 0));
		session.sendToServer(leader, new CreateGeninTeamPayload(12));
		session.tick(2);
		leader.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ICHAICHA_BOOK_ITEM));
		// Interacting with the session's player while holding the book is what sends the invite,
		// and two ticks let the invite screen open on the client.
		leader.connection.handleInteract(session.player(), InteractionHand.MAIN_HAND);
		session.tick(2);
		return leader;
	}
}
