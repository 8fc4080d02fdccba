/*
 * Drives changes on the server (commands, hand seals, payloads, items) and checks that the client
 * state classes and what the HUD and frames draw follow them. hudAt draws every registered HUD
 * element into a fresh frame, and most tests read its text or positions. Techniques are cast from
 * slot 1 with the seals C, V, B after being granted and slotted by command. The mission test
 * searches dispatcher villagers for a board offering mission 100, takes it, then fills the
 * inventory to meet it.
 */
package dev.valsalin.client;

import static dev.valsalin.client.ClientRun.command;
import static dev.valsalin.client.ClientRun.seal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import dev.valsalin.client.quest.ClientQuestState;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.network.HiraishinMarkTogglePayload;
import dev.valsalin.network.HiraishinTeleportPayload;
import dev.valsalin.villager.MissionDispatcherBootstrap;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The server's sync payloads reach the client state classes, and the HUD elements draw from that state. */
class ClientSyncAndHudTest {
	/** Every registered HUD element drawn once into a fresh frame; the text it kept, with positions. */
	private static List<GuiGraphicsExtractor.Text> hudAt(Session session) {
		// A new extractor sized to the GUI holds only what this one pass draws; the zero delta is
		// passed as frame time.
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(session.client().gui.guiWidth(), session.client().gui.guiHeight());
		HudElementRegistry.elements().forEach(entry -> entry.element().render(graphics, runsNormally -> 0.0F));
		return graphics.drawnTextAt();
	}

	private static List<String> hud(Session session) {
		return hudAt(session).stream().map(GuiGraphicsExtractor.Text::text).toList();
	}

	@Test
	void theThreeHudElementsFollowTheFoodBarAndTheChakraBarShowsTheByakugoLayer() {
		Session session = ClientRun.startOnPath(0, 0);
		// The mod's three HUD elements must all be anchored to vanilla's food bar.
		List<String> ids = HudElementRegistry.elements().stream().filter(entry -> entry.anchor().equals(VanillaHudElements.FOOD_BAR))
				.map(entry -> entry.id().getPath()).toList();
		assertTrue(ids.containsAll(List.of("chakra_bar", "quest_completion_notice", "hiraishin_marks_hud")), ids.toString());
		// Right after choosing a path, no HUD element draws any text.
		assertEquals(List.of(), hud(session));

		command(session, "/shinobi technique grant Steve byakugo_no_in");
		command(session, "/shinobi technique slot Steve 1 byakugo_no_in");
		// With byakugo slotted and 23 diamonds, the only text drawn is the layer label "x3".
		command(session, "/shinobi grant Steve byakugo_diamonds 23");
		assertTrue(ClientByakugoState.isSlotted());
		assertEquals(23, ClientByakugoState.getDiamonds());
		assertEquals(List.of("x3"), hud(session));
	}

	@Test
	void theChakraOrbsSitOneBarAboveTheFoodBar() {
		// The Uzumaki clan starts with 40 chakra: the second row of orbs, labelled x2 on the orbs' line.
		Session session = ClientRun.startOnPath(3, 2);
		// Fails the test if no "x2" label is drawn.
		GuiGraphicsExtractor.Text label = hudAt(session).stream().filter(text -> text.text().equals("x2")).findFirst().orElseThrow();
		// The vanilla food row starts 39 pixels above the bottom, and the orbs one 10-pixel bar higher.
		assertEquals(session.client().gui.guiHeight() - 49, label.y());
	}

	@Test
	void hiraishinStateAndABlockMarkReachTheClientAndTheMarksHud() {
		Session session = ClientRun.startOnPath(3, 2);
		command(session, "/shinobi technique grant Steve hiraishin_no_jutsu");
		command(session, "/shinobi technique slot Steve 1 hiraishin_no_jutsu");
		"CVB".chars().forEach(key -> seal(session, (char) key));
		session.tick(2);
		assertTrue(ClientHiraishinState.isActive());
		// Toggles a mark on the block at (3, 63, 0); the last argument is a face ordinal, here 1,
		// as the other test passes Direction.NORTH.ordinal().
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 3, 63, 0, 1));
		session.tick(2);
		assertEquals(1, ClientHiraishinState.getMarks().size());
		List<String> hud = hud(session);
		// The marks line shows the mark number, the block coordinates, then the distance key.
		assertTrue(hud.contains("#1 [3 63 0]  gui.steve_way_of_shinobi.hiraishin.distance"), hud.toString());
	}

	@Test
	void pressingUseWhileAimingAtAHiraishinMarkTeleportsToIt() {
		Session session = ClientRun.startOnPath(3, 2);
		command(session, "/shinobi technique grant Steve hiraishin_no_jutsu");
		command(session, "/shinobi technique slot Steve 1 hiraishin_no_jutsu");
		"CVB".chars().forEach(key -> seal(session, (char) key));
		// The mark needs a block to sit on, placed 6 blocks along z.
		session.level().setBlock(new BlockPos(0, 65, 6), Blocks.STONE.defaultBlockState(), 3);
		session.sendToServer(new HiraishinMarkTogglePayload(HiraishinMarkTogglePayload.TARGET_BLOCK, -1, 0, 65, 6, Direction.NORTH.ordinal()));
		session.tick(3);
		int markId = ClientHiraishinState.getMarks().get(0).id();
		// A newly placed mark is already the selected one.
		assertEquals(markId, ClientHiraishinState.getSelectedMarkId());
		// Pressing use sends a teleport payload carrying the selected mark's id.
		ClientRun.press(session, session.client().options.keyUse);
		session.tick();
		assertEquals(List.of(new HiraishinTeleportPayload(markId)), session.sentToServer(HiraishinTeleportPayload.class));
		// A z past 4 shows the player was moved toward the block at z 6.
		assertTrue(session.player().getZ() > 4.0, "player moved next to the mark: z=" + session.player().getZ());
	}

	@Test
	void aDeliveryMissionMetInTheInventoryShowsTheQuestNoticeForSeventyTicks() {
		Session session = ClientRun.startOnPath(2, 0);
		// False means none of the 40 dispatchers offered the stone mission.
		assertTrue(takeStoneMission(session), "no board offered the stone mission");
		// Closes the board so the HUD is what the player sees.
		session.client().gui.setScreen(null);
		// 64 cobblestone meet the delivery; the loop then waits up to 40 ticks for the notice to
		// appear.
		session.player().getInventory().add(new ItemStack(Items.COBBLESTONE, 64));
		for (int i = 0; i < 40 && !hud(session).contains("gui.steve_way_of_shinobi.quest.completed_notice"); i++) {
			session.tick();
		}
		assertTrue(hud(session).contains("gui.steve_way_of_shinobi.quest.completed_notice"));
		// 71 ticks after it appeared is past the seventy-tick notice.
		session.tick(71);
		assertFalse(hud(session).contains("gui.steve_way_of_shinobi.quest.completed_notice"));
	}

	/** Right-clicks dispatchers with fixed UUIDs until a board offers the stone mission (id 100), and takes it on the board. */
	private static boolean takeStoneMission(Session session) {
		// The fixed UUIDs (7, 1) to (7, 40) make every run try the same sequence of dispatchers.
		for (long n = 1; n <= 40; n++) {
			Villager dispatcher = ClientRun.villager(session, MissionDispatcherBootstrap.MISSION_DISPATCHER);
			dispatcher.setUUID(new UUID(7L, n));
			session.tick();
			ClientRun.rightClick(session, dispatcher);
			// Single-letter texts D, C or B are taken as rank badges; each is clicked to switch
			// the board before its titles are checked.
			for (GuiGraphicsExtractor.Text badge : ClientRun.frameAt(session, 0, 0).stream()
					.filter(text -> text.text().length() == 1 && "DCB".contains(text.text())).toList()) {
				ClientRun.click(session, badge.x(), badge.y());
				if (ClientRun.frame(session).contains("quest.steve_way_of_shinobi.d_rank.stone_for_village.title")) {
					ClientRun.clickText(session, "gui.steve_way_of_shinobi.mission_dispatcher.take_button");
					session.tick(3);
					// Succeeds only if the client's quest state for mission 100 reads 1 after the
					// take.
					return ClientQuestState.getState(100) == 1;
				}
			}
			// A dispatcher without the mission is removed before the next one is spawned.
			dispatcher.discard();
		}
		return false;
	}

	@Test
	void kanchiMarksAChakraBearerUntilTheServerClearsThem() {
		Session session = ClientRun.startOnPath(0, 0);
		// A genin placed 4 blocks from the player serves as the chakra bearer to be marked.
		Entity genin = ModEntityTypes.GENIN_1_FIRE_KONOHA.create(session.level(), EntitySpawnReason.COMMAND);
		genin.moveTo(session.player().getX() + 4, session.player().getY(), session.player().getZ(), 0.0F, 0.0F);
		session.level().addFreshEntity(genin);
		command(session, "/shinobi technique grant Steve kanchi_no_jutsu");
		command(session, "/shinobi technique slot Steve 1 kanchi_no_jutsu");
		"CVB".chars().forEach(key -> seal(session, (char) key));
		session.tick(2);
		// The marked entity is drawn with the outline (its render state, as the frame extracts it); the player is not.
		assertEquals(0xFFFFFF, outline(session, session.client().level.getEntity(genin.getId())));
		assertEquals(0, outline(session, session.client().player));
		// After 110 more ticks the outline is 0 again, so the mark was cleared.
		session.tick(110);
		assertEquals(0, outline(session, session.client().level.getEntity(genin.getId())));
	}

	private static int outline(Session session, Entity entity) {
		// Builds the render state as a frame would, at partial tick 0, and reads its outline
		// colour.
		return session.client().getEntityRenderDispatcher().getRenderer(entity).createRenderState(entity, 0.0F).outlineColor;
	}

	@Test
	void aPlayerWithThirtyMaxHealthSeesOneTwentyHealthRowLabelledX2() {
		// Village 0, clan 0: innate strength 5, so 30 max health; the frame's heart row is labelled left of its first heart.
		Session session = ClientRun.startOnPath(0, 0);
		// A collector that overrides nothing: only the frame's drawn text is used.
		GuiGraphicsExtractor.Text label = session.client().renderFrame(0.0F, new SubmitNodeCollector() {
		}).drawnTextAt().stream().filter(text -> text.text().equals("x2")).findFirst().orElseThrow();
		// The label sits 3 pixels left of the heart row, which starts 91 pixels left of the
		// centre; at a GUI width of 320 that is 160 - 91 - width("x2") - 3.
		assertEquals(session.client().gui.guiWidth() / 2 - 91 - session.client().font.width("x2") - 3, label.x());
		// The heart row is 39 pixels above the bottom, the same height the food row starts at.
		assertEquals(session.client().gui.guiHeight() - 39, label.y());
	}

	@Test
	void aTechniquePoseFromTheServerEnlargesTheDrawnMainArm() {
		Session session = ClientRun.startOnPath(1, 0);
		command(session, "/shinobi technique grant Steve suiton_gosuiwan_no_jutsu");
		command(session, "/shinobi technique slot Steve 1 suiton_gosuiwan_no_jutsu");
		"CVB".chars().forEach(key -> seal(session, (char) key));
		session.tick(2);
		// Third person makes the frame draw the player model, so the pose is applied to it.
		session.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
		ClientRun.drawFrame(session);
		// The right arm, the main arm here, is scaled to 1.7 on x.
		assertEquals(1.7F, session.client().getEntityRenderDispatcher().getPlayerRenderer(session.client().player).getModel().rightArm.xScale);
	}
}
