/*
 * Exercises the genin team screens with a Konoha genin that recruit puts into team 5. One test
 * uses the member's dossier, opened by a second right-click on the genin, to switch its mode. The
 * other uses the team book's summon and remove buttons on the first member.
 */
package dev.valsalin.client.gui;

import static dev.valsalin.client.ClientRun.click;
import static dev.valsalin.client.ClientRun.frame;
import static dev.valsalin.client.ClientRun.rightClick;
import static dev.valsalin.client.ClientRun.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.CreateGeninTeamPayload;
import dev.valsalin.network.RemoveGeninTeamMemberPayload;
import dev.valsalin.network.SetGeninTeamModePayload;
import dev.valsalin.network.SummonGeninTeamMemberPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.Test;
import standin.Session;

/** A Konoha leader recruits a genin with the team book, switches its mode on its dossier, then summons and removes it from the book. */
class GeninTeamScreensTest {
	private static final String TEAM_BOOK = "gui.steve_way_of_shinobi.team_book.";

	/** A Konoha player (village 2) whose team 5 was created through the book, with a Konoha genin recruited by right-clicking it holding the book. */
	private static Entity recruit(Session session) {
		use(session, ModItems.ICHAICHA_BOOK_ITEM);
		// The team is created by sending the payload directly rather than through the book's form,
		// and the two ticks let the server apply it before the genin is recruited.
		session.sendToServer(new CreateGeninTeamPayload(5));
		session.tick(2);
		Entity genin = ModEntityTypes.GENIN_1_FIRE_KONOHA.create(session.level(), EntitySpawnReason.COMMAND);
		// The genin is placed 2 blocks along x from the player at the same height, close enough
		// for rightClick to reach it.
		genin.moveTo(session.player().getX() + 2, session.player().getY(), session.player().getZ(), 0.0F, 0.0F);
		session.level().addFreshEntity(genin);
		rightClick(session, genin);
		return genin;
	}

	@Test
	void dossierModeButtonSwitchesTheRecruitBetweenFollowAndWander() {
		Session session = ClientRun.startOnPath(2, 0);
		Entity genin = recruit(session);
		rightClick(session, genin);
		assertInstanceOf(GeninTeamMemberScreen.class, session.client().gui.screen());
		click(session, "gui.steve_way_of_shinobi.team_member.follow");
		session.tick(2);
		// Clicking follow sends false for the recruit's UUID string, and the button then reads
		// wander.
		assertEquals(List.of(new SetGeninTeamModePayload(genin.getUUID().toString(), false)), session.sentToServer(SetGeninTeamModePayload.class));
		assertTrue(frame(session).contains("gui.steve_way_of_shinobi.team_member.wander"), frame(session).toString());
	}

	@Test
	void teamBookSummonsAndRemovesTheFirstMember() {
		Session session = ClientRun.startOnPath(2, 0);
		Entity genin = recruit(session);
		use(session, ModItems.ICHAICHA_BOOK_ITEM);
		assertInstanceOf(IchaIchaTeamScreen.class, session.client().gui.screen());
		assertTrue(frame(session).contains(genin.getName().getString()), frame(session).toString());
		click(session, TEAM_BOOK + "summon");
		// "×" is the remove button of the only member row, so both summon and remove refer to
		// member 1.
		click(session, "×");
		session.tick(2);
		assertEquals(List.of(new SummonGeninTeamMemberPayload(1)), session.sentToServer(SummonGeninTeamMemberPayload.class));
		assertEquals(List.of(new RemoveGeninTeamMemberPayload(1)), session.sentToServer(RemoveGeninTeamMemberPayload.class));
		// Once the member is removed, its name is no longer drawn in the book.
		assertFalse(frame(session).contains(genin.getName().getString()), frame(session).toString());
	}
}
