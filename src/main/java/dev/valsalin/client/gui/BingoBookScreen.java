/*
 * Draws a two-page book screen: the left page lists the quests from ClientQuestState whose state
 * is 1 as scrollable cards. The right page shows either the selected quest's details or a hint
 * plus per-rank mission counts read from ClientShinobiProfileState. Every render and input handler
 * rebuilds geometry with layout() and the quest list with displayedQuests(), so drawing and
 * hit-testing work from the same numbers rather than cached positions. Only selectedQuestId,
 * scrollOffset and draggingScrollbar carry over between frames, and scrollOffset is re-clamped on
 * every draw and scroll input. Clicking the abandon button of a dispatcher mission sends an
 * AbandonMissionPayload, rewrites the local quest entry and clears the selection.
 */
package dev.valsalin.client.gui;

import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.client.quest.ClientQuestState;
import dev.valsalin.item.ModItems;
import dev.valsalin.mission.DispatcherMissionRegistry;
import dev.valsalin.network.AbandonMissionPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class BingoBookScreen extends ShinobiScreen {
    /**
     * Upper bounds on the book size; layout() shrinks below them to fit the window with a 4-pixel
     * margin on each side.
     */
    private static final int MAX_BOOK_WIDTH = 520;
    private static final int MAX_BOOK_HEIGHT = 280;
    /**
     * Width of the dark page frame; scissor regions are inset by it so page content never paints
     * over the frame.
     */
    private static final int BORDER = 3;
    /**
     * Each card takes 47 pixels, and the 6-pixel gap falls only between cards, so n cards need
     * n*47+(n-1)*6 pixels of list height.
     */
    private static final int QUEST_CARD_HEIGHT = 47;
    private static final int QUEST_CARD_GAP = 6;
    /**
     * Square reserved for the rank icon in a card; the 16-pixel item is centred inside it, at
     * offset (29-16)/2 = 6.
     */
    private static final int RANK_ICON_AREA = 29;
    private static final int RANK_SCROLL_ICON_SIZE = 16;
    /**
     * One stack is shared by every rank icon, and each icon gets its colour from a translucent
     * fill drawn over it.
     */
    private static final ItemStack RANK_SCROLL_STACK = new ItemStack(ModItems.SVITOK_ITEM);
    private static final int TAB_GAP = 4;
    private static final int TAB_HEIGHT = 17;
    /**
     * drawQuestDetails and mouseClicked both derive the abandon button rectangle from these sizes,
     * so drawing and hit-testing stay aligned.
     */
    private static final int ABANDON_W = 92;
    private static final int ABANDON_H = 18;

    /**
     * Set to 0 after abandoning; the right page falls back to the overview whenever the lookup
     * gives null or a quest whose state is not 1.
     */
    private int selectedQuestId = 0;
    /**
     * Pixels the quest list is scrolled down; it can be stale after the list shrinks, so it is
     * clamped again on each draw and scroll input.
     */
    private int scrollOffset;
    /**
     * True from a click on the scrollbar strip until the next mouse release; while set, drags move
     * the list.
     */
    private boolean draggingScrollbar;

    public BingoBookScreen() {
        super(Component.translatable("gui.steve_way_of_shinobi.bingo_book.title"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // Translucent black over the whole window dims whatever is behind the book.
        graphics.fill(0, 0, this.width, this.height, 0x66000000);

        Layout layout = layout();
        drawPage(graphics, layout.left(), layout.top(), layout.pageWidth(), layout.bookHeight());
        drawPage(graphics, layout.rightPageX(), layout.top(), layout.pageWidth(), layout.bookHeight());

        // The crease fills the gap between the two pages, with a lighter strip inset one pixel on
        // each side when the gap is wide enough.
        int creaseX = layout.left() + layout.pageWidth();
        graphics.fill(creaseX, layout.top() + BORDER - 1, creaseX + layout.pageGap(),
                layout.top() + layout.bookHeight() - BORDER + 1, 0xFF6B4A2F);
        if (layout.pageGap() >= 4) {
            graphics.fill(creaseX + 1, layout.top() + BORDER + 2, creaseX + layout.pageGap() - 1,
                    layout.top() + layout.bookHeight() - BORDER - 2, 0xFF8A6747);
        }

        drawLeftPage(graphics, layout, mouseX, mouseY);
        drawRightPage(graphics, layout);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * An outer scissor clips everything to the page interior and an inner one clips the card list
     * to its viewport; the two disableScissor calls close them inner first.
     */
    private void drawLeftPage(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.leftContentX();
        int right = layout.leftContentRight();
        int top = layout.top();
        // The same title and tab offsets are repeated in mouseClicked and leftListTop, so the hit
        // areas match what is drawn here.
        int titleY = top + Math.max(8, layout.padding());
        graphics.enableScissor(x, top + BORDER + 1, Math.max(x + 1, right), top + layout.bookHeight() - BORDER - 1);
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.bingo_book.title"), x, titleY, 0xFF3A2A1B, false);

        int tabsY = titleY + this.font.lineHeight + 8;
        drawQuestTabs(graphics, x, right, tabsY, mouseX, mouseY);

        // Must equal leftListTop(layout); changing any spacing here needs the same change there.
        int listTop = tabsY + TAB_HEIGHT + 7;
        int listBottom = top + layout.bookHeight() - layout.padding();
        // Leaves a 7-pixel column at the right for the scrollbar, which is drawn outside the list
        // scissor at right - 4.
        int listRight = right - 7;
        int listWidth = Math.max(30, listRight - x);
        int viewportHeight = Math.max(1, listBottom - listTop);
        List<ClientQuestState.QuestView> quests = displayedQuests();
        // Example: 3 cards need 153 pixels; with a 120-pixel viewport maxScroll is 33, and a stale
        // offset of 50 is clamped to 33.
        int maxScroll = maxScroll(quests.size(), viewportHeight);
        scrollOffset = clamp(scrollOffset, 0, maxScroll);

        graphics.enableScissor(x, listTop, Math.max(x + 1, listRight), listBottom);
        if (quests.isEmpty()) {
            drawWrappedClipped(graphics, Component.translatable("gui.steve_way_of_shinobi.bingo_book.no_active_quests"),
                    x, listTop + 4, Math.max(20, listWidth - 4), viewportHeight - 4, 0xFF6A5138);
        } else {
            // Cards start above listTop by the scroll offset; parts outside the viewport are cut
            // by the inner scissor.
            int y = listTop - scrollOffset;
            for (ClientQuestState.QuestView quest : quests) {
                drawQuestCard(graphics, quest, x, y, listWidth, mouseX, mouseY);
                y += QUEST_CARD_HEIGHT + QUEST_CARD_GAP;
            }
        }
        graphics.disableScissor();

        if (maxScroll > 0) {
            drawScrollbar(graphics, right - 4, listTop, 3, viewportHeight, maxScroll);
        }
        graphics.disableScissor();
    }

    /**
     * Two nested fills give each card a 1-pixel border, and both colours change when the card is
     * selected; below the title sits a framed progress bar with a pixel-font counter.
     */
    private void drawQuestCard(GuiGraphicsExtractor graphics, ClientQuestState.QuestView quest, int x, int y, int width, int mouseX, int mouseY) {
        int cardRight = x + width;
        int cardBottom = y + QUEST_CARD_HEIGHT;
        boolean selected = quest.questId() == this.selectedQuestId;
        graphics.fill(x, y, cardRight, cardBottom, selected ? 0xFFB59B69 : 0xFFCAB88A);
        graphics.fill(x + 1, y + 1, cardRight - 1, cardBottom - 1, selected ? 0xFFF0DEB6 : 0xFFE9D8AE);

        int rankX = x + 4;
        int rankY = y + 9;
        drawRankScrollIcon(graphics, rankX, rankY, RANK_ICON_AREA, quest.rank());

        int contentX = rankX + RANK_ICON_AREA + 6;
        int contentRight = cardRight - 5;
        int titleY = y + 6;
        // The hover test only recolours the title; mouseClicked selects on a click anywhere in the
        // card.
        boolean titleHovered = mouseX >= contentX && mouseX < contentRight
                && mouseY >= titleY - 1 && mouseY < titleY + this.font.lineHeight + 2;
        int titleColor = titleHovered ? 0xFF7B351D : 0xFF3B2B20;
        String title = ellipsize(quest.title().getString(), Math.max(20, contentRight - contentX));
        graphics.text(this.font, title, contentX, titleY, titleColor, false);

        int barY = y + 24;
        int barHeight = 9;
        int barWidth = Math.max(8, contentRight - contentX);
        graphics.fill(contentX, barY, contentX + barWidth, barY + barHeight, 0xFF6A5B45);
        graphics.fill(contentX + 1, barY + 1, contentX + barWidth - 1, barY + barHeight - 1, 0xFFB9A985);
        int innerWidth = Math.max(0, barWidth - 2);
        // The fill width is the progress share of the inner width, rounded and capped so that
        // progress above the goal cannot overflow; a goal of 0 or less gives an empty bar and
        // avoids dividing by zero. Example: barWidth 100 gives inner 98, and progress 3 of 8 gives
        // round(36.75) = 37 pixels.
        int filled = quest.goal() <= 0 ? 0 : Math.min(innerWidth, (int) Math.round(innerWidth * ((double) quest.progress() / quest.goal())));
        if (filled > 0) {
            graphics.fill(contentX + 1, barY + 1, contentX + 1 + filled, barY + barHeight - 1, 0xFF6E9B58);
        }
        // A minus sign has no glyph, so a negative count draws blank space where the '-' would be.
        drawMiniProgress(graphics, quest.progress() + "/" + quest.goal(), contentX, barY, barWidth, barHeight);
    }

    private void drawRightPage(GuiGraphicsExtractor graphics, Layout layout) {
        int x = layout.rightContentX();
        int right = layout.rightContentRight();
        int top = layout.top();
        int y = top + Math.max(8, layout.padding());
        // mouseClicked uses this same bottom to place the abandon button's hit area.
        int bottom = top + layout.bookHeight() - layout.padding();
        graphics.enableScissor(x, top + BORDER + 1, Math.max(x + 1, right), top + layout.bookHeight() - BORDER - 1);

        // A selected quest whose state has changed from 1 is hidden and the overview shown,
        // although selectedQuestId keeps its value.
        ClientQuestState.QuestView selected = ClientQuestState.get(this.selectedQuestId);
        if (selected != null && selected.state() != 1) {
            selected = null;
        }
        if (selected == null) {
            drawOverview(graphics, x, y, right, bottom);
        } else {
            drawQuestDetails(graphics, selected, x, y, right, bottom);
        }
        graphics.disableScissor();
    }

    private void drawQuestDetails(GuiGraphicsExtractor graphics, ClientQuestState.QuestView quest, int x, int y, int right, int bottom) {
        int rankSize = 24;
        drawRankScrollIcon(graphics, x, y, rankSize, quest.rank());

        int titleX = x + rankSize + 7;
        drawWrappedClipped(graphics, quest.title(), titleX, y + 1, Math.max(20, right - titleX), rankSize + 8, 0xFF3A2A1B);

        int lineY = y + rankSize + 12;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.bingo_book.quest_description"), x, lineY, 0xFF4A3522, false);
        lineY += this.font.lineHeight + 5;
        // The description gets what remains after reserving 92 pixels for the progress line, ready
        // note, coordinates and button, with at least 30. Example: bottom 260 and lineY 70 give 98
        // pixels.
        int descHeight = Math.max(30, bottom - lineY - 92);
        // The returned height is the space the text actually used, so the next lines follow the
        // real text rather than the reserved box.
        lineY += drawWrappedReturningHeight(graphics, quest.description(), x, lineY, Math.max(20, right - x), descHeight, 0xFF5B4630);
        lineY += 7;

        Component progress = Component.translatable("gui.steve_way_of_shinobi.bingo_book.quest_progress",
                quest.progress(), quest.goal());
        graphics.text(this.font, progress, x, lineY, 0xFF4A3522, false);
        lineY += this.font.lineHeight + 5;

        // The ready note appears only once progress has reached the goal, and its height leaves at
        // least 28 pixels below it for the coordinates.
        if (quest.state() == 1 && quest.progress() >= quest.goal()) {
            Component ready = Component.translatable("gui.steve_way_of_shinobi.bingo_book.ready_to_turn_in");
            lineY += drawWrappedReturningHeight(graphics, ready, x, lineY, Math.max(20, right - x), Math.max(18, bottom - lineY - 28), 0xFF3F7A45);
            lineY += 5;
        }

        Component coords = Component.translatable("gui.steve_way_of_shinobi.bingo_book.quest_origin",
                quest.originX(), quest.originY(), quest.originZ());
        // For dispatcher missions the coordinates stop 28 pixels above bottom (button height plus
        // 10) so they cannot overlap the button.
        int coordsBottom = DispatcherMissionRegistry.isDispatcherMission(quest.questId()) ? bottom - ABANDON_H - 10 : bottom;
        drawWrappedClipped(graphics, coords, x, lineY, Math.max(20, right - x), Math.max(15, coordsBottom - lineY), 0xFF6A5138);

        if (DispatcherMissionRegistry.isDispatcherMission(quest.questId())) {
            // Centred horizontally, or aligned to x when the column is narrower than the button;
            // mouseClicked repeats this formula.
            int bx = x + Math.max(0, (right - x - ABANDON_W) / 2);
            int by = bottom - ABANDON_H;
            graphics.fill(bx, by, bx + ABANDON_W, by + ABANDON_H, 0xFF70483A);
            graphics.fill(bx + 1, by + 1, bx + ABANDON_W - 1, by + ABANDON_H - 1, 0xFFC88972);
            Component abandon = Component.translatable("gui.steve_way_of_shinobi.bingo_book.abandon");
            graphics.text(this.font, abandon, bx + (ABANDON_W - this.font.width(abandon)) / 2,
                    by + Math.max(1, (ABANDON_H - this.font.lineHeight) / 2), 0xFF3D201B, false);
        }
    }

    private void drawOverview(GuiGraphicsExtractor graphics, int x, int y, int right, int bottom) {
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.bingo_book.details_hint"), x, y, 0xFF4A3522, false);
        int hintY = y + this.font.lineHeight + 7;
        drawWrappedClipped(graphics, Component.translatable("gui.steve_way_of_shinobi.bingo_book.details_hint_text"), x, hintY, Math.max(20, right - x), 40, 0xFF6A5138);

        // The stats block starts 52 pixels below the hint but is pulled up to bottom - 86 when
        // needed, so all five rank rows still fit above the bottom.
        int statsY = Math.min(bottom - 86, hintY + 52);
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.bingo_book.stats"), x, statsY, 0xFF4A3522, false);
        int missionY = statsY + this.font.lineHeight + 7;
        int step = this.font.lineHeight + 3;
        drawMissionRow(graphics, x + 5, missionY, "D", ClientShinobiProfileState.getMissionsD());
        drawMissionRow(graphics, x + 5, missionY + step, "C", ClientShinobiProfileState.getMissionsC());
        drawMissionRow(graphics, x + 5, missionY + step * 2, "B", ClientShinobiProfileState.getMissionsB());
        drawMissionRow(graphics, x + 5, missionY + step * 3, "A", ClientShinobiProfileState.getMissionsA());
        drawMissionRow(graphics, x + 5, missionY + step * 4, "S", ClientShinobiProfileState.getMissionsS());
    }

    /**
     * The thumb height is the visible share of the track (at least 18) and its position is
     * scrollOffset/maxScroll of the free travel. Example: height 120 and maxScroll 33 give total
     * 153, a thumb of round(94.1) = 94 and travel 26; offset 16 puts it round(12.6) = 13 pixels
     * down. This is called only when maxScroll > 0, so the division is defined.
     */
    private void drawScrollbar(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int maxScroll) {
        graphics.fill(x, y, x + width, y + height, 0xFF9C8762);
        int totalHeight = height + maxScroll;
        int thumbHeight = Math.max(18, (int) Math.round(height * ((double) height / totalHeight)));
        int travel = Math.max(1, height - thumbHeight);
        int thumbY = y + (int) Math.round(travel * ((double) scrollOffset / maxScroll));
        graphics.fill(x, thumbY, x + width, thumbY + thumbHeight, 0xFF5F4A32);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left button only; checks run as abandon button, tab, scrollbar, then cards, and the
        // first hit consumes the click.
        if (event.button() == 0) {
            Layout layout = layout();

            ClientQuestState.QuestView selected = ClientQuestState.get(selectedQuestId);
            // The button is hit-tested only in the case drawQuestDetails draws it: a selected
            // quest in state 1 that is a dispatcher mission.
            if (selected != null && selected.state() == 1
                    && DispatcherMissionRegistry.isDispatcherMission(selected.questId())) {
                int bx = layout.rightContentX() + Math.max(0, (layout.rightContentRight() - layout.rightContentX() - ABANDON_W) / 2);
                int by = layout.top() + layout.bookHeight() - layout.padding() - ABANDON_H;
                if (event.x() >= bx && event.x() < bx + ABANDON_W && event.y() >= by && event.y() < by + ABANDON_H) {
                    // Besides the server packet, the local entry is rewritten right away and the
                    // selection cleared, so the next frame shows the overview.
                    ClientPlayNetworking.send(new AbandonMissionPayload(selected.questId()));
                    ClientQuestState.update(selected.questId(), 0, 0, 1, 0, 0, 0, 0, 0, 0);
                    selectedQuestId = 0;
                    return true;
                }
            }

            int pageTitleY = layout.top() + Math.max(8, layout.padding());
            int tabsY = pageTitleY + this.font.lineHeight + 8;
            // handleQuestTabClick only tests bounds, so a click on the single tab is consumed
            // without changing anything.
            if (handleQuestTabClick(event.x(), event.y(), layout.leftContentX(), layout.leftContentRight(), tabsY)) {
                return true;
            }
            int listTop = leftListTop(layout);
            int listBottom = layout.top() + layout.bookHeight() - layout.padding();
            List<ClientQuestState.QuestView> quests = displayedQuests();
            int maxScroll = maxScroll(quests.size(), Math.max(1, listBottom - listTop));
            int scrollbarX = layout.leftContentRight() - 4;
            // The hit zone runs from 2 pixels left of the 3-pixel bar to 5 pixels right of its
            // left edge; a click jumps the list to the matching position and starts a drag.
            if (maxScroll > 0 && event.x() >= scrollbarX - 2 && event.x() <= scrollbarX + 5
                    && event.y() >= listTop && event.y() <= listBottom) {
                draggingScrollbar = true;
                updateScrollFromMouse(event.y(), listTop, listBottom, maxScroll);
                return true;
            }
            int y = listTop - scrollOffset;
            int cardX = layout.leftContentX();
            int cardRight = layout.leftContentRight() - 7;
            for (ClientQuestState.QuestView quest : quests) {
                // Cards are walked at the same positions as when drawn, and the point must also
                // lie inside the viewport, so hidden parts of partly scrolled cards do not react.
                if (event.x() >= cardX && event.x() < cardRight && event.y() >= y && event.y() < y + QUEST_CARD_HEIGHT
                        && event.y() >= listTop && event.y() <= listBottom) {
                    selectedQuestId = quest.questId();
                    return true;
                }
                y += QUEST_CARD_HEIGHT + QUEST_CARD_GAP;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingScrollbar) {
            Layout layout = layout();
            int listTop = leftListTop(layout);
            int listBottom = layout.top() + layout.bookHeight() - layout.padding();
            int maxScroll = maxScroll(displayedQuests().size(), Math.max(1, listBottom - listTop));
            updateScrollFromMouse(event.y(), listTop, listBottom, maxScroll);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        Layout layout = layout();
        int listTop = leftListTop(layout);
        int listBottom = layout.top() + layout.bookHeight() - layout.padding();
        if (x >= layout.leftContentX() && x <= layout.leftContentRight() && y >= listTop && y <= listBottom) {
            int maxScroll = maxScroll(displayedQuests().size(), Math.max(1, listBottom - listTop));
            if (maxScroll > 0) {
                scrollOffset = clamp(scrollOffset - (int) Math.round(scrollY * 18.0), 0, maxScroll);
                return true;
            }
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    /**
     * Maps pointer height on the track linearly to the offset, pinned at both ends. Example:
     * listTop 60, listBottom 180 and mouseY 120 give fraction 0.5, and with maxScroll 33 the
     * offset is round(16.5) = 17.
     */
    private void updateScrollFromMouse(double mouseY, int listTop, int listBottom, int maxScroll) {
        if (maxScroll <= 0) {
            scrollOffset = 0;
            return;
        }
        double fraction = (mouseY - listTop) / Math.max(1.0, listBottom - listTop);
        fraction = Math.max(0.0, Math.min(1.0, fraction));
        scrollOffset = clamp((int) Math.round(maxScroll * fraction), 0, maxScroll);
    }

    /**
     * Mirrors the spacing in drawLeftPage so clicks, drags and the wheel find the list where it is
     * drawn.
     */
    private int leftListTop(Layout layout) {
        int titleY = layout.top() + Math.max(8, layout.padding());
        int tabsY = titleY + this.font.lineHeight + 8;
        return tabsY + TAB_HEIGHT + 7;
    }

    /**
     * A single tab, always drawn selected, spans the whole column and is at least 28 pixels wide.
     */
    private void drawQuestTabs(GuiGraphicsExtractor graphics, int x, int right, int y, int mouseX, int mouseY) {
        drawQuestTab(graphics, x, y, Math.max(28, right - x), Component.translatable("gui.steve_way_of_shinobi.bingo_book.tab_active"),
                true, mouseX, mouseY);
    }

    /**
     * The fill priority is selected, then hovered, then plain; the label is shortened to width
     * minus 6 and centred, but never closer than 2 pixels to the left edge.
     */
    private void drawQuestTab(GuiGraphicsExtractor graphics, int x, int y, int width, Component label, boolean selected, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + TAB_HEIGHT;
        int border = selected ? 0xFF6B4A2F : 0xFF8B7655;
        int fill = selected ? 0xFFE1C98D : (hovered ? 0xFFE8D8AD : 0xFFD8C79E);
        graphics.fill(x, y, x + width, y + TAB_HEIGHT, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + TAB_HEIGHT - 1, fill);
        String text = ellipsize(label.getString(), Math.max(8, width - 6));
        int textX = x + Math.max(2, (width - this.font.width(text)) / 2);
        int textY = y + Math.max(1, (TAB_HEIGHT - this.font.lineHeight) / 2);
        graphics.text(this.font, text, textX, textY, selected ? 0xFF3A2A1B : 0xFF5B4630, false);
    }

    private boolean handleQuestTabClick(double mouseX, double mouseY, int x, int right, int y) {
        return mouseY >= y && mouseY < y + TAB_HEIGHT && mouseX >= x && mouseX < right;
    }

    /**
     * Builds a new list on each call from visibleQuests, keeping its order and only entries with
     * state 1.
     */
    private List<ClientQuestState.QuestView> displayedQuests() {
        List<ClientQuestState.QuestView> filtered = new ArrayList<>();
        for (ClientQuestState.QuestView quest : ClientQuestState.visibleQuests()) {
            if (quest.state() == 1) {
                filtered.add(quest);
            }
        }
        return filtered;
    }

    /**
     * Zero cards give 0; otherwise the total card height minus the viewport, floored at 0 so a
     * short list never scrolls.
     */
    private static int maxScroll(int questCount, int viewportHeight) {
        int contentHeight = questCount <= 0 ? 0 : questCount * QUEST_CARD_HEIGHT + Math.max(0, questCount - 1) * QUEST_CARD_GAP;
        return Math.max(0, contentHeight - viewportHeight);
    }


    /**
     * First measures the string (3 pixels per glyph, 2 for '/', 1 between glyphs), then centres it
     * in the bar and paints each '1' bit as a 1x1 pixel. Example: "3/8" is 3+1+2+1+3 = 10 wide,
     * and the 5-row glyphs sit (9-5)/2 = 2 pixels below the bar top.
     */
    private void drawMiniProgress(GuiGraphicsExtractor graphics, String value, int barX, int barY, int barWidth, int barHeight) {
        int glyphWidth = 3;
        int glyphGap = 1;
        int totalWidth = 0;
        for (int i = 0; i < value.length(); i++) {
            totalWidth += value.charAt(i) == '/' ? 2 : glyphWidth;
            if (i + 1 < value.length()) {
                totalWidth += glyphGap;
            }
        }
        int x = barX + Math.max(1, (barWidth - totalWidth) / 2);
        int y = barY + Math.max(1, (barHeight - 5) / 2);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String[] rows = miniGlyph(c);
            int currentWidth = c == '/' ? 2 : glyphWidth;
            for (int row = 0; row < rows.length; row++) {
                String bits = rows[row];
                for (int col = 0; col < bits.length(); col++) {
                    if (bits.charAt(col) == '1') {
                        graphics.fill(x + col, y + row, x + col + 1, y + row + 1, 0xFFF8F1E0);
                    }
                }
            }
            x += currentWidth + glyphGap;
        }
    }

    // 5-row pixel bitmaps for the tiny digits drawn on the progress bar
    private static String[] miniGlyph(char c) {
        // Unknown characters get a blank 3-wide glyph, matching the width drawMiniProgress allows,
        // and the 2-column slash matches its 2-pixel width.
        return switch (c) {
            case '0' -> new String[]{"111", "101", "101", "101", "111"};
            case '1' -> new String[]{"010", "110", "010", "010", "111"};
            case '2' -> new String[]{"111", "001", "111", "100", "111"};
            case '3' -> new String[]{"111", "001", "111", "001", "111"};
            case '4' -> new String[]{"101", "101", "111", "001", "001"};
            case '5' -> new String[]{"111", "100", "111", "001", "111"};
            case '6' -> new String[]{"111", "100", "111", "101", "111"};
            case '7' -> new String[]{"111", "001", "010", "010", "010"};
            case '8' -> new String[]{"111", "101", "111", "101", "111"};
            case '9' -> new String[]{"111", "101", "111", "001", "111"};
            case '/' -> new String[]{"01", "01", "10", "10", "10"};
            default -> new String[]{"000", "000", "000", "000", "000"};
        };
    }

    /**
     * The 16-pixel item is centred in the area, e.g. at offset 4 for 24, then covered by a
     * translucent rank tint; the rank text is centred on top in white with a shadow.
     */
    private void drawRankScrollIcon(GuiGraphicsExtractor graphics, int x, int y, int areaSize, String rank) {
        int iconX = x + (areaSize - RANK_SCROLL_ICON_SIZE) / 2;
        int iconY = y + (areaSize - RANK_SCROLL_ICON_SIZE) / 2;

        graphics.item(RANK_SCROLL_STACK, iconX, iconY);
        graphics.fill(iconX, iconY, iconX + RANK_SCROLL_ICON_SIZE, iconY + RANK_SCROLL_ICON_SIZE, rankTintColor(rank));

        Component rankText = Component.literal(rank);
        graphics.text(this.font, rankText,
                x + (areaSize - this.font.width(rankText)) / 2,
                y + (areaSize - this.font.lineHeight) / 2,
                0xFFFFFFFF, true);
    }

    /**
     * Alpha 0x55 lets the scroll item show through the tint; any unlisted rank string gets grey.
     */
    private static int rankTintColor(String rank) {
        return switch (rank) {
            case "D" -> 0x555E9B62;
            case "C" -> 0x555C86B6;
            case "B" -> 0x55C49B42;
            case "A" -> 0x55B9574E;
            case "S" -> 0x558A5AA8;
            default -> 0x55777777;
        };
    }

    private void drawMissionRow(GuiGraphicsExtractor graphics, int x, int y, String rank, int count) {
        // Rank letter and count are passed as arguments to the translated row text.
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.mission_stats.row", rank, count), x, y, 0xFF6A5138, false);
    }

    /**
     * Draws the dark frame, then, if the page is big enough for a border, a light fill inside it
     * and a lighter inner panel inset between 4 and 7 pixels by min(width, height)/20. Example: a
     * 192x280 page gives 192/20 = 9, capped to 7.
     */
    private static void drawPage(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xFF3B2B20);
        if (width < BORDER * 2 + 2 || height < BORDER * 2 + 2) {
            return;
        }
        graphics.fill(x + BORDER, y + BORDER, x + width - BORDER, y + height - BORDER, 0xFFE7D7AD);
        int inner = Math.min(7, Math.max(4, Math.min(width, height) / 20));
        graphics.fill(x + inner, y + inner, x + width - inner, y + height - inner, 0xFFF1E4C1);
    }

    /**
     * Clips to the box and also stops before any line whose full height would pass the bottom;
     * lines are spaced with 2 pixels of leading.
     */
    private void drawWrappedClipped(GuiGraphicsExtractor graphics, Component text, int x, int y, int width, int height, int color) {
        int lineY = y;
        graphics.enableScissor(x, y, x + width, y + Math.max(1, height));
        for (String line : wrap(text, width)) {
            if (lineY + this.font.lineHeight > y + height) {
                break;
            }
            graphics.text(this.font, line, x, lineY, color, false);
            lineY += this.font.lineHeight + 2;
        }
        graphics.disableScissor();
    }

    /**
     * No scissor here; returns the height used, counting 2 pixels of leading after each drawn
     * line, or 0 when not even the first line fits.
     */
    private int drawWrappedReturningHeight(GuiGraphicsExtractor graphics, Component text, int x, int y, int width, int height, int color) {
        int used = 0;
        for (String line : wrap(text, width)) {
            if (used + this.font.lineHeight > height) {
                break;
            }
            graphics.text(this.font, line, x, y + used, color, false);
            used += this.font.lineHeight + 2;
        }
        return used;
    }

    /**
     * Splitting with limit -1 keeps empty paragraphs, trailing ones included, as blank lines;
     * words wrap greedily, and a word wider than the width keeps its own unbroken line. The width
     * is floored at 20.
     */
    private List<String> wrap(Component component, int maxWidth) {
        List<String> result = new ArrayList<>();
        int safeWidth = Math.max(20, maxWidth);
        for (String paragraph : component.getString().split("\\n", -1)) {
            if (paragraph.isEmpty()) {
                result.add("");
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && this.font.width(candidate) > safeWidth) {
                    result.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            if (!line.isEmpty()) {
                result.add(line.toString());
            }
        }
        return result;
    }

    /**
     * Drops one character at a time until the text plus "..." fits; if nothing fits, only "..." is
     * returned.
     */
    private String ellipsize(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        String value = text;
        while (!value.isEmpty() && this.font.width(value + suffix) > maxWidth) {
            value = value.substring(0, value.length() - 1);
        }
        return value + suffix;
    }

    private Layout layout() {
        // Example: a 400-wide window gives bookWidth 392, so gap 8 and padding 12; pageWidth
        // (392-8)/2 = 192, left 4, right page at 204, and content columns 16 to 184 and 216 to 396
        // minus 12, i.e. 216 to 384.
        int bookWidth = Math.min(MAX_BOOK_WIDTH, Math.max(1, this.width - 8));
        int bookHeight = Math.min(MAX_BOOK_HEIGHT, Math.max(1, this.height - 8));
        // Books narrower than 320 pixels use a 4-pixel gap and 7-pixel padding instead of 8 and
        // 12.
        int pageGap = bookWidth < 320 ? 4 : 8;
        int padding = bookWidth < 320 ? 7 : 12;
        int left = (this.width - bookWidth) / 2;
        int top = (this.height - bookHeight) / 2;
        int pageWidth = Math.max(1, (bookWidth - pageGap) / 2);
        int rightPageX = left + pageWidth + pageGap;
        return new Layout(bookWidth, bookHeight, pageGap, padding, left, top, pageWidth, rightPageX,
                left + padding, left + pageWidth - padding, rightPageX + padding, rightPageX + pageWidth - padding);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Geometry computed once per call by layout(); the content columns are each page's edges moved
     * inward by the padding.
     */
    private record Layout(int bookWidth, int bookHeight, int pageGap, int padding, int left, int top,
                          int pageWidth, int rightPageX, int leftContentX, int leftContentRight,
                          int rightContentX, int rightContentRight) {

    }
}
