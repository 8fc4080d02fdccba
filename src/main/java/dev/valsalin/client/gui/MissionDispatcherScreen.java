/*
 * Client screen for a mission dispatcher. It rebuilds the dispatcher's board of offers, hides
 * those whose bit is set in takenMask, and lays the rest out in a 5×2 grid, with the selected
 * offer's details and an accept button underneath. Layout is recomputed from the window size on
 * every frame and every click, so drawing and hit testing must use the same arithmetic. Accepting
 * an offer marks it taken locally and sends AcceptDispatcherMissionPayload with the entity id and
 * quest id. While a cooldown is counting down, a blurred overlay covers the panel and every click
 * is swallowed.
 */
package dev.valsalin.client.gui;

import dev.valsalin.item.ModItems;
import dev.valsalin.network.AcceptDispatcherMissionPayload;
import dev.valsalin.villager.MissionDispatcherPoolSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class MissionDispatcherScreen extends ShinobiScreen {
    private static final int MAX_PANEL_WIDTH = 520;
    private static final int MAX_PANEL_HEIGHT = 350;
    private static final int OUTER_MARGIN = 10;
    private static final int GRID_COLS = 5;
    private static final int GRID_ROWS = 2;
    private static final int CELL_SIZE = 54;
    private static final int CELL_GAP = 12;
    private static final int ACCEPT_W = 126;
    private static final int ACCEPT_H = 22;
    private static final ItemStack SCROLL_STACK = new ItemStack(ModItems.SVITOK_ITEM);

    /**
     * Network id of the dispatcher entity; it is sent back with an acceptance and becomes the
     * board seed when the entity is not loaded on the client.
     */
    private final int dispatcherEntityId;
    /**
     * Bit i set means the offer at index i of boardOffers() is taken and hidden; it is mutable so
     * an acceptance hides the cell before the server replies.
     */
    private int takenMask;
    private final int boardCycle;
    /**
     * Absolute wall-clock deadline in milliseconds, or 0 when there is no cooldown.
     */
    private final long cooldownEndsAtClientMillis;
    /**
     * Kept across frames and matched to grid cells by questId, not by reference.
     */
    private MissionDispatcherPoolSystem.MissionOffer selectedOffer;

    public MissionDispatcherScreen(int dispatcherEntityId, int takenMask, int boardCycle, int cooldownSeconds) {
        super(Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.title"));
        this.dispatcherEntityId = dispatcherEntityId;
        this.takenMask = takenMask;
        this.boardCycle = Math.max(0, boardCycle);
        // Multiplying by a long avoids int overflow when turning seconds into a deadline; e.g. 90
        // seconds opened at time T gives T + 90000 ms, while zero or negative seconds mean no
        // cooldown.
        this.cooldownEndsAtClientMillis = cooldownSeconds <= 0 ? 0L : System.currentTimeMillis() + cooldownSeconds * 1000L;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // No default background; the dim overlay is drawn in extractRenderState.
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0x99000000);
        Layout l = layout();
        drawPanel(graphics, l);
        Component title = Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.title");
        graphics.text(font, title, l.left + (l.width - font.width(title)) / 2, l.top + 10, 0xFFF1E1B8, false);
        Component subtitle = Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.subtitle");
        graphics.text(font, subtitle, l.left + (l.width - font.width(subtitle)) / 2, l.top + 28, 0xFFB7A987, false);
        drawOffers(graphics, l, mouseX, mouseY);
        drawInfo(graphics, l, mouseX, mouseY);
        // Super draws any widgets, then the cooldown overlay comes last so it covers both them and
        // the panel.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        if (isCooldownActive()) {
            drawCooldownOverlay(graphics, l);
        }
    }

    private void drawPanel(GuiGraphicsExtractor graphics, Layout l) {
        graphics.fill(l.left, l.top, l.left + l.width, l.top + l.height, 0xFF211C17);
        graphics.fill(l.left + 2, l.top + 2, l.left + l.width - 2, l.top + l.height - 2, 0xFF57462F);
        graphics.fill(l.left + 6, l.top + 6, l.left + l.width - 6, l.top + l.height - 6, 0xFF302820);
        // Thin separator under the title and subtitle, just above where the grid starts at top +
        // 57.
        graphics.fill(l.left + 12, l.top + 45, l.left + l.width - 12, l.top + 46, 0xFF78654B);
    }

    private void drawOffers(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY) {
        List<MissionDispatcherPoolSystem.MissionOffer> offers = visibleOffers();
        int cellSize = cellSize(l);
        int cellGap = cellGap(l);
        int gridW = GRID_COLS * cellSize + (GRID_COLS - 1) * cellGap;
        int startX = l.left + (l.width - gridW) / 2;
        // The 57 px grid top is repeated in mouseClicked, cellSize and infoTop, so change them
        // together.
        int startY = l.top + 57;

        if (offers.isEmpty()) {
            Component empty = Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.empty");
            graphics.text(font, empty, l.left + (l.width - font.width(empty)) / 2, startY + 45, 0xFF9E9277, false);
            return;
        }
        // Ten cells fill the 5×2 grid; any further visible offers are neither drawn nor clickable.
        int shown = Math.min(10, offers.size());
        for (int i = 0; i < shown; i++) {
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int x = startX + col * (cellSize + cellGap);
            int y = startY + row * (cellSize + cellGap);
            MissionDispatcherPoolSystem.MissionOffer offer = offers.get(i);
            boolean hovered = inside(mouseX, mouseY, x, y, cellSize, cellSize);
            boolean selected = selectedOffer != null && selectedOffer.questId() == offer.questId();
            int border = selected ? 0xFFF1D69C : hovered ? 0xFFC9A96E : 0xFF796348;
            int inner = selected ? 0xFF5B4730 : hovered ? 0xFF46382B : 0xFF2B241E;
            graphics.fill(x, y, x + cellSize, y + cellSize, border);
            graphics.fill(x + 2, y + 2, x + cellSize - 2, y + cellSize - 2, inner);
            // Scroll graphic: the parchment strip's inset scales with the cell (a 54 px cell gives
            // 7 px) but never drops below 4, and the darker rods reach 2 px further out on each
            // side.
            int stripInset = Math.max(4, cellSize / 7);
            graphics.fill(x + stripInset, y + 10, x + cellSize - stripInset, y + cellSize - 8, 0xFFB99A66);
            graphics.fill(x + Math.max(3, stripInset - 2), y + 8, x + cellSize - Math.max(3, stripInset - 2), y + 12, 0xFF7B5D39);
            graphics.fill(x + Math.max(3, stripInset - 2), y + cellSize - 12, x + cellSize - Math.max(3, stripInset - 2), y + cellSize - 8, 0xFF7B5D39);
            int iconSize = 16;
            graphics.item(SCROLL_STACK, x + (cellSize - iconSize) / 2, y + (cellSize - iconSize) / 2 + 3);
            // Rank badge is a 15 px square in the cell's top-right corner, its rim coloured by
            // rank.
            int badgeX = x + cellSize - 19;
            int badgeY = y + 4;
            graphics.fill(badgeX, badgeY, badgeX + 15, badgeY + 15, rankColor(offer.rank()));
            graphics.fill(badgeX + 2, badgeY + 2, badgeX + 13, badgeY + 13, 0xFF211C17);
            String rank = String.valueOf(offer.rank());
            graphics.text(font, rank, badgeX + (15 - font.width(rank)) / 2, badgeY + 4, 0xFFFFFFFF, true);
        }
    }

    private void drawInfo(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY) {
        int infoTop = infoTop(l);
        // Side inset scales with panel width but stays within 8–18 px; e.g. a 460 px panel gives
        // 460/24 = 19, clamped to 18.
        int sideInset = Math.max(8, Math.min(18, l.width / 24));
        int infoLeft = l.left + sideInset;
        int infoRight = l.left + l.width - sideInset;
        int infoBottom = l.top + l.height - 14;
        graphics.fill(infoLeft, infoTop, infoRight, infoBottom, 0xAA1A1714);
        graphics.fill(infoLeft + 2, infoTop + 2, infoRight - 2, infoBottom - 2, 0x553B3025);
        if (selectedOffer == null) {
            Component hint = Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.select_hint");
            graphics.text(font, hint, infoLeft + 12, infoTop + 14, 0xFFB9AA8D, false);
            return;
        }
        Component missionTitle = Component.translatable(selectedOffer.titleKey());
        graphics.text(font, missionTitle, infoLeft + 12, infoTop + 10, 0xFFF1D69C, false);
        String rankText = Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.rank", String.valueOf(selectedOffer.rank())).getString();
        graphics.text(font, rankText, infoRight - 12 - font.width(rankText), infoTop + 10, rankColor(selectedOffer.rank()), false);
        String desc = Component.translatable(selectedOffer.summaryKey()).getString();
        List<String> lines = wrapPixels(desc, infoRight - infoLeft - 24);
        // Only the first four wrapped lines fit above the button; the rest are dropped.
        for (int i = 0; i < Math.min(4, lines.size()); i++) {
            graphics.text(font, lines.get(i), infoLeft + 12, infoTop + 27 + i * 10, 0xFFC5B79D, false);
        }
        // The button is 126 px wide unless the info box is narrower, in which case it shrinks to
        // no less than 72 px.
        int acceptW = Math.min(ACCEPT_W, Math.max(72, infoRight - infoLeft - 20));
        int bx = infoLeft + (infoRight - infoLeft - acceptW) / 2;
        int by = infoBottom - ACCEPT_H - 9;
        boolean hovered = inside(mouseX, mouseY, bx, by, acceptW, ACCEPT_H);
        graphics.fill(bx, by, bx + acceptW, by + ACCEPT_H, hovered ? 0xFFD1B070 : 0xFFA58554);
        graphics.fill(bx + 2, by + 2, bx + acceptW - 2, by + ACCEPT_H - 2, hovered ? 0xFF5A4630 : 0xFF423426);
        Component take = Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.take_button");
        graphics.text(font, take, bx + (acceptW - font.width(take)) / 2, by + 7, 0xFFF5E4BE, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // During a cooldown, clicks with any mouse button are consumed, so nothing can be selected
        // or accepted.
        if (isCooldownActive()) return true;
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);

        // The geometry below repeats drawOffers and drawInfo exactly; if one changes without the
        // other, clicks stop matching what is drawn.
        Layout l = layout();
        List<MissionDispatcherPoolSystem.MissionOffer> offers = visibleOffers();
        int cellSize = cellSize(l);
        int cellGap = cellGap(l);
        int gridW = GRID_COLS * cellSize + (GRID_COLS - 1) * cellGap;
        int startX = l.left + (l.width - gridW) / 2;
        int startY = l.top + 57;

        for (int i = 0; i < Math.min(10, offers.size()); i++) {
            int col = i % GRID_COLS;
            int row = i / GRID_COLS;
            int x = startX + col * (cellSize + cellGap);
            int y = startY + row * (cellSize + cellGap);
            if (inside(event.x(), event.y(), x, y, cellSize, cellSize)) {
                // Selecting only updates the detail box; nothing is sent until the accept button
                // is pressed.
                selectedOffer = offers.get(i);
                return true;
            }
        }

        if (selectedOffer != null) {
            int sideInset = Math.max(8, Math.min(18, l.width / 24));
            int infoLeft = l.left + sideInset;
            int infoRight = l.left + l.width - sideInset;
            int infoBottom = l.top + l.height - 14;
            int acceptW = Math.min(ACCEPT_W, Math.max(72, infoRight - infoLeft - 20));
            int bx = infoLeft + (infoRight - infoLeft - acceptW) / 2;
            int by = infoBottom - ACCEPT_H - 9;
            if (inside(event.x(), event.y(), bx, by, acceptW, ACCEPT_H)) {
                // Copied before selectedOffer is cleared, because the payload still needs its
                // quest id.
                MissionDispatcherPoolSystem.MissionOffer offer = selectedOffer;
                List<MissionDispatcherPoolSystem.MissionOffer> board = boardOffers();
                // The bit index is the offer's position on the full board, not in the visible
                // list, so taken offers before it do not shift it; only the first entry with a
                // matching quest id is marked.
                for (int i = 0; i < board.size(); i++) {
                    if (board.get(i).questId() == offer.questId()) {
                        takenMask |= (1 << i);
                        break;
                    }
                }
                selectedOffer = null;
                ClientPlayNetworking.send(new AcceptDispatcherMissionPayload(dispatcherEntityId, offer.questId()));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Filters the full board by takenMask and keeps board order; e.g. mask 0b101 hides board
     * entries 0 and 2.
     */
    private List<MissionDispatcherPoolSystem.MissionOffer> visibleOffers() {
        List<MissionDispatcherPoolSystem.MissionOffer> result = new ArrayList<>();
        List<MissionDispatcherPoolSystem.MissionOffer> board = boardOffers();
        for (int i = 0; i < board.size(); i++) {
            if ((takenMask & (1 << i)) == 0) result.add(board.get(i));
        }
        return result;
    }

    /**
     * Recomputed on every call: when the dispatcher entity is loaded, the seed comes from its UUID
     * and boardCycle; otherwise the raw entity id is the seed.
     */
    private List<MissionDispatcherPoolSystem.MissionOffer> boardOffers() {
        long seed = dispatcherEntityId;
        if (minecraft != null && minecraft.level != null) {
            Entity entity = minecraft.level.getEntity(dispatcherEntityId);
            if (entity != null) {
                seed = MissionDispatcherPoolSystem.boardSeed(entity.getUUID(), boardCycle);
            }
        }
        return MissionDispatcherPoolSystem.getOffersForSeed(seed);
    }

    private boolean isCooldownActive() {
        return cooldownRemainingMillis() > 0L;
    }

    private long cooldownRemainingMillis() {
        if (cooldownEndsAtClientMillis <= 0L) return 0L;
        return Math.max(0L, cooldownEndsAtClientMillis - System.currentTimeMillis());
    }

    private void drawCooldownOverlay(GuiGraphicsExtractor graphics, Layout l) {
        // A new stratum with blur applied to what came before puts the overlay above everything
        // drawn so far.
        graphics.nextStratum();
        graphics.blurBeforeThisStratum();
        graphics.fill(l.left, l.top, l.left + l.width, l.top + l.height, 0x99110E0B);
        graphics.fill(l.left + 8, l.top + 8, l.left + l.width - 8, l.top + 45, 0xCC241C15);
        // Rounds up to whole seconds so the timer shows 00:01 until the deadline actually passes;
        // e.g. 61500 ms becomes 62 s and reads "01:02".
        long totalSeconds = (cooldownRemainingMillis() + 999L) / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        String timer = String.format("%02d:%02d", minutes, seconds);
        Component label = Component.translatable("gui.steve_way_of_shinobi.mission_dispatcher.refresh", timer);
        int x = l.left + (l.width - font.width(label)) / 2;
        graphics.text(font, label, x, l.top + 21, 0xFFFFE0A3, true);
    }

    private Layout layout() {
        // The panel is the window minus a 10 px margin on each side, at least 1 px and capped at
        // 520×350, then centred; e.g. a 480×270 window gives 460×250 at (10, 10).
        int width = Math.min(MAX_PANEL_WIDTH, Math.max(1, this.width - OUTER_MARGIN * 2));
        int height = Math.min(MAX_PANEL_HEIGHT, Math.max(1, this.height - OUTER_MARGIN * 2));
        return new Layout((this.width - width) / 2, (this.height - height) / 2, width, height);
    }

    private int cellGap(Layout l) {
        // The gap grows with panel width from 3 px up to 12 px; a 460 px panel gives (460-150)/24
        // = 12.
        return Math.max(3, Math.min(CELL_GAP, (l.width - 150) / 24));
    }

    private int cellSize(Layout l) {
        int gap = cellGap(l);
        // The cell is the smaller of what five columns fit across (after 28 px padding) and what
        // two rows fit between the grid top at 57 and the 82 px info area plus margins, clamped to
        // 24–54; a 460×250 panel gives min(76, 43) = 43.
        int byWidth = Math.max(24, (l.width - 28 - gap * (GRID_COLS - 1)) / GRID_COLS);
        int byHeight = Math.max(24, (l.height - 57 - 82 - gap * (GRID_ROWS - 1) - 12) / GRID_ROWS);
        return Math.max(24, Math.min(CELL_SIZE, Math.min(byWidth, byHeight)));
    }

    private int infoTop(Layout l) {
        int gap = cellGap(l);
        int cell = cellSize(l);
        int gridBottom = l.top + 57 + GRID_ROWS * cell + (GRID_ROWS - 1) * gap;
        int infoBottom = l.top + l.height - 14;
        // The info box starts 10 px below the grid, but moves up to keep at least 78 px of height,
        // never rising above top + 112; for 460×250 the grid bottom is 165, giving min(175,
        // max(122, 168)) = 168.
        return Math.min(gridBottom + 10, Math.max(l.top + 112, infoBottom - 78));
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so a point on the right or bottom edge is outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private int rankColor(char rank) {
        // Case-insensitive, so lowercase ranks share colours; any other character gets the default
        // brown.
        return switch (Character.toUpperCase(rank)) {
            case 'S' -> 0xFF913F3F;
            case 'A' -> 0xFFB07C3F;
            case 'B' -> 0xFF735E9E;
            case 'C' -> 0xFF548499;
            case 'D' -> 0xFF718F5B;
            default -> 0xFF7B674B;
        };
    }

    /**
     * Greedy word wrap by pixel width: a word starts a new line only when adding it to a non-empty
     * line would exceed maxWidth, so one overlong word stays whole on its own line. It splits on
     * single spaces, and empty text yields no lines.
     */
    private List<String> wrapPixels(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (line.length() > 0 && font.width(candidate) > maxWidth) {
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
     * Panel rectangle in screen pixels.
     */
    private record Layout(int left, int top, int width, int height) {}
}
