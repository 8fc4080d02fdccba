/*
 * Renders a client-side jutsu study screen in which nine tabs (five chakra natures, then ranks C
 * to S) filter scroll entries into a scrollable list on the left, while the selected technique's
 * description, stats and study progress fill a scrollable pane on the right. Study state arrives
 * through applyServerState, which the constructor also calls, and tick asks the server for a
 * refresh every 20 ticks. One button sends a start request when no study is active, or a complete
 * request once the active study meets its requirements. Rendering, clicking and scrolling all
 * recompute geometry from the window size with the same helpers, so hit boxes match what is drawn.
 */
package dev.valsalin.client.gui;

import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.network.CompleteJutsuStudyPayload;
import dev.valsalin.network.RefreshJutsuScrollPayload;
import dev.valsalin.network.StartJutsuStudyPayload;
import dev.valsalin.technique.JutsuScrollRegistry;
import dev.valsalin.technique.TechniqueRegistry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class JutsuScrollScreen extends ShinobiScreen {
	/**
	 * The panel never grows past these caps, and layout() also shrinks it to the window minus
	 * MARGIN on each side.
	 */
	private static final int MAX_WIDTH = 690;
	private static final int MAX_HEIGHT = 430;
	private static final int MARGIN = 8;
	/**
	 * Vertical pitch of a list row: each row box is drawn ROW_H - 2 tall, leaving a 2 px gap, and
	 * visibleListRows divides the list height by this value.
	 */
	private static final int ROW_H = 23;
	/**
	 * Indexed by tabs 0 to 4, parallel to NATURE_TEXTURES; each bit is tested against the client's
	 * chakra nature mask.
	 */
	private static final int[] NATURE_BITS = {1, 2, 4, 8, 16};
	private static final Identifier[] NATURE_TEXTURES = {
		texture("fire"), texture("water"), texture("wind"), texture("earth"), texture("lightning")
	};
	/**
	 * Indexed by category - 5, so tabs 5 to 8 map to C, B, A and S.
	 */
	private static final JutsuScrollRegistry.Rank[] RANKS = {
		JutsuScrollRegistry.Rank.C, JutsuScrollRegistry.Rank.B, JutsuScrollRegistry.Rank.A, JutsuScrollRegistry.Rank.S
	};

	/**
	 * Selected tab from 0 to 8: below 5 it picks a nature, otherwise a rank.
	 */
	private int category;
	/**
	 * A value of 0 means nothing is selected: the study button is hidden and the detail pane shows
	 * a hint.
	 */
	private int selectedTechniqueId;
	/**
	 * A value of 0 means no study is running; the four progress counters below belong only to this
	 * technique.
	 */
	private int activeTechniqueId;
	private int sprintBlocks;
	private int chakraRestored;
	private int damageDealt;
	private int completedMissions;
	private int refreshTicks;
	private Button studyButton;
	/**
	 * The list scrolls by whole entries and the detail pane by pixels; clampScrolls keeps both
	 * within range.
	 */
	private int listScrollRows;
	private int detailScrollPixels;

	public JutsuScrollScreen(int activeTechniqueId, int sprintBlocks, int chakraRestored, int damageDealt, int completedMissions) {
		super(Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.title"));
		applyServerState(activeTechniqueId, sprintBlocks, chakraRestored, damageDealt, completedMissions);
	}

	/**
	 * Negative counters are clamped to 0 so progress never reads below zero. The button is
	 * refreshed because its label depends on these counters; before init the button is null, so
	 * the refresh is skipped.
	 */
	public void applyServerState(int activeTechniqueId, int sprintBlocks, int chakraRestored, int damageDealt, int completedMissions) {
		this.activeTechniqueId = Math.max(0, activeTechniqueId);
		this.sprintBlocks = Math.max(0, sprintBlocks);
		this.chakraRestored = Math.max(0, chakraRestored);
		this.damageDealt = Math.max(0, damageDealt);
		this.completedMissions = Math.max(0, completedMissions);
		updateStudyButton();
	}

	@Override
	protected void init() {
		Layout l = layout();
		// The width is the layout width minus 48, clamped to 90..190: a 690 px layout gives 190,
		// and a 120 px layout still gets 90.
		int buttonW = Math.min(190, Math.max(90, l.width() - 48));
		this.studyButton = addRenderableWidget(Button.builder(
			Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.study.start"),
			button -> onStudyButton()
		).bounds(l.left() + (l.width() - buttonW) / 2, buttonY(l), buttonW, 20).build());
		// init runs again after a resize, so scrolls are clamped to the new row count.
		clampScrolls(l);
		updateStudyButton();
	}

	@Override
	public void tick() {
		super.tick();
		// Sends a refresh request with argument 0 once every 20 client ticks; the counter resets
		// so requests never pile up.
		if (++refreshTicks >= 20) {
			refreshTicks = 0;
			ClientPlayNetworking.send(new RefreshJutsuScrollPayload(0));
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Dims the whole window behind the panel.
		graphics.fill(0, 0, this.width, this.height, 0x99000000);
		Layout l = layout();
		// Clamped each frame because a server update or selection change can shrink the content.
		clampScrolls(l);
		drawScroll(graphics, l);
		drawTabs(graphics, l);
		int divider = dividerX(l);
		int contentTop = contentTop(l);
		int contentBottom = contentBottom(l);
		// The scissor confines list rows to the left of the divider and detail text to the right,
		// so scrolled content never spills outside the content band.
		graphics.enableScissor(l.left() + 12, contentTop, divider - 3, contentBottom);
		drawTechniqueList(graphics, l, mouseX, mouseY);
		graphics.disableScissor();
		graphics.enableScissor(divider + 3, contentTop, l.left() + l.width() - 12, contentBottom);
		drawDetails(graphics, l);
		graphics.disableScissor();
		drawScrollIndicators(graphics, l);
		// The parent draws last so the study button sits over the panel.
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	/**
	 * Nested fills, each inset by 2 px, form a bevelled frame; a lighter 1 px line across the top
	 * acts as a highlight.
	 */
	private void drawScroll(GuiGraphicsExtractor graphics, Layout l) {
		graphics.fill(l.left(), l.top(), l.left() + l.width(), l.top() + l.height(), 0xFF050505);
		graphics.fill(l.left() + 2, l.top() + 2, l.left() + l.width() - 2, l.top() + l.height() - 2, 0xFFA0A0A0);
		graphics.fill(l.left() + 4, l.top() + 4, l.left() + l.width() - 4, l.top() + l.height() - 4, 0xFF4A4A4A);
		graphics.fill(l.left() + 6, l.top() + 6, l.left() + l.width() - 6, l.top() + l.height() - 6, 0xFF2F2F2F);
		graphics.fill(l.left() + 6, l.top() + 6, l.left() + l.width() - 6, l.top() + 7, 0xFF777777);
		int divider = dividerX(l);
		graphics.fill(divider, contentTop(l), divider + 1, contentBottom(l), 0xFF696969);
		Component title = Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.title");
		int titleY = compact(l) ? l.top() + 10 : l.top() + 21;
		graphics.text(this.font, title, l.left() + (l.width() - this.font.width(title)) / 2, titleY, 0xFFF4F4F4, true);
		// The underline is the title width plus 12, capped at 220 and by the layout: a 100 px
		// title in a 690 px layout gets min(654, 112) = 112.
		int underline = Math.min(Math.max(80, l.width() - 36), Math.min(220, this.font.width(title) + 12));
		int underlineY = titleY + 13;
		graphics.fill(l.left() + (l.width() - underline) / 2, underlineY, l.left() + (l.width() + underline) / 2, underlineY + 1, 0xFFBDBDBD);
		// The subtitle is dropped only in a compact layout shorter than 250 px.
		if (!compact(l) || l.height() >= 250) {
			Component subtitle = Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.subtitle");
			int subY = compact(l) ? l.top() + 25 : l.top() + 42;
			graphics.text(this.font, ellipsizePixels(subtitle.getString(), Math.max(40, l.width() - 36)), l.left() + 18, subY, 0xFFBBBBBB, false);
		}
	}

	/**
	 * Tab geometry must match mouseClicked exactly. Nine boxes share the width minus eight gaps,
	 * clamped to 8..32 px: a 690 px layout gives (654 - 24) / 9 = 70, capped to 32, while a 200 px
	 * layout gives (164 - 16) / 9 = 16.
	 */
	private void drawTabs(GuiGraphicsExtractor graphics, Layout l) {
		int startX = l.left() + 18;
		int y = tabsY(l);
		int available = Math.max(36, l.width() - 36);
		int gap = available < 200 ? 2 : 3;
		int boxW = Math.max(8, Math.min(32, (available - gap * 8) / 9));
		for (int i = 0; i < 9; i++) {
			int x = startX + i * (boxW + gap);
			drawTabBox(graphics, x, y, boxW, 26, category == i);
			if (i < 5) {
				// Nature icons narrow with the box (box width minus 4, within 6..20) but keep a 20
				// px height.
				int icon = Math.max(6, Math.min(20, boxW - 4));
				graphics.blit(RenderPipelines.GUI_TEXTURED, NATURE_TEXTURES[i], x + (boxW - icon) / 2, y + 3, 0.0F, 0.0F, icon, 20, 32, 32, 32, 32);
			} else {
				String rank = RANKS[i - 5].name();
				graphics.text(this.font, rank, x + (boxW - this.font.width(rank)) / 2, y + 9, 0xFFF2F2F2, false);
			}
		}
	}

	private void drawTabBox(GuiGraphicsExtractor graphics, int x, int y, int w, int h, boolean selected) {
		graphics.fill(x, y, x + w, y + h, 0xFF070707);
		graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, selected ? 0xFFE1E1E1 : 0xFF8A8A8A);
		graphics.fill(x + 3, y + 3, x + w - 3, y + h - 3, selected ? 0xFF5B5B5B : 0xFF3C3C3C);
		if (selected) {
			graphics.fill(x + 3, y + h - 4, x + w - 3, y + h - 2, 0xFFF0F0F0);
		}
	}

	/**
	 * The first row index is clamped so the last page stays full. For example, with 12 entries, 5
	 * rows shown and listScrollRows 9, rows 7 to 11 are drawn.
	 */
	private void drawTechniqueList(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY) {
		int top = contentTop(l);
		Component header = Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.list");
		graphics.text(this.font, header, l.left() + 20, top + 4, 0xFFECECEC, false);
		List<JutsuScrollRegistry.Entry> entries = visibleEntries();
		if (entries.isEmpty()) {
			Component empty = Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.empty");
			graphics.text(this.font, empty, l.left() + 20, top + 28, 0xFFAAAAAA, false);
			return;
		}
		int y = top + 24;
		int listLeft = l.left() + 16;
		int listRight = dividerX(l) - 8;
		int listWidth = Math.max(40, listRight - listLeft);
		int viewportBottom = contentBottom(l);
		int shown = visibleListRows(l);
		int startIndex = Math.min(listScrollRows, Math.max(0, entries.size() - shown));
		int endIndex = Math.min(entries.size(), startIndex + shown);
		for (int i = startIndex; i < endIndex; i++) {
			JutsuScrollRegistry.Entry entry = entries.get(i);
			int id = entry.techniqueId();
			boolean selected = id == selectedTechniqueId;
			boolean learned = ClientShinobiProfileState.knowsTechnique(id);
			// An entry with natureBit 0 counts as unlocked whatever the player's mask is.
			boolean natureUnlocked = entry.natureBit() == 0 || (ClientShinobiProfileState.getChakraNatureMask() & entry.natureBit()) != 0;
			// The background follows priority: selected, then learned (green), then nature
			// unlocked, then locked (darkest).
			int bg = selected ? 0xFF666666 : learned ? 0xFF3D573D : natureUnlocked ? 0xFF454545 : 0xFF303030;
			int rim = selected ? 0xFFE5E5E5 : 0xFF858585;
			graphics.fill(listLeft, y, listRight, y + ROW_H - 2, 0xFF080808);
			graphics.fill(listLeft + 1, y + 1, listRight - 1, y + ROW_H - 3, rim);
			graphics.fill(listLeft + 3, y + 3, listRight - 3, y + ROW_H - 5, bg);
			Component name = Component.translatable(TechniqueRegistry.nameTranslationKey(id));
			graphics.text(this.font, ellipsizePixels(name.getString(), Math.max(20, listWidth - 16)), listLeft + 8, y + 7, learned ? 0xFFB7FFB7 : natureUnlocked ? 0xFFF0F0F0 : 0xFF8C8C8C, false);
			y += ROW_H;
			// Stops once the next row would start at or below the viewport bottom.
			if (y >= viewportBottom) {
				break;
			}
		}
	}

	private void drawDetails(GuiGraphicsExtractor graphics, Layout l) {
		int x = dividerX(l) + 12;
		// The whole pane is shifted up by detailScrollPixels; the scissor set by the caller hides
		// anything above the content top.
		int y = contentTop(l) + 6 - detailScrollPixels;
		int right = l.left() + l.width() - 16;
		int detailWidth = Math.max(30, right - x);
		if (selectedTechniqueId == 0) {
			Component hint = Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.select_hint");
			graphics.text(this.font, hint, x, y, 0xFFB8B8B8, false);
			return;
		}
		JutsuScrollRegistry.Entry entry = JutsuScrollRegistry.find(selectedTechniqueId);
		// An id missing from the scroll registry draws nothing beyond the clipped area.
		if (entry == null) {
			return;
		}
		Component name = Component.translatable(TechniqueRegistry.nameTranslationKey(selectedTechniqueId));
		graphics.text(this.font, ellipsizePixels(name.getString(), detailWidth), x, y, 0xFFF2F2F2, false);
		y += 18;
		String desc = Component.translatable(TechniqueRegistry.descriptionTranslationKey(selectedTechniqueId)).getString();
		for (String line : wrapPixels(desc, detailWidth)) {
			graphics.text(this.font, line, x, y, 0xFFD0D0D0, false);
			y += 11;
		}
		// Stats never start above 108 px below the content top, so a short description leaves them
		// in a fixed place.
		y = Math.max(y + 8, contentTop(l) + 108 - detailScrollPixels);
		// The leading section-sign formatting code recolours this line, overriding the white
		// colour argument.
		graphics.text(this.font, "§b" + Component.translatable("gui.steve_way_of_shinobi.common.chakra", TechniqueUiStats.chakra(selectedTechniqueId)).getString(), x, y, 0xFFF0F0F0, false);
		y += 13;
		graphics.text(this.font, "§c" + Component.translatable("gui.steve_way_of_shinobi.common.damage", TechniqueUiStats.damage(selectedTechniqueId)).getString(), x, y, 0xFFF0F0F0, false);
		y += 17;
		// An entry with no rank uses the elemental requirement text instead of a rank label.
		Component req = entry.rank() == null
			? Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.requirements_elemental")
			: Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.requirements", entry.rank().name());
		graphics.text(this.font, req, x, y, 0xFFF0F0F0, false);
		y += 16;
		// Only the active study shows real counters; any other technique shows zero progress for
		// every line.
		boolean active = activeTechniqueId == selectedTechniqueId;
		this.drawProgress(graphics, x, y, Component.translatable("gui.steve_way_of_shinobi.common.sprint").getString(), active ? sprintBlocks : 0, entry.requirements().sprintBlocks(), Component.translatable("gui.steve_way_of_shinobi.common.blocks").getString());
		y += 13;
		this.drawTimeProgress(graphics, x, y, Component.translatable("gui.steve_way_of_shinobi.common.chakra_control").getString(), active ? chakraRestored : 0, entry.requirements().chakraControlTicks());
		y += 13;
		this.drawProgress(graphics, x, y, Component.translatable("gui.steve_way_of_shinobi.common.damage_dealt").getString(), active ? damageDealt : 0, entry.requirements().damageDealt(), "");
		y += 13;
		if (entry.requirements().missions() > 0) {
			this.drawProgress(graphics, x, y, Component.translatable("gui.steve_way_of_shinobi.common.missions_completed").getString(), active ? completedMissions : 0, entry.requirements().missions(), "");
			y += 13;
		}
		// Unstudied, unknown techniques show the fresh-progress note, known ones show the learned
		// note, and the active study shows neither.
		if (!active && !ClientShinobiProfileState.knowsTechnique(selectedTechniqueId)) {
			Component reset = Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.fresh_progress");
			graphics.text(this.font, reset, x, y + 4, 0xFFAAAAAA, false);
		} else if (ClientShinobiProfileState.knowsTechnique(selectedTechniqueId)) {
			Component learned = Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.learned");
			graphics.text(this.font, learned, x, y + 4, 0xFF55FF55, false);
		}
	}

	/**
	 * The shown value is capped at the goal, but the colour tests the raw value: 150 against 100
	 * reads "100/100" in green.
	 */
	private void drawProgress(GuiGraphicsExtractor graphics, int x, int y, String label, int current, int goal, String suffix) {
		int capped = Math.min(current, goal);
		int color = current >= goal ? 0xFF55FF55 : 0xFFBBBBBB;
		graphics.text(this.font, label + ": " + capped + "/" + goal + suffix, x, y, color, false);
	}

	private void drawTimeProgress(GuiGraphicsExtractor graphics, int x, int y, String label, int currentTicks, int goalTicks) {
		int capped = Math.min(currentTicks, goalTicks);
		int color = currentTicks >= goalTicks ? 0xFF55FF55 : 0xFFBBBBBB;
		graphics.text(this.font, label + ": " + formatTicks(capped) + "/" + formatTicks(goalTicks), x, y, color, false);
	}

	/**
	 * Assumes 20 ticks per second: 1250 ticks is 62 s, giving "1:02". Negative input shows "0:00".
	 */
	private String formatTicks(int ticks) {
		int totalSeconds = Math.max(0, ticks) / 20;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
	}

	/**
	 * Repeats the checks behind the button's state. Completion is sent only when the local
	 * counters meet every requirement, and a start is sent only when no study is active and the
	 * technique is unknown.
	 */
	private void onStudyButton() {
		if (selectedTechniqueId == 0) return;
		if (activeTechniqueId == selectedTechniqueId) {
			JutsuScrollRegistry.Entry entry = JutsuScrollRegistry.find(selectedTechniqueId);
			if (entry != null && requirementsMet(entry.requirements())) {
				ClientPlayNetworking.send(new CompleteJutsuStudyPayload(selectedTechniqueId));
			}
		} else if (activeTechniqueId == 0 && !ClientShinobiProfileState.knowsTechnique(selectedTechniqueId)) {
			ClientPlayNetworking.send(new StartJutsuStudyPayload(selectedTechniqueId));
		}
	}

	/**
	 * Every counter must reach its goal; a goal of 0 is always met because the counters are
	 * clamped to at least 0.
	 */
	private boolean requirementsMet(JutsuScrollRegistry.Requirements requirements) {
		return sprintBlocks >= requirements.sprintBlocks()
			&& chakraRestored >= requirements.chakraControlTicks()
			&& damageDealt >= requirements.damageDealt()
			&& completedMissions >= requirements.missions();
	}

	/**
	 * Checked in priority order: already learned, then missing nature, then this study active
	 * (finish or in progress), then another study active, and finally start. Each outcome sets
	 * both the label and whether the button is enabled.
	 */
	private void updateStudyButton() {
		if (this.studyButton == null) return;
		this.studyButton.visible = selectedTechniqueId != 0;
		if (!this.studyButton.visible) return;
		if (ClientShinobiProfileState.knowsTechnique(selectedTechniqueId)) {
			this.studyButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.learned"));
			this.studyButton.active = false;
			return;
		}
		JutsuScrollRegistry.Entry selectedEntry = JutsuScrollRegistry.find(selectedTechniqueId);
		if (selectedEntry != null && selectedEntry.natureBit() != 0 && (ClientShinobiProfileState.getChakraNatureMask() & selectedEntry.natureBit()) == 0) {
			this.studyButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.study.need_nature_button"));
			this.studyButton.active = false;
			return;
		}
		if (activeTechniqueId == selectedTechniqueId) {
			JutsuScrollRegistry.Entry entry = JutsuScrollRegistry.find(selectedTechniqueId);
			boolean ready = entry != null && requirementsMet(entry.requirements());
			this.studyButton.setMessage(Component.translatable(ready ? "gui.steve_way_of_shinobi.jutsu_scroll.study.finish" : "gui.steve_way_of_shinobi.jutsu_scroll.study.in_progress"));
			this.studyButton.active = ready;
		} else if (activeTechniqueId != 0) {
			this.studyButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.study.other_active"));
			this.studyButton.active = false;
		} else {
			this.studyButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.jutsu_scroll.study.start"));
			// Starting is enabled only when the id exists in the scroll registry.
			this.studyButton.active = JutsuScrollRegistry.find(selectedTechniqueId) != null;
		}
	}

	/**
	 * The registry is queried on every call, so the list reflects registry contents at draw, click
	 * and scroll time.
	 */
	private List<JutsuScrollRegistry.Entry> visibleEntries() {
		if (category < 5) {
			return JutsuScrollRegistry.entriesForNature(NATURE_BITS[category]);
		}
		return JutsuScrollRegistry.entriesForRank(RANKS[category - 5]);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only the left button is handled here; the tab math duplicates drawTabs and must change
		// with it.
		if (event.button() == 0) {
			Layout l = layout();
			int startX = l.left() + 18;
			int y = tabsY(l);
			int available = Math.max(36, l.width() - 36);
			int gap = available < 200 ? 2 : 3;
			int boxW = Math.max(8, Math.min(32, (available - gap * 8) / 9));
			for (int i = 0; i < 9; i++) {
				int x = startX + i * (boxW + gap);
				if (inside(event.x(), event.y(), x, y, boxW, 26)) {
					// Switching tabs clears the selection and both scroll offsets, since the old
					// offsets refer to another list.
					this.category = i;
					this.selectedTechniqueId = 0;
					this.listScrollRows = 0;
					this.detailScrollPixels = 0;
					updateStudyButton();
					return true;
				}
			}
			List<JutsuScrollRegistry.Entry> entries = visibleEntries();
			int rowY = contentTop(l) + 24;
			int listLeft = l.left() + 16;
			int listRight = dividerX(l) - 8;
			int shown = visibleListRows(l);
			// Uses the same start-index clamp as drawTechniqueList, so a clicked row maps to the
			// entry drawn there.
			int startIndex = Math.min(listScrollRows, Math.max(0, entries.size() - shown));
			int endIndex = Math.min(entries.size(), startIndex + shown);
			for (int i = startIndex; i < endIndex; i++) {
				if (inside(event.x(), event.y(), listLeft, rowY, Math.max(1, listRight - listLeft), ROW_H - 2)) {
					this.selectedTechniqueId = entries.get(i).techniqueId();
					this.detailScrollPixels = 0;
					updateStudyButton();
					return true;
				}
				rowY += ROW_H;
			}
		}
		// Unhandled clicks reach the parent, which is where the study button receives its press.
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		Layout l = layout();
		int top = contentTop(l);
		int bottom = contentBottom(l);
		// Only wheel motion inside the content band scrolls; the divider decides which pane moves.
		if (scrollY != 0.0 && y >= top && y < bottom) {
			if (x < dividerX(l)) {
				List<JutsuScrollRegistry.Entry> entries = visibleEntries();
				int max = Math.max(0, entries.size() - visibleListRows(l));
				// The list moves one row per event, whatever the scroll magnitude.
				int step = scrollY > 0.0 ? -1 : 1;
				this.listScrollRows = Math.max(0, Math.min(max, this.listScrollRows + step));
			} else {
				int max = maxDetailScroll(l);
				// The detail pane moves 22 px per wheel unit, with at least 12 px: scrollY 0.3
				// gives max(12, 6.6) = 12.
				int step = (int) Math.max(12.0, Math.abs(scrollY) * 22.0);
				this.detailScrollPixels = Math.max(0, Math.min(max, this.detailScrollPixels + (scrollY > 0.0 ? -step : step)));
			}
			return true;
		}
		return super.mouseScrolled(x, y, scrollX, scrollY);
	}

	/**
	 * Each thumb is sized by the share of content visible. For example, a 200 px track, 5 of 20
	 * rows visible and scroll row 6 gives thumbH 50, travel 150 and thumbY top + 150 * 6 / 15 =
	 * top + 60.
	 */
	private void drawScrollIndicators(GuiGraphicsExtractor graphics, Layout l) {
		int top = contentTop(l) + 20;
		int bottom = contentBottom(l) - 3;
		int height = Math.max(8, bottom - top);
		List<JutsuScrollRegistry.Entry> entries = visibleEntries();
		int visibleRows = visibleListRows(l);
		if (entries.size() > visibleRows) {
			int max = entries.size() - visibleRows;
			int thumbH = Math.max(10, height * visibleRows / entries.size());
			int travel = Math.max(1, height - thumbH);
			int thumbY = top + travel * listScrollRows / Math.max(1, max);
			int x = dividerX(l) - 6;
			graphics.fill(x, top, x + 2, bottom, 0xFF3A3A3A);
			graphics.fill(x, thumbY, x + 2, thumbY + thumbH, 0xFFD0D0D0);
		}
		int detailMax = maxDetailScroll(l);
		if (detailMax > 0) {
			int viewport = Math.max(1, contentBottom(l) - contentTop(l));
			// The detail content height is taken as the viewport plus the overflow that
			// maxDetailScroll reports.
			int content = viewport + detailMax;
			int thumbH = Math.max(10, height * viewport / content);
			int travel = Math.max(1, height - thumbH);
			int thumbY = top + travel * detailScrollPixels / detailMax;
			int x = l.left() + l.width() - 11;
			graphics.fill(x, top, x + 2, bottom, 0xFF3A3A3A);
			graphics.fill(x, thumbY, x + 2, thumbY + thumbH, 0xFFD0D0D0);
		}
	}

	private void clampScrolls(Layout l) {
		List<JutsuScrollRegistry.Entry> entries = visibleEntries();
		int maxList = Math.max(0, entries.size() - visibleListRows(l));
		this.listScrollRows = Math.max(0, Math.min(maxList, this.listScrollRows));
		this.detailScrollPixels = Math.max(0, Math.min(maxDetailScroll(l), this.detailScrollPixels));
	}

	/**
	 * Rows start 24 px below the content top, under the header; at least one row is always
	 * reported.
	 */
	private int visibleListRows(Layout l) {
		int rowsTop = contentTop(l) + 24;
		return Math.max(1, (contentBottom(l) - rowsTop) / ROW_H);
	}

	/**
	 * The pixel offsets must mirror drawDetails step by step, or the pane will stop scrolling too
	 * early or too late. The result is how far the content overflows the viewport, less a 4 px
	 * allowance.
	 */
	private int maxDetailScroll(Layout l) {
		if (selectedTechniqueId == 0) return 0;
		JutsuScrollRegistry.Entry entry = JutsuScrollRegistry.find(selectedTechniqueId);
		if (entry == null) return 0;
		int x = dividerX(l) + 12;
		int right = l.left() + l.width() - 16;
		int detailWidth = Math.max(30, right - x);
		int y = 0;
		// Same layout as drawDetails but relative to the scrolled origin.
		y += 18; // title
		String desc = Component.translatable(TechniqueRegistry.descriptionTranslationKey(selectedTechniqueId)).getString();
		y += wrapPixels(desc, detailWidth).size() * 11;
		y = Math.max(y + 8, 108); // stat start (same as render)
		y += 13; // chakra
		y += 17; // damage
		y += 16; // requirements header
		y += 39; // three progress lines
		if (entry.requirements().missions() > 0) y += 13;
		y += 24; // learned/fresh line
		int viewport = Math.max(1, contentBottom(l) - contentTop(l) - 4);
		return Math.max(0, y - viewport);
	}

	/** Small windows use a tighter header layout. */
	private boolean compact(Layout l) { return l.height() < 350 || l.width() < 520; }
	private int tabsY(Layout l) { return compact(l) ? l.top() + 38 : l.top() + 58; }
	private int contentTop(Layout l) { return tabsY(l) + 32; }
	private int buttonY(Layout l) { return l.top() + l.height() - 28; }
	/**
	 * Keeps at least 24 px of content even when the button position would leave less.
	 */
	private int contentBottom(Layout l) { return Math.max(contentTop(l) + 24, buttonY(l) - 5); }
	/**
	 * Places the divider near 42% of the width, kept within 100..282 and leaving both panes at
	 * least a third. For example, 690 px gives left + 282, and 300 px gives left + 126.
	 */
	private int dividerX(Layout l) {
		int minLeft = Math.max(90, l.width() / 3);
		int minRight = Math.max(105, l.width() / 3);
		int preferred = Math.min(282, Math.max(100, (int)(l.width() * 0.42f)));
		int maxLeft = Math.max(minLeft, l.width() - minRight);
		return l.left() + Math.max(minLeft, Math.min(preferred, maxLeft));
	}

	/**
	 * Removes characters from the end until the text plus the ellipsis fits; if nothing fits, only
	 * the ellipsis is returned.
	 */
	private String ellipsizePixels(String text, int maxWidth) {
		if (this.font.width(text) <= maxWidth) return text;
		String suffix = "…";
		String value = text;
		while (!value.isEmpty() && this.font.width(value + suffix) > maxWidth) {
			value = value.substring(0, value.length() - 1);
		}
		return value + suffix;
	}

	/**
	 * Greedy word wrap on single spaces. A word wider than maxWidth is kept whole on its own line,
	 * and repeated spaces produce empty words that are kept.
	 */
	private List<String> wrapPixels(String text, int maxWidth) {
		List<String> out = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			String candidate = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && this.font.width(candidate) > maxWidth) {
				out.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) line.append(' ');
			line.append(word);
		}
		if (line.length() > 0) out.add(line.toString());
		return out;
	}

	/**
	 * Centres the panel: a 400x300 window gives 384x284 at (8, 8).
	 */
	private Layout layout() {
		int w = Math.min(MAX_WIDTH, Math.max(1, this.width - MARGIN * 2));
		int h = Math.min(MAX_HEIGHT, Math.max(1, this.height - MARGIN * 2));
		return new Layout((this.width - w) / 2, (this.height - h) / 2, w, h);
	}

	/**
	 * A half-open test, so a point on the right or bottom edge falls outside.
	 */
	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	/**
	 * Builds the path of a chakra nature icon inside the mod's namespace.
	 */
	private static Identifier texture(String name) {
		return Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/gui/chakra_nature/" + name + ".png");
	}

	private static String trim(String text, int max) {
		return text.length() <= max ? text : text.substring(0, Math.max(1, max - 1)) + "…";
	}

	private static List<String> wrap(String text, int maxChars) {
		List<String> out = new ArrayList<>();
		String[] words = text.split(" ");
		StringBuilder line = new StringBuilder();
		for (String word : words) {
			if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
				out.add(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) line.append(' ');
			line.append(word);
		}
		if (line.length() > 0) out.add(line.toString());
		return out;
	}

	/**
	 * Panel bounds in screen pixels, recomputed by each caller instead of cached.
	 */
	private record Layout(int left, int top, int width, int height) {}
}
