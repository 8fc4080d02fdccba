/*
 * Shows a three-tab client screen for one sensei entity: a clan technique tree to pick and learn
 * from, a chakra paper claim and a jutsu scroll purchase. The progress counters and paper flags
 * are passed in once when the screen opens and stay fixed while it is open. Learned techniques,
 * village and clan are read live from ClientShinobiProfileState on every use. rebuildButtons
 * creates the widgets on init and resize, and updateButtons then sets their visibility, labels and
 * enabled state after each tab switch or selection. Drawing and mouse hit-testing both derive icon
 * positions from layout() and treeLayout(), so what is drawn and what is clickable line up.
 * Actions leave the screen only as network payloads that carry the sensei entity id.
 */
package dev.valsalin.client.gui;

import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.BuyJutsuScrollPayload;
import dev.valsalin.network.ClaimChakraPaperPayload;
import dev.valsalin.network.LearnClanTechniquePayload;
import dev.valsalin.technique.ClanTechniqueTree;
import dev.valsalin.technique.TechniqueRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class YouthSenseiScreen extends ShinobiScreen {
    /**
     * Upper bounds for the panel size; layout() shrinks the panel below these on small windows,
     * keeping an 8px margin on each side.
     */
    private static final int MAX_WIDTH = 620;
    private static final int MAX_HEIGHT = 390;
    private static final int MARGIN = 8;
    private static final int TAB_HEIGHT = 20;

    /**
     * Icons are at most this many pixels square; treeLayout shrinks them when the widest row would
     * not fit, assuming MIN_TREE_GAP between icons, while the gap actually drawn comes from
     * horizontalTreeGap and can reach 16.
     */
    private static final int DEFAULT_ICON_SIZE = 36;
    private static final int MIN_TREE_GAP = 2;

    private final int senseiEntityId;
    /**
     * Snapshot counters, clamped to zero or more in the constructor, compared against
     * ClanTechniqueTree goals in requirementsMet and shown in the tooltip.
     */
    private final int sprintBlocks;
    private final int chakraRestored;
    private final int damageDealt;
    private final int completedMissions;
    /**
     * Either flag being true disables the claim button and switches the paper hint to its claimed
     * text.
     */
    private final boolean chakraPaperClaimed;
    private final boolean chakraNatureRevealed;

    private static final ItemStack CHAKRA_PAPER_STACK = new ItemStack(ModItems.CHAKRA_PAPER);
    private static final ItemStack JUTSU_SCROLL_STACK = new ItemStack(ModItems.JUTSU_SCROLL);

    /**
     * Tab index 0 is the clan tree, 1 the paper tab and 2 the scroll tab; its default of 0 opens
     * the clan tree first.
     */
    private int activeTab;
    /**
     * A value of 0 means nothing is selected; attemptLearn, updateButtons and the name line all
     * treat 0 as that sentinel.
     */
    private int selectedTechniqueId;
    /**
     * Cleared at the start of every frame and set by drawTechniqueIcon, so it names only the icon
     * under the mouse in the current frame.
     */
    private int hoveredTechniqueId;

    private Button clanTab;
    private Button paperTab;
    private Button scrollTab;
    private Button learnButton;
    private Button claimPaperButton;
    private Button buyScrollButton;

    /**
     * True from a right-click press on a scrollable tree until the next mouse release.
     */
    private boolean draggingClanTree;
    /**
     * Pixels the tree is shifted upward; treeLayout clamps it to between 0 and maxScroll each time
     * it runs.
     */
    private int treeScrollOffset;

    public YouthSenseiScreen(
            int senseiEntityId,
            int sprintBlocks,
            int chakraRestored,
            int damageDealt,
            int completedMissions,
            boolean chakraPaperClaimed,
            boolean chakraNatureRevealed
    ) {
        super(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.title"));
        this.senseiEntityId = senseiEntityId;
        // Negative inputs become 0 so requirement checks and progress lines never work with a
        // negative count.
        this.sprintBlocks = Math.max(0, sprintBlocks);
        this.chakraRestored = Math.max(0, chakraRestored);
        this.damageDealt = Math.max(0, damageDealt);
        this.completedMissions = Math.max(0, completedMissions);
        this.chakraPaperClaimed = chakraPaperClaimed;
        this.chakraNatureRevealed = chakraNatureRevealed;
    }

    @Override
    protected void init() {
        rebuildButtons();
    }

    private void rebuildButtons() {
        // Removes the previous widgets so a resize rebuild does not stack duplicate buttons.
        clearWidgets();

        Layout l = layout();

        // Three tabs share the panel width with 4px gaps; for a 620-wide panel each is (620 - 24)
        // / 3 = 198, placed at left+8, left+210 and left+412, ending 10px inside the right edge.
        // The minimum of 34 keeps tabs usable on tiny panels even if they then overflow.
        int tabWidth = Math.max(34, (l.width() - 24) / 3);
        int tabY = l.top() + 34;
        int firstX = l.left() + MARGIN;

        clanTab = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.youth_sensei.tab.clan"),
                button -> switchTab(0)
        ).bounds(firstX, tabY, tabWidth, TAB_HEIGHT).build());

        paperTab = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.youth_sensei.tab.paper"),
                button -> switchTab(1)
        ).bounds(firstX + tabWidth + 4, tabY, tabWidth, TAB_HEIGHT).build());

        scrollTab = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.youth_sensei.tab.scroll"),
                button -> switchTab(2)
        ).bounds(firstX + (tabWidth + 4) * 2, tabY, tabWidth, TAB_HEIGHT).build());

        // The learn, claim and buy buttons share one slot 30px above the panel bottom;
        // updateButtons shows at most one of them, depending on the active tab.
        learnButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learn"),
                button -> attemptLearn()
        ).bounds(l.left() + l.width() / 2 - 75, l.top() + l.height() - 30, 150, 20).build());

        claimPaperButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.claim"),
                button -> ClientPlayNetworking.send(new ClaimChakraPaperPayload(senseiEntityId))
        ).bounds(l.left() + l.width() / 2 - 75, l.top() + l.height() - 30, 150, 20).build());

        // The buy button is 170 wide, so it is centred with an offset of 85 instead of the 75 used
        // by the 150-wide buttons.
        buyScrollButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.youth_sensei.scroll.buy"),
                button -> ClientPlayNetworking.send(new BuyJutsuScrollPayload(senseiEntityId))
        ).bounds(l.left() + l.width() / 2 - 85, l.top() + l.height() - 30, 170, 20).build());

        // Applies tab and selection state to the freshly built buttons; without it, every button
        // would be visible after a resize.
        updateButtons();
    }

    /**
     * Changing tab clears the selection, the scroll offset and any drag, so returning to the clan
     * tab starts at the top with nothing selected.
     */
    private void switchTab(int tab) {
        activeTab = tab;
        selectedTechniqueId = 0;
        draggingClanTree = false;
        treeScrollOffset = 0;
        updateButtons();
    }

    private void attemptLearn() {
        // Repeats the check behind the button's enabled state, so a payload is sent only for a
        // selected technique that canLearnClient accepts.
        if (selectedTechniqueId == 0 || !canLearnClient(selectedTechniqueId)) {
            return;
        }

        ClientPlayNetworking.send(new LearnClanTechniquePayload(senseiEntityId, selectedTechniqueId));
    }

    private void updateButtons() {
        // Returns early while the buttons have not been built yet; the fields below are
        // dereferenced without further checks.
        if (clanTab == null) {
            return;
        }

        // The active tab's own button is disabled, which marks it as the current tab and makes
        // clicking it a no-op.
        clanTab.active = activeTab != 0;
        paperTab.active = activeTab != 1;
        scrollTab.active = activeTab != 2;

        claimPaperButton.visible = activeTab == 1;
        // Claiming is possible only on the paper tab and only while neither the claimed flag nor
        // the revealed flag is set.
        claimPaperButton.active = claimPaperButton.visible
                && !chakraPaperClaimed
                && !chakraNatureRevealed;

        // When the button is visible but disabled its label reads as already claimed; in every
        // other case it gets the normal claim label back.
        if (claimPaperButton.visible && !claimPaperButton.active) {
            claimPaperButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.claimed"));
        } else {
            claimPaperButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.claim"));
        }

        buyScrollButton.visible = activeTab == 2;
        buyScrollButton.active = buyScrollButton.visible;

        // Learn is shown only on the clan tab with a technique selected; the rest of the method
        // only labels that button, so it stops here otherwise.
        learnButton.visible = activeTab == 0 && selectedTechniqueId != 0;

        if (!learnButton.visible) {
            return;
        }

        // The known check must come first: canLearnClient also returns false for known techniques,
        // which would otherwise show them as locked instead of learned.
        if (ClientShinobiProfileState.knowsTechnique(selectedTechniqueId)) {
            learnButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learned"));
            learnButton.active = false;
        } else if (canLearnClient(selectedTechniqueId)) {
            learnButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.learn"));
            learnButton.active = true;
        } else {
            learnButton.setMessage(Component.translatable("gui.steve_way_of_shinobi.youth_sensei.locked"));
            learnButton.active = false;
        }
    }

    @Override
    public void resize(int width, int height) {
        // Widget positions depend on the window size, so every button is rebuilt after the base
        // class has updated width and height.
        super.resize(width, height);
        rebuildButtons();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Semi-transparent black (alpha 0x88) dims the whole window behind the panel.
        graphics.fill(0, 0, width, height, 0x88000000);

        Layout l = layout();

        drawPanel(graphics, l);

        Component title = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.title");
        graphics.text(
                font,
                title,
                l.left() + (l.width() - font.width(title)) / 2,
                l.top() + 12,
                0xFFF2F2F2,
                false
        );

        // Reset before drawing so a tooltip appears only when an icon is actually hovered in this
        // frame.
        hoveredTechniqueId = 0;

        if (activeTab == 0) {
            drawClanTree(graphics, l, mouseX, mouseY);
        } else if (activeTab == 1) {
            drawPaperPlaceholder(graphics, l);
        } else {
            drawScrollPlaceholder(graphics, l);
        }

        // Widgets are drawn after the tab content so buttons sit on top of it, and the tooltip is
        // drawn last so it overlaps both.
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        if (hoveredTechniqueId != 0) {
            drawTechniqueTooltip(graphics, hoveredTechniqueId, mouseX, mouseY);
        }
    }

    /**
     * Four nested fills, each inset 2px more than the last, form a banded frame; the final 1px
     * line at top+60 separates the title and tabs from the content.
     */
    private void drawPanel(GuiGraphicsExtractor graphics, Layout l) {
        graphics.fill(l.left(), l.top(), l.left() + l.width(), l.top() + l.height(), 0xFF050505);
        graphics.fill(l.left() + 2, l.top() + 2, l.left() + l.width() - 2, l.top() + l.height() - 2, 0xFFA0A0A0);
        graphics.fill(l.left() + 4, l.top() + 4, l.left() + l.width() - 4, l.top() + l.height() - 4, 0xFF4A4A4A);
        graphics.fill(l.left() + 6, l.top() + 6, l.left() + l.width() - 6, l.top() + l.height() - 6, 0xFF2F2F2F);
        graphics.fill(l.left() + 10, l.top() + 60, l.left() + l.width() - 10, l.top() + 61, 0xFF777777);
    }

    private void drawClanTree(GuiGraphicsExtractor graphics, Layout l, int mouseX, int mouseY) {
        int village = ClientShinobiProfileState.getVillageIndex();
        int clan = ClientShinobiProfileState.getClanIndex();
        // An empty list draws one centred message instead of the board; its y is half the panel
        // height clamped between 68 and 145, e.g. a 390-tall panel gives min(145, 195) = 145.
        List<Integer> techniques = ClanTechniqueTree.techniquesForClan(village, clan);

        if (techniques.isEmpty()) {
            Component text = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.no_clan_techniques");
            String fitted = fitText(text.getString(), Math.max(20, l.width() - 28));
            graphics.text(
                    font,
                    fitted,
                    l.left() + (l.width() - font.width(fitted)) / 2,
                    l.top() + Math.min(145, Math.max(68, l.height() / 2)),
                    0xFFBDBDBD,
                    false
            );
            return;
        }

        // Computing the layout here also clamps treeScrollOffset against the current tree height.
        TreeLayout tree = treeLayout(l, village, clan);

        graphics.fill(tree.boardLeft(), tree.boardTop(), tree.boardRight(), tree.boardBottom(), 0xFF0A0A0A);

        // The inner bands are drawn only when the board is wide and tall enough, so the inset
        // rectangles never have inverted corners.
        if (tree.boardRight() - tree.boardLeft() > 4 && tree.boardBottom() - tree.boardTop() > 4) {
            graphics.fill(tree.boardLeft() + 2, tree.boardTop() + 2, tree.boardRight() - 2, tree.boardBottom() - 2, 0xFF696969);
        }

        if (tree.boardRight() - tree.boardLeft() > 8 && tree.boardBottom() - tree.boardTop() > 8) {
            graphics.fill(tree.boardLeft() + 4, tree.boardTop() + 4, tree.boardRight() - 4, tree.boardBottom() - 4, 0xFF252525);

            // Faint horizontal lines every 18px texture the board background.
            for (int yy = tree.boardTop() + 12; yy < tree.boardBottom() - 5; yy += 18) {
                graphics.fill(tree.boardLeft() + 5, yy, tree.boardRight() - 5, yy + 1, 0xFF2E2E2E);
            }
        }

        // Clips icons and connectors to the inner board so scrolled rows do not spill over the
        // frame; it must be matched by the disableScissor call below.
        graphics.enableScissor(tree.innerLeft(), tree.innerTop(), tree.innerRight(), tree.innerBottom());

        // Hover only counts inside the visible inner area, matching where clicks can select.
        int hoverX = tree.insideInner(mouseX, mouseY) ? mouseX : Integer.MIN_VALUE;

        // Every row is centred on this x; techniqueAt uses the same formula so hit areas match the
        // drawn icons.
        int centerX = (tree.innerLeft() + tree.innerRight()) / 2;

        // Draws the vertical trunk from the bottom of each row's icons to the top of the next row,
        // e.g. a 61px row gap with 36px icons gives a 25px connector.
        for (int row = 1; row < tree.rows(); row++) {
            int y1 = tree.treeTop() + (row - 1) * tree.rowGap() + tree.iconSize();
            int y2 = tree.treeTop() + row * tree.rowGap();

            if (y2 > y1) {
                graphics.fill(centerX - 2, y1, centerX + 2, y2, 0xFF301506);
                graphics.fill(centerX - 1, y1, centerX + 1, y2, 0xFF9B4D16);
            }
        }

        // Rows are numbered from 1 up to tree.rows(); empty rows keep their vertical slot but draw
        // nothing.
        for (int row = 1; row <= tree.rows(); row++) {
            List<Integer> rowTechniques = ClanTechniqueTree.techniquesInRow(village, clan, row);

            if (rowTechniques.isEmpty()) {
                continue;
            }

            // Row width is count * icon + (count - 1) * gap, centred on centerX but never starting
            // left of innerLeft; three 36px icons with a gap of 16 span 140px starting at centerX
            // - 70. techniqueAt repeats this and must stay in step.
            int gap = horizontalTreeGap(tree, rowTechniques.size());
            int total = rowTechniques.size() * tree.iconSize() + Math.max(0, rowTechniques.size() - 1) * gap;
            int x = Math.max(tree.innerLeft(), centerX - total / 2);
            int y = tree.treeTop() + (row - 1) * tree.rowGap();

            for (int id : rowTechniques) {
                // Skips icons lying wholly above or below the inner area; partly visible ones are
                // drawn and trimmed by the scissor.
                if (y + tree.iconSize() > tree.innerTop() && y < tree.innerBottom()) {
                    drawTechniqueIcon(graphics, id, x, y, tree.iconSize(), hoverX, mouseY);
                }

                // Advances by one icon plus the gap even for skipped icons, so the following
                // positions stay correct.
                x += tree.iconSize() + gap;
            }
        }

        graphics.disableScissor();

        // The drag hint appears only when the tree is taller than the inner area, and is drawn
        // after the scissor is removed so it can sit on the board frame.
        if (tree.maxScroll() > 0) {
            Component dragHint = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.tree_drag_hint");
            graphics.text(font, dragHint, tree.boardLeft() + 8, tree.boardBottom() - 13, 0xFFAAAAAA, false);
        }

        // Below the board shows either the selection hint or the selected technique's name,
        // trimmed with an ellipsis to the panel width.
        String selected = selectedTechniqueId == 0
                ? Component.translatable("gui.steve_way_of_shinobi.youth_sensei.select_hint").getString()
                : Component.translatable(TechniqueRegistry.nameTranslationKey(selectedTechniqueId)).getString();

        selected = fitText(selected, Math.max(20, l.width() - 28));

        graphics.text(
                font,
                selected,
                l.left() + (l.width() - font.width(selected)) / 2,
                l.top() + l.height() - 50,
                0xFFECECEC,
                false
        );
    }

    /**
     * Draws one tree node and, as a side effect, records it as hovered. The mouseX passed in may
     * be Integer.MIN_VALUE from drawClanTree, which makes hovered false outside the inner area.
     */
    private void drawTechniqueIcon(
            GuiGraphicsExtractor graphics,
            int id,
            int x,
            int y,
            int size,
            int mouseX,
            int mouseY
    ) {
        boolean learned = ClientShinobiProfileState.knowsTechnique(id);
        boolean available = canLearnClient(id);
        boolean selected = selectedTechniqueId == id;
        boolean hovered = inside(mouseX, mouseY, x, y, size, size);

        // A white outer ring marks selection or hover; rim and body are bright gold when learned,
        // dimmer gold when learnable now, and grey when locked.
        int outer = selected || hovered ? 0xFFF0F0F0 : 0xFF080808;
        int rim = learned ? 0xFFB38A18 : available ? 0xFF927516 : 0xFF686868;
        int body = learned ? 0xFF4E421E : available ? 0xFF3F3A25 : 0xFF2B2B2B;

        graphics.fill(x, y, x + size, y + size, outer);

        // The size checks keep fills from inverting when treeLayout has shrunk icons to only a few
        // pixels.
        if (size >= 3) {
            graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, rim);
        }

        // The body inset is size/6 clamped to between 2 and 5; a 36px icon gives min(5, 6) = 5.
        int inner = Math.max(2, Math.min(5, size / 6));

        if (size > inner * 2) {
            graphics.fill(x + inner, y + inner, x + size - inner, y + size - inner, body);
        }

        if (size >= 12) {
            // A strip across the top of the body, max(2, size/9) thick (4px at size 36), gold for
            // learned techniques and grey otherwise.
            int accentY = y + inner;
            graphics.fill(
                    x + inner,
                    accentY,
                    x + size - inner,
                    Math.min(y + size - inner, accentY + Math.max(2, size / 9)),
                    learned ? 0xFFD1A721 : 0xFF777777
            );
        }

        String label = TechniqueRegistry.placeholderIconLabel(id);

        int textRoom = Math.max(1, size - 4);
        // A label wider than the icon minus 4px is cut to its first character; the isEmpty check
        // keeps substring from failing on an empty label.
        if (font.width(label) > textRoom && !label.isEmpty()) {
            label = label.substring(0, 1);
        }

        int textY = y + (size - font.lineHeight) / 2 + 1;
        // The label is skipped entirely when the icon is shorter than one text line plus 4px.
        if (size >= font.lineHeight + 4) {
            graphics.text(
                    font,
                    label,
                    x + (size - font.width(label)) / 2,
                    textY,
                    learned ? 0xFFFFFFFF : 0xFFC8C8C8,
                    true
            );
        }

        if (learned && size >= 12) {
            // A small green square in the lower-right corner of the body marks learned techniques;
            // it is size/8 clamped to between 2 and 4, so 4px at size 36.
            int mark = Math.max(2, Math.min(4, size / 8));
            graphics.fill(x + size - inner - mark, y + size - inner - mark, x + size - inner, y + size - inner, 0xFF55FF55);
        }

        if (hovered) {
            // Read after the widgets are drawn to decide which tooltip to show.
            hoveredTechniqueId = id;
        }
    }

    private void drawPaperPlaceholder(GuiGraphicsExtractor graphics, Layout l) {
        // The box side is min(width - 36, height - 145) clamped to between 40 and 72. For a
        // 390-tall panel that gives 72, and y = top + 72 + (390 - 150 - 72) / 2 = top + 156,
        // centring the box in the space below the tabs.
        int box = Math.max(40, Math.min(72, Math.min(l.width() - 36, l.height() - 145)));
        int x = l.left() + l.width() / 2 - box / 2;
        int y = l.top() + 72 + Math.max(0, (l.height() - 150 - box) / 2);

        drawEmptySlot(graphics, x, y, box, box);
        // Item icons are 16px, so subtracting 8 centres the stack in the box.
        graphics.item(CHAKRA_PAPER_STACK, x + box / 2 - 8, y + box / 2 - 8);

        Component title = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.title");
        graphics.text(
                font,
                title,
                l.left() + (l.width() - font.width(title)) / 2,
                y + box + 18,
                0xFFEDEDED,
                false
        );

        Component hint;
        if (chakraPaperClaimed || chakraNatureRevealed) {
            hint = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.claimed_hint");
        } else {
            hint = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.paper.ready_hint");
        }

        graphics.text(
                font,
                hint,
                l.left() + (l.width() - font.width(hint)) / 2,
                y + box + 38,
                0xFFAAAAAA,
                false
        );
    }

    private void drawScrollPlaceholder(GuiGraphicsExtractor graphics, Layout l) {
        // Same sizing as the paper tab but with larger reserved heights, leaving room for the
        // extra price line below.
        int box = Math.max(40, Math.min(72, Math.min(l.width() - 36, l.height() - 160)));
        int x = l.left() + l.width() / 2 - box / 2;
        int y = l.top() + 70 + Math.max(0, (l.height() - 165 - box) / 2);

        drawEmptySlot(graphics, x, y, box, box);
        graphics.item(JUTSU_SCROLL_STACK, x + box / 2 - 8, y + box / 2 - 8);

        Component title = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.scroll.title");
        graphics.text(
                font,
                title,
                l.left() + (l.width() - font.width(title)) / 2,
                y + box + 16,
                0xFFEDEDED,
                false
        );

        // The price amount is passed as a translation argument, so the language file decides where
        // it appears in the text.
        Component price = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.scroll.price", 1000);
        graphics.text(
                font,
                price,
                l.left() + (l.width() - font.width(price)) / 2,
                y + box + 34,
                0xFFFFD85A,
                false
        );

        Component hint = Component.translatable("gui.steve_way_of_shinobi.youth_sensei.scroll.ready_hint");
        graphics.text(
                font,
                hint,
                l.left() + (l.width() - font.width(hint)) / 2,
                y + box + 52,
                0xFFAAAAAA,
                false
        );
    }

    /**
     * Four nested fills, each 2px further in, give the slot the same banded look as the panel.
     */
    private void drawEmptySlot(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, 0xFF080808);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFA8A8A8);
        graphics.fill(x + 4, y + 4, x + w - 4, y + h - 4, 0xFF3B3B3B);
        graphics.fill(x + 6, y + 6, x + w - 6, y + h - 6, 0xFF202020);
    }

    /**
     * Builds the wrapped title and body text for one technique, sizes the box to fit the window by
     * truncating the body, places it beside the cursor and draws it.
     */
    private void drawTechniqueTooltip(GuiGraphicsExtractor graphics, int id, int mouseX, int mouseY) {
        int village = ClientShinobiProfileState.getVillageIndex();
        int clan = ClientShinobiProfileState.getClanIndex();
        // A technique has two separate keys here: its row (position), which sets the
        // chakra-control goal, and its requirement tier, which sets the sprint, damage and mission
        // goals.
        int position = ClanTechniqueTree.rowFor(id, village, clan);
        int tier = ClanTechniqueTree.requirementTierFor(id, village, clan);

        // The box is at most 280 wide but never wider than the window minus 8; text gets 16px less
        // for padding.
        int width = Math.max(1, Math.min(280, this.width - 8));
        int contentWidth = Math.max(1, width - 16);
        int lineStep = font.lineHeight + 1;

        List<String> titleLines = wrapLine(Component.translatable(TechniqueRegistry.nameTranslationKey(id)).getString(), contentWidth);

        // Guarantees at least one title line so the gold header band always has height, even for
        // an empty name.
        if (titleLines.isEmpty()) {
            titleLines.add("");
        }

        List<String> lines = new ArrayList<>();

        // The leading section-sign codes are Minecraft formatting colours; appendWrapped copies
        // such a prefix onto wrapped continuation lines so the colour carries over.
        appendWrapped(lines, "§b" + Component.translatable("gui.steve_way_of_shinobi.common.chakra", TechniqueUiStats.chakra(id)).getString(), contentWidth);
        appendWrapped(lines, "§c" + Component.translatable("gui.steve_way_of_shinobi.common.damage", TechniqueUiStats.damage(id)).getString(), contentWidth);

        // Blank entries become empty rows that separate the stat, description and requirement
        // sections.
        lines.add("");

        String desc = Component.translatable(TechniqueRegistry.descriptionTranslationKey(id)).getString();
        for (String line : wrapLine(desc, contentWidth)) {
            lines.add("§7" + line);
        }

        lines.add("");

        boolean learned = ClientShinobiProfileState.knowsTechnique(id);
        boolean currentStage = isCurrentTrainingStage(id);

        int sprintGoal = ClanTechniqueTree.sprintRequiredForTier(tier);
        int chakraGoal = ClanTechniqueTree.chakraControlTicksRequiredForPosition(position);
        int damageGoal = ClanTechniqueTree.damageRequiredForTier(tier);
        int missionsGoal = ClanTechniqueTree.missionsRequiredForTier(tier);

        // A learned technique shows every goal as reached; the current training stage shows the
        // snapshot counters; later stages show 0 progress.
        int sprintNow = learned ? sprintGoal : currentStage ? sprintBlocks : 0;
        int chakraNow = learned ? chakraGoal : currentStage ? chakraRestored : 0;
        int damageNow = learned ? damageGoal : currentStage ? damageDealt : 0;

        appendWrapped(
                lines,
                progressLine(
                        Component.translatable("gui.steve_way_of_shinobi.common.sprint").getString(),
                        sprintNow,
                        sprintGoal,
                        Component.translatable("gui.steve_way_of_shinobi.common.blocks").getString()
                ),
                contentWidth
        );

        appendWrapped(
                lines,
                timeProgressLine(
                        Component.translatable("gui.steve_way_of_shinobi.common.chakra_control").getString(),
                        chakraNow,
                        chakraGoal
                ),
                contentWidth
        );

        appendWrapped(
                lines,
                progressLine(
                        Component.translatable("gui.steve_way_of_shinobi.common.damage_dealt").getString(),
                        damageNow,
                        damageGoal,
                        ""
                ),
                contentWidth
        );

        // The missions line is added only for tiers whose mission goal is above zero.
        if (missionsGoal > 0) {
            appendWrapped(
                    lines,
                    progressLine(
                            Component.translatable("gui.steve_way_of_shinobi.common.missions_completed").getString(),
                            completedMissions,
                            missionsGoal,
                            ""
                    ),
                    contentWidth
            );
        }

        int previousTechnique = ClanTechniqueTree.previousTechniqueId(id, village, clan);

        // Shows a red warning when the technique has a predecessor in the chain that the player
        // does not know yet.
        if (previousTechnique != 0 && !ClientShinobiProfileState.knowsTechnique(previousTechnique)) {
            appendWrapped(
                    lines,
                    "§c" + Component.translatable("gui.steve_way_of_shinobi.common.learn_previous").getString(),
                    contentWidth
            );
        }

        // An extra grey note is added only for row 3 when both the village and the clan index are
        // 2.
        if (position == 3 && village == 2 && clan == 2) {
            appendWrapped(
                    lines,
                    "§7" + Component.translatable("gui.steve_way_of_shinobi.common.stage_one_physical_requirements").getString(),
                    contentWidth
            );
        }

        // Ends with a green status line: learned, or learnable now at the sensei; locked
        // techniques get no status line.
        if (learned) {
            appendWrapped(lines, "§a" + Component.translatable("gui.steve_way_of_shinobi.common.learned").getString(), contentWidth);
        } else if (canLearnClient(id)) {
            appendWrapped(lines, "§a" + Component.translatable("gui.steve_way_of_shinobi.common.learn_at_youth_sensei").getString(), contentWidth);
        }

        // Height budget: the header is 6 + title lines * lineStep + 4, and the base adds 8 + 4 for
        // the frame. With a 9px font (lineStep 10), one title line and a 240-tall window,
        // maxHeight is 232, the base is 32 and (232 - 32) / 10 = 20 body lines fit.
        int headerHeight = 6 + titleLines.size() * lineStep + 4;
        int maxHeight = Math.max(1, this.height - 8);
        int baseHeight = 8 + headerHeight + 4;
        int maxBodyLines = Math.max(1, (maxHeight - baseHeight) / lineStep);

        // When trimmed, the last kept line becomes a grey ellipsis so the cut is visible.
        if (lines.size() > maxBodyLines) {
            lines = new ArrayList<>(lines.subList(0, maxBodyLines));
            if (!lines.isEmpty()) {
                lines.set(lines.size() - 1, "§7…");
            }
        }

        int height = Math.min(maxHeight, baseHeight + lines.size() * lineStep);

        // The tooltip starts 10px below and right of the cursor, flips to the other side when it
        // would cross the window edge, and is then clamped to a 4px margin; the inner max(4, ...)
        // keeps that margin when the tooltip is larger than the window.
        int x = mouseX + 10;
        int y = mouseY + 10;

        if (x + width > this.width - 4) {
            x = mouseX - width - 10;
        }

        if (y + height > this.height - 4) {
            y = mouseY - height - 10;
        }

        x = Math.max(4, Math.min(x, Math.max(4, this.width - width - 4)));
        y = Math.max(4, Math.min(y, Math.max(4, this.height - height - 4)));

        // Dark translucent frame, light border, then translucent grey body, each inset 2px.
        graphics.fill(x, y, x + width, y + height, 0xF5050505);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFD0D0D0);
        graphics.fill(x + 4, y + 4, x + width - 4, y + height - 4, 0xF53C3C3C);

        int titleTop = y + 6;
        // The gold title band ends just below the title lines but never past the box's inner edge.
        int titleBottom = Math.min(y + height - 4, titleTop + titleLines.size() * lineStep + 3);
        graphics.fill(x + 5, titleTop - 2, x + width - 5, titleBottom, 0xFF9B760C);

        int ty = titleTop;
        for (String titleLine : titleLines) {
            graphics.text(font, titleLine, x + 8, ty, 0xFFFFFFFF, true);
            ty += lineStep;
        }

        ty += 3;

        for (String line : lines) {
            // A final guard stops drawing once a line would cross the bottom of the box.
            if (ty + font.lineHeight > y + height - 3) {
                break;
            }

            graphics.text(font, line, x + 8, ty, 0xFFF0F0F0, false);
            ty += lineStep;
        }
    }

    /**
     * Wraps one string into target, keeping its colour. Empty text adds one blank row, since
     * wrapLine returns nothing for it. A leading two-character formatting code is copied onto
     * every continuation line that does not already start with one; e.g. a wrapped red damage line
     * stays red on its second row.
     */
    private void appendWrapped(List<String> target, String text, int maxWidth) {
        if (text.isEmpty()) {
            target.add("");
            return;
        }

        String prefix = text.length() >= 2 && text.charAt(0) == '§' ? text.substring(0, 2) : "";

        List<String> wrapped = wrapLine(text, maxWidth);

        for (int i = 0; i < wrapped.size(); i++) {
            String line = wrapped.get(i);

            if (i > 0 && !prefix.isEmpty() && !line.startsWith("§")) {
                line = prefix + line;
            }

            target.add(line);
        }
    }

    /**
     * Greedy word wrap by rendered width, splitting on single spaces. Words wider than maxWidth
     * are broken character by character, and the last piece of such a word continues the current
     * line. Null or empty text gives an empty list.
     */
    private List<String> wrapLine(String text, int maxWidth) {
        List<String> out = new ArrayList<>();

        if (text == null || text.isEmpty()) {
            return out;
        }

        StringBuilder line = new StringBuilder();

        for (String word : text.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;

            // Emits the current line when adding the next word would make it too wide, so the word
            // starts a new line.
            if (line.length() > 0 && font.width(candidate) > maxWidth) {
                out.add(line.toString());
                line.setLength(0);
            }

            // A word that cannot fit even on its own line is split: each full-width chunk is
            // emitted, and the remainder becomes the start of the new line.
            if (line.length() == 0 && font.width(word) > maxWidth) {
                StringBuilder part = new StringBuilder();

                for (int i = 0; i < word.length(); i++) {
                    char c = word.charAt(i);
                    String next = part.toString() + c;

                    if (part.length() > 0 && font.width(next) > maxWidth) {
                        out.add(part.toString());
                        part.setLength(0);
                    }

                    part.append(c);
                }

                line.append(part);
            } else {
                if (line.length() > 0) {
                    line.append(' ');
                }

                line.append(word);
            }
        }

        if (line.length() > 0) {
            out.add(line.toString());
        }

        return out;
    }

    /**
     * Shows current over goal with current capped at the goal, green once it is reached; e.g. 120
     * of 100 gives green 100/100. The suffix is appended exactly as given.
     */
    private String progressLine(String label, int current, int goal, String suffix) {
        int capped = Math.min(current, goal);
        String color = current >= goal ? "§a" : "§7";
        return color + label + ": " + capped + "/" + goal + suffix;
    }

    private String timeProgressLine(String label, int currentTicks, int goalTicks) {
        int capped = Math.min(currentTicks, goalTicks);
        String color = currentTicks >= goalTicks ? "§a" : "§7";
        return color + label + ": " + formatTicks(capped) + "/" + formatTicks(goalTicks);
    }

    /**
     * Converts ticks at 20 per second into minutes and zero-padded seconds; 1250 ticks is 62
     * seconds, shown as 1:02. Negative input shows 0:00.
     */
    private String formatTicks(int ticks) {
        int totalSeconds = Math.max(0, ticks) / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /**
     * Client-side estimate of whether a technique can be learned now: not yet known, has a tier
     * above 0, meets every counter goal, and either has no predecessor or its predecessor is
     * known. It drives the learn button, icon colours and the tooltip status.
     */
    private boolean canLearnClient(int id) {
        if (ClientShinobiProfileState.knowsTechnique(id)) {
            return false;
        }

        int village = ClientShinobiProfileState.getVillageIndex();
        int clan = ClientShinobiProfileState.getClanIndex();
        int tier = ClanTechniqueTree.requirementTierFor(id, village, clan);

        if (tier <= 0 || !requirementsMet(id)) {
            return false;
        }

        int previousTechnique = ClanTechniqueTree.previousTechniqueId(id, village, clan);

        return previousTechnique == 0 || ClientShinobiProfileState.knowsTechnique(previousTechnique);
    }

    /**
     * Every counter must reach its goal. Sprint, damage and missions are looked up by tier, chakra
     * control by row; a tier or row of 0 or below fails at once.
     */
    private boolean requirementsMet(int id) {
        int village = ClientShinobiProfileState.getVillageIndex();
        int clan = ClientShinobiProfileState.getClanIndex();
        int tier = ClanTechniqueTree.requirementTierFor(id, village, clan);
        int position = ClanTechniqueTree.rowFor(id, village, clan);

        if (tier <= 0 || position <= 0) {
            return false;
        }

        if (sprintBlocks < ClanTechniqueTree.sprintRequiredForTier(tier)) {
            return false;
        }

        if (chakraRestored < ClanTechniqueTree.chakraControlTicksRequiredForPosition(position)) {
            return false;
        }

        if (damageDealt < ClanTechniqueTree.damageRequiredForTier(tier)) {
            return false;
        }

        return completedMissions >= ClanTechniqueTree.missionsRequiredForTier(tier);
    }

    /**
     * The stage whose progress the tooltip shows: unlearned, with its predecessor known or no
     * predecessor at all. Unlike canLearnClient it ignores the counters.
     */
    private boolean isCurrentTrainingStage(int id) {
        if (ClientShinobiProfileState.knowsTechnique(id)) {
            return false;
        }

        int village = ClientShinobiProfileState.getVillageIndex();
        int clan = ClientShinobiProfileState.getClanIndex();
        int previous = ClanTechniqueTree.previousTechniqueId(id, village, clan);

        return previous == 0 || ClientShinobiProfileState.knowsTechnique(previous);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Right button starts dragging the tree when it is taller than the board.
        if (activeTab == 0 && event.button() == 1) {
            Layout l = layout();
            int village = ClientShinobiProfileState.getVillageIndex();
            int clan = ClientShinobiProfileState.getClanIndex();
            TreeLayout tree = treeLayout(l, village, clan);

            // Dragging starts only when the tree can scroll and the press lands inside the inner
            // board; the event is consumed so nothing else reacts to it.
            if (tree.maxScroll() > 0 && tree.insideInner(event.x(), event.y())) {
                draggingClanTree = true;
                return true;
            }
        }

        // A left click on an icon selects it and refreshes the learn button; any other click falls
        // through to super so the tab and action buttons still get it.
        if (activeTab == 0 && event.button() == 0) {
            int id = techniqueAt(event.x(), event.y());

            if (id != 0) {
                selectedTechniqueId = id;
                updateButtons();
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Subtracting dy makes the content follow the mouse: with an offset of 40, dragging down
        // by 10 gives 30, and the result is clamped to between 0 and maxScroll.
        if (draggingClanTree) {
            Layout l = layout();
            TreeLayout tree = treeLayout(l, ClientShinobiProfileState.getVillageIndex(), ClientShinobiProfileState.getClanIndex());
            treeScrollOffset = Math.max(0, Math.min(tree.maxScroll(), treeScrollOffset - (int) Math.round(dy)));
            return true;
        }

        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends a tree drag and is consumed; otherwise it goes to the base class.
        if (draggingClanTree) {
            draggingClanTree = false;
            return true;
        }

        return super.mouseReleased(event);
    }

    /**
     * Hit-tests the tree using the same geometry as drawClanTree. It returns 0 outside the inner
     * board, so icons scrolled out of view cannot be picked, and also for gaps between icons.
     */
    private int techniqueAt(double mouseX, double mouseY) {
        Layout l = layout();
        int village = ClientShinobiProfileState.getVillageIndex();
        int clan = ClientShinobiProfileState.getClanIndex();
        TreeLayout tree = treeLayout(l, village, clan);

        if (!tree.insideInner(mouseX, mouseY)) {
            return 0;
        }

        int centerX = (tree.innerLeft() + tree.innerRight()) / 2;

        for (int row = 1; row <= tree.rows(); row++) {
            List<Integer> ids = ClanTechniqueTree.techniquesInRow(village, clan, row);

            if (ids.isEmpty()) {
                continue;
            }

            int gap = horizontalTreeGap(tree, ids.size());
            int total = ids.size() * tree.iconSize() + Math.max(0, ids.size() - 1) * gap;
            int x = Math.max(tree.innerLeft(), centerX - total / 2);
            int y = tree.treeTop() + (row - 1) * tree.rowGap();

            for (int id : ids) {
                if (inside(mouseX, mouseY, x, y, tree.iconSize(), tree.iconSize())) {
                    return id;
                }

                x += tree.iconSize() + gap;
            }
        }

        return 0;
    }

    /**
     * Half-open bounds: the right and bottom edges are excluded, so two icons touching with no gap
     * never both match one point.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Panel size is the window minus 16, capped at the maxima and never below 1, then centred; a
     * 400x300 window gives a 384x284 panel at (8, 8).
     */
    private Layout layout() {
        int w = Math.min(MAX_WIDTH, Math.max(1, width - 16));
        int h = Math.min(MAX_HEIGHT, Math.max(1, height - 16));
        return new Layout((width - w) / 2, (height - h) / 2, w, h);
    }

    /**
     * Works out the board, its clipped inner area, icon size, row spacing and scroll range. The
     * board is inset width/30 clamped to between 2 and 16 and no more than half the width. Its top
     * sits 68px below the panel top, and it ends 58px above the panel bottom, above the name line
     * and the action button. Each min/max step keeps every span at least 1px on tiny windows.
     */
    private TreeLayout treeLayout(Layout l, int village, int clan) {
        int maxInset = Math.max(0, (l.width() - 2) / 2);
        int boardInset = Math.min(maxInset, Math.max(2, Math.min(16, l.width() / 30)));
        int boardLeft = l.left() + boardInset;
        int boardRight = Math.max(boardLeft + 1, l.left() + l.width() - boardInset);
        boardRight = Math.min(boardRight, l.left() + l.width());
        int panelBottom = l.top() + l.height();
        int safeBottom = Math.max(l.top() + 1, panelBottom - 6);
        int boardTop = Math.min(l.top() + 68, safeBottom - 1);
        boardTop = Math.max(l.top(), boardTop);

        int preferredBottom = l.top() + l.height() - 58;
        int boardBottom = Math.min(safeBottom, Math.max(boardTop + 1, preferredBottom));

        // The inner inset is normally 6px but shrinks so the inner area never collapses on a very
        // small board.
        int inset = Math.max(0, Math.min(6, Math.min((boardRight - boardLeft - 1) / 2, (boardBottom - boardTop - 1) / 2)));

        int innerLeft = boardLeft + inset;
        int innerTop = boardTop + inset;
        int innerRight = Math.max(innerLeft + 1, boardRight - inset);
        int innerBottom = Math.max(innerTop + 1, boardBottom - inset);

        int innerWidth = Math.max(1, innerRight - innerLeft);
        int innerHeight = Math.max(1, innerBottom - innerTop);

        // At least one row, so the row loop and icon sizing always have a row to work with.
        int rows = Math.max(1, ClanTechniqueTree.maxPosition(village, clan));

        int maxInRow = 1;
        for (int row = 1; row <= rows; row++) {
            maxInRow = Math.max(maxInRow, ClanTechniqueTree.techniquesInRow(village, clan, row).size());
        }

        // The icon size comes from the widest row: (innerWidth - (count - 1) * 2) / count, capped
        // at 36. For an inner width of 200 and 6 icons in a row that gives (200 - 10) / 6 = 31.
        int maxIconByWidth = Math.max(1, (innerWidth - Math.max(0, maxInRow - 1) * MIN_TREE_GAP) / maxInRow);
        int iconSize = Math.max(1, Math.min(DEFAULT_ICON_SIZE, maxIconByWidth));

        // Rows sit a fixed 61px apart. Any part of the tree taller than the inner area becomes the
        // scroll range.
        int rowGap = rows > 1 ? 61 : 0;
        int treeHeight = iconSize + Math.max(0, rows - 1) * rowGap;
        int maxScroll = Math.max(0, treeHeight - innerHeight);

        // Shared side effect: every caller re-clamps the scroll offset, so a resize or a shorter
        // tree never leaves it past the end.
        treeScrollOffset = Math.max(0, Math.min(treeScrollOffset, maxScroll));

        // A scrollable tree starts at the inner top shifted up by the offset; a tree that fits is
        // centred vertically instead.
        int treeTop = maxScroll > 0
                ? innerTop - treeScrollOffset
                : innerTop + Math.max(0, (innerHeight - treeHeight) / 2);

        return new TreeLayout(
                boardLeft,
                boardTop,
                boardRight,
                boardBottom,
                innerLeft,
                innerTop,
                innerRight,
                innerBottom,
                treeTop,
                iconSize,
                rowGap,
                rows,
                maxScroll
        );
    }

    /**
     * Spreads the row's leftover width evenly between icons, capped at 16 and never negative. An
     * inner width of 300 with three 36px icons leaves 192, so 96 per gap, capped to 16. A single
     * icon has no gap.
     */
    private int horizontalTreeGap(TreeLayout tree, int count) {
        if (count <= 1) {
            return 0;
        }

        int innerWidth = Math.max(1, tree.innerRight() - tree.innerLeft());
        int room = innerWidth - count * tree.iconSize();
        return Math.max(0, Math.min(16, room / (count - 1)));
    }

    /**
     * Returns text unchanged when it fits, and "" for null. Otherwise it keeps as many leading
     * characters as fit in maxWidth minus the ellipsis width and appends the ellipsis.
     */
    private String fitText(String text, int maxWidth) {
        if (text == null || text.isEmpty() || font.width(text) <= maxWidth) {
            return text == null ? "" : text;
        }

        String ellipsis = "…";
        int room = Math.max(0, maxWidth - font.width(ellipsis));
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            String candidate = out.toString() + text.charAt(i);

            if (font.width(candidate) > room) {
                break;
            }

            out.append(text.charAt(i));
        }

        return out + ellipsis;
    }

    /**
     * The panel rectangle, rebuilt from the window size on every call to layout().
     */
    private record Layout(int left, int top, int width, int height) {
    }

    /**
     * Screen-space tree geometry: the board is the framed rectangle, the inner area is the clipped
     * region icons live in, and treeTop can lie above innerTop while scrolled.
     */
    private record TreeLayout(
            int boardLeft,
            int boardTop,
            int boardRight,
            int boardBottom,
            int innerLeft,
            int innerTop,
            int innerRight,
            int innerBottom,
            int treeTop,
            int iconSize,
            int rowGap,
            int rows,
            int maxScroll
    ) {
        /** Whether the point lies on the clipped inner board, where icons show and can be picked. */
        boolean insideInner(double x, double y) {
            return inside(x, y, innerLeft, innerTop, innerRight - innerLeft, innerBottom - innerTop);
        }
    }
}
