/*
 * Builds a client-side Fabric screen that pages through five villages, each with a description, a
 * panorama strip and four clans, and lets the player pick one clan and send the choice to the
 * server. init creates the widgets once, and relayout then positions them for the current screen
 * size, page, expanded clan and scroll offset. The widget positions and the fields that
 * PanelWidget reads when it draws are derived from that shared state. Page arrows, clan buttons,
 * the wheel and the scrollbar drag each change the state and then call relayout, so the drawing
 * and the hit tests always use fresh geometry.
 */
package dev.valsalin.client.gui;

import dev.valsalin.network.ConfirmShinobiPathPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class ShinobiVillageSelectionScreen extends ShinobiScreen {
    private static final int PANEL_MIN_WIDTH = 360;
    private static final int PANEL_MAX_WIDTH = 400;
    private static final int PANEL_MIN_HEIGHT = 250;
    private static final int OUTER_MARGIN = 18;
    private static final int INNER_PADDING = 10;
    private static final int CONTENT_PADDING = 20;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_WIDTH = 160;
    /**
     * The panorama texture's pixel size sets the strip's height-to-width ratio in relayout, and
     * blit uses it as the full source region so the whole image is scaled into the strip.
     */
    private static final int PANORAMA_TEXTURE_WIDTH = 2047;
    private static final int PANORAMA_TEXTURE_HEIGHT = 311;
    /**
     * Pages are fixed in this order and each holds exactly four clans, and the confirm payload
     * sends list positions rather than names. Reordering pages or clans changes which choice a
     * given index pair means, and a page with fewer than four clans would make
     * updateClanButtonLabels throw.
     */
    private final List<VillagePage> pages = List.of(
            new VillagePage(
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.desert"),
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.description.desert"),
                    List.of(
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.1.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.1.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.2.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.2.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.3.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.3.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.4.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.desert.4.desc"))),
                    0xFFB78A16,
                    panorama("desert")
            ),
            new VillagePage(
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.savanna"),
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.description.savanna"),
                    List.of(
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.1.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.1.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.2.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.2.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.3.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.3.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.4.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.savanna.4.desc"))),
                    0xFFBC7D22,
                    panorama("savanna")
            ),
            new VillagePage(
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.plains"),
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.description.plains"),
                    List.of(
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.1.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.1.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.2.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.2.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.3.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.3.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.4.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.plains.4.desc"))),
                    0xFF6C9D48,
                    panorama("plains")
            ),
            new VillagePage(
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.taiga"),
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.description.taiga"),
                    List.of(
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.1.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.1.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.2.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.2.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.3.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.3.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.4.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.taiga.4.desc"))),
                    0xFF537169,
                    panorama("taiga")
            ),
            new VillagePage(
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.snow"),
                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village.description.snow"),
                    List.of(
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.1.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.1.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.2.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.2.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.3.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.3.desc")),
                            new ClanEntry(
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.4.name"),
                                    Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan.snow.4.desc"))),
                    0xFF9BB7D1,
                    panorama("snow")
            )
    );
    private PanelWidget panelWidget;
    private Button previousButton;
    private Button nextButton;
    private Button selectButton;
    private final Button[] clanToggleButtons = new Button[4];
    private final Button[] clanNameButtons = new Button[4];
    /**
     * pageIndex stays within 0..pages.size()-1 because changePage clamps it; -1 in the next two
     * fields means no clan is selected or expanded.
     */
    private int pageIndex;
    private int selectedClanIndex = -1;
    private int expandedClanIndex = -1;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int headerX;
    private int headerY;
    private int headerWidth;
    private int panoramaX;
    private int panoramaY;
    private int panoramaWidth;
    private int panoramaHeight;
    private int descriptionHeaderY;
    private int descriptionTextY;
    private int descriptionTextHeight;
    private int clansHeaderY;
    private int clanRowsY;
    private int detailBoxX;
    private int detailBoxY;
    private int detailBoxWidth;
    private int detailBoxHeight;
    private int actionButtonY;
    /**
     * Defaults only; relayout shrinks these for narrow panels, for example keeping contentPadding
     * between 6 and 20.
     */
    private int contentPadding = CONTENT_PADDING;
    private int innerPadding = INNER_PADDING;
    private int selectButtonWidth = BUTTON_WIDTH;
    private boolean ultraCompact;
    /**
     * True when either side margin is under 30 pixels, which puts the page arrows inside the
     * header and widens the title inset to clear them.
     */
    private boolean navigationInside;
    /**
     * Viewport bounds are in screen pixels; contentHeight is the unscrolled height of all rows,
     * and scrollOffset is kept in 0..maxScroll, where maxScroll is 0 when everything fits.
     */
    private int viewportTop;
    private int viewportBottom;
    private int contentHeight;
    private int scrollOffset;
    private int maxScroll;
    /**
     * Set only by a left click on the scrollbar strip, so drags and the release are consumed here
     * and not passed on to other widgets.
     */
    private boolean draggingScrollbar;

    public ShinobiVillageSelectionScreen() {
        super(Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.title"));
    }

    @Override
    protected void init() {
        // The panel widget is added first so it is drawn beneath the buttons, and it is inactive
        // so it never takes clicks; bounds are placeholders until relayout sets them.
        panelWidget = new PanelWidget(0, 0, 0, 0);
        panelWidget.active = false;
        addRenderableWidget(panelWidget);
        previousButton = addRenderableWidget(Button.builder(Component.literal("<"), button -> changePage(-1))
                .bounds(0, 0, 20, 20)
                .build());
        nextButton = addRenderableWidget(Button.builder(Component.literal(">"), button -> changePage(1))
                .bounds(0, 0, 20, 20)
                .build());
        // The index is copied into a final local so each lambda selects its own row rather than
        // sharing the loop variable.
        for (int i = 0; i < 4; i++) {
            final int clanIndex = i;
            clanNameButtons[i] = addRenderableWidget(Button.builder(Component.empty(), button -> selectClan(clanIndex))
                .bounds(0, 0, 100, 18)
                .build());
        }
        selectButton = addRenderableWidget(Button.builder(Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.select"), button -> confirmPreviewSelection())
                .bounds(0, 0, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
        // Widget bounds are placeholders until this call; the labels follow it because they depend
        // on the current page and selection.
        relayout();
        updateButtonStates();
        updateClanButtonLabels();
    }

    /**
     * Recomputes every derived position for the new screen size; the scroll offset is clamped
     * again inside relayout if the content now fits better.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        relayout();
    }

    /**
     * Returning false keeps the game running behind the screen in singleplayer.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Esc does nothing here, and onClose below is a no-op, so a close request through onClose
     * leaves this screen open.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void onClose() {
    }

    /**
     * Every page's texture is looked up under the mod namespace, with the village id embedded in
     * the file name.
     */
    private static Identifier panorama(String id) {
        return Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/gui/shinobi_menu/" + id + "_panorama.png");
    }

    // Recomputes the panel geometry and the scrolled positions of all content rows.
    private void relayout() {
        // wrap and lineAdvance both read the font, so layout is skipped until the screen has one.
        if (this.font == null) {
            return;
        }
        // Keeps a 4-pixel margin on each side and never lets sizes reach zero; the panel uses the
        // full available height and at most 400 pixels of width.
        int availableWidth = Math.max(1, this.width - 8);
        int availableHeight = Math.max(1, this.height - 8);
        panelWidth = Math.min(PANEL_MAX_WIDTH, availableWidth);
        panelHeight = availableHeight;
        ultraCompact = false;
        // Worked example for a 400-pixel panel: contentPadding is max(6, min(20, 33)) = 20,
        // innerPadding is max(5, min(10, 16)) = 10 and the select button keeps its full width of
        // 160.
        contentPadding = Math.max(6, Math.min(CONTENT_PADDING, panelWidth / 12));
        innerPadding = Math.max(5, Math.min(INNER_PADDING, panelWidth / 24));
        selectButtonWidth = Math.max(72, Math.min(BUTTON_WIDTH, panelWidth - contentPadding * 2));
        panelLeft = (this.width - panelWidth) / 2;
        panelTop = (this.height - panelHeight) / 2;
        headerX = panelLeft + innerPadding;
        headerY = panelTop + 8;
        headerWidth = Math.max(20, panelWidth - innerPadding * 2);
        // The select button is pinned 8 pixels above the panel bottom, and the scrollable viewport
        // runs from 28 pixels below the header top to 8 pixels above that button, with at least 12
        // pixels of height.
        actionButtonY = panelTop + panelHeight - BUTTON_HEIGHT - 8;
        viewportTop = headerY + 28;
        viewportBottom = Math.max(viewportTop + 12, actionButtonY - 8);

        // The extra 6 pixels leave room at the right edge for the 3-pixel scrollbar drawn 9 pixels
        // inside the panel.
        int contentWidth = Math.max(20, panelWidth - contentPadding * 2 - 6);
        int gap = panelHeight < 220 ? 4 : 7;
        // Worked example: contentWidth 354 gives round(354 * 311 / 2047) = 54, which the clamp
        // cuts to 52, so on wide panels the strip is slightly flattened rather than growing
        // taller.
        int panoramaRawHeight = Math.round(contentWidth * ((float) PANORAMA_TEXTURE_HEIGHT / PANORAMA_TEXTURE_WIDTH));
        panoramaHeight = Mth.clamp(panoramaRawHeight, 28, 52);
        panoramaWidth = contentWidth;

        VillagePage page = pages.get(pageIndex);
        // The description always reserves at least one line, even when its text wraps to nothing.
        descriptionTextHeight = Math.max(lineAdvance(), wrap(page.description(), contentWidth).size() * lineAdvance());
        // The detail box grows with the expanded clan's wrapped text, measured 12 pixels narrower
        // to match the insets used when drawing it. For example, three lines give 3 line heights
        // plus 12, never less than 30.
        int detailLineCount = expandedClanIndex >= 0
                ? wrap(page.clans().get(expandedClanIndex).description(), Math.max(20, contentWidth - 12)).size()
                : 1;
        detailBoxHeight = Math.max(30, detailLineCount * lineAdvance() + 12);
        detailBoxWidth = contentWidth;

        // Rows are first stacked in content coordinates starting at 0: panorama, description
        // header, description text, clans header, four 18-pixel clan rows (72) and the detail box,
        // separated by gaps of 4 or 7 pixels and 10-pixel headers.
        int contentY = 0;
        int panoramaContentY = contentY;
        contentY += panoramaHeight + gap;
        int descriptionHeaderContentY = contentY;
        contentY += 10;
        int descriptionTextContentY = contentY;
        contentY += descriptionTextHeight + gap;
        int clansHeaderContentY = contentY;
        contentY += 10;
        int clanRowsContentY = contentY;
        contentY += 72 + gap;
        int detailContentY = contentY;
        contentY += detailBoxHeight + 4;
        contentHeight = Math.max(1, contentY);
        int viewportHeight = Math.max(1, viewportBottom - viewportTop);
        // maxScroll is how much taller the content is than the viewport. Re-clamping the offset
        // matters after a resize, page change or collapse shrinks the content.
        maxScroll = Math.max(0, contentHeight - viewportHeight);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);

        panoramaX = panelLeft + contentPadding;
        // Each content row is mapped to the screen by adding viewportTop and subtracting the
        // scroll offset, so scrolling by 24 moves every row up 24 pixels.
        panoramaY = viewportTop + panoramaContentY - scrollOffset;
        descriptionHeaderY = viewportTop + descriptionHeaderContentY - scrollOffset;
        descriptionTextY = viewportTop + descriptionTextContentY - scrollOffset;
        clansHeaderY = viewportTop + clansHeaderContentY - scrollOffset;
        clanRowsY = viewportTop + clanRowsContentY - scrollOffset;
        detailBoxX = panelLeft + contentPadding;
        detailBoxY = viewportTop + detailContentY - scrollOffset;

        if (panelWidget != null) {
            panelWidget.relayout(panelLeft, panelTop, panelWidth, panelHeight);
        }
        // Arrows sit 28 or 8 pixels outside the panel when there is room, otherwise 4 pixels
        // inside its edges on the header line.
        navigationInside = panelLeft < 30 || width - (panelLeft + panelWidth) < 30;
        int arrowY = headerY + 1;
        if (previousButton != null) {
            previousButton.setPosition(navigationInside ? panelLeft + 4 : panelLeft - 28, arrowY);
        }
        if (nextButton != null) {
            nextButton.setPosition(navigationInside ? panelLeft + panelWidth - 24 : panelLeft + panelWidth + 8, arrowY);
        }

        int nameX = panelLeft + contentPadding;
        int nameWidth = Math.max(20, contentWidth);
        for (int i = 0; i < 4; i++) {
            // Clan buttons are normal widgets drawn outside the content scissor, so a row is shown
            // only when all 18 pixels lie inside the viewport; a half-scrolled row is hidden
            // instead of drawn over the header or action area.
            int rowY = clanRowsY + i * 18;
            if (clanNameButtons[i] != null) {
                clanNameButtons[i].setPosition(nameX, rowY);
                clanNameButtons[i].setWidth(nameWidth);
                clanNameButtons[i].visible = rowY >= viewportTop && rowY + 18 <= viewportBottom;
            }
        }
        // The select button stays visible and centred on the bottom row whatever the scroll
        // position.
        if (selectButton != null) {
            selectButton.visible = true;
            selectButton.setWidth(selectButtonWidth);
            selectButton.setPosition(panelLeft + (panelWidth - selectButtonWidth) / 2, actionButtonY);
        }
    }

    private int lineAdvance() {
        return font.lineHeight;
    }

    private void changePage(int direction) {
        // Clamping makes a press past the first or last page a no-op for the index. Selection,
        // expansion and scroll are still reset and relaid out, because the description and detail
        // heights depend on the page.
        pageIndex = Mth.clamp(pageIndex + direction, 0, pages.size() - 1);
        selectedClanIndex = -1;
        expandedClanIndex = -1;
        scrollOffset = 0;
        relayout();
        updateButtonStates();
        updateClanButtonLabels();
    }

    private void toggleClanDescription(int clanIndex) {
        if (clanIndex < 0 || clanIndex >= pages.get(pageIndex).clans().size()) {
            return;
        }
        // Pressing the already-expanded clan collapses it to the hint; any other valid index
        // expands that clan. Out-of-range indices change nothing.
        expandedClanIndex = expandedClanIndex == clanIndex ? -1 : clanIndex;
        relayout();
        updateClanButtonLabels();
    }

    private void selectClan(int clanIndex) {
        // Selecting also expands the clan so its description shows in the detail box. The relayout
        // is needed because the box height follows that text.
        if (clanIndex >= 0 && clanIndex < pages.get(pageIndex).clans().size()) {
            selectedClanIndex = clanIndex;
            expandedClanIndex = clanIndex;
            relayout();
        }
        // Button state and labels are refreshed even when the index was rejected.
        updateButtonStates();
        updateClanButtonLabels();
    }

    private void updateButtonStates() {
        if (previousButton != null) {
            // Arrows are disabled at the first and last page, and confirming requires a selected
            // clan.
            previousButton.active = pageIndex > 0;
        }
        if (nextButton != null) {
            nextButton.active = pageIndex < pages.size() - 1;
        }
        if (selectButton != null) {
            selectButton.active = selectedClanIndex >= 0;
        }
    }

    private void updateClanButtonLabels() {
        // Reads exactly four clans from the page; the selected one gets a check mark prefix, and
        // the rest show their plain name.
        VillagePage page = pages.get(pageIndex);
        for (int i = 0; i < 4; i++) {
            if (clanNameButtons[i] != null) {
                Component clanName = page.clans().get(i).name();
                clanNameButtons[i].setMessage(selectedClanIndex == i
                        ? Component.literal("✓ ").append(clanName)
                        : clanName);
            }
        }
    }

    private void confirmPreviewSelection() {
        // Sends the page index and the clan index within that page; nothing is sent before a clan
        // is chosen, and the screen itself stays open afterwards.
        if (minecraft != null && selectedClanIndex >= 0) {
            ClientPlayNetworking.send(new ConfirmShinobiPathPayload(pageIndex, selectedClanIndex));
        }
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Wheel input counts only over the panel's viewport and only when there is something to
        // scroll; otherwise it falls through to the default handling.
        if (x >= panelLeft && x <= panelLeft + panelWidth && y >= viewportTop && y <= viewportBottom && maxScroll > 0) {
            // Each wheel notch moves 24 pixels, and a positive scrollY scrolls toward the top. For
            // example, an offset of 30 with scrollY 1 becomes 6, then clamps at 0 on the next
            // notch.
            scrollOffset = Mth.clamp(scrollOffset - (int) Math.round(scrollY * 24), 0, maxScroll);
            relayout();
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The hit zone spans 3 pixels left of the drawn bar to 6 pixels right of its start, a
        // 9-pixel target for a 3-pixel bar, and a click there jumps the thumb to the cursor at
        // once.
        if (event.button() == 0 && maxScroll > 0) {
            int scrollbarX = panelLeft + panelWidth - 9;
            if (event.x() >= scrollbarX - 3 && event.x() <= scrollbarX + 6 && event.y() >= viewportTop && event.y() <= viewportBottom) {
                draggingScrollbar = true;
                updateScrollFromMouse(event.y());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // While a drag is active, every move repositions the thumb from the cursor's y alone,
        // ignoring dx and dy.
        if (draggingScrollbar) {
            updateScrollFromMouse(event.y());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends a drag and swallows that release so no button under the cursor reacts to it.
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    private void updateScrollFromMouse(double mouseY) {
        if (maxScroll <= 0) {
            scrollOffset = 0;
            return;
        }
        int viewportHeight = Math.max(1, viewportBottom - viewportTop);
        // Thumb size and travel must match the drawing code in PanelWidget or the thumb would not
        // follow the cursor. Worked example: viewport 100 and maxScroll 50 give a thumb of
        // round(100 * 100 / 150) = 67 and a travel of 33.
        int thumbHeight = Math.max(18, (int) Math.round(viewportHeight * ((double) viewportHeight / (viewportHeight + maxScroll))));
        int travel = Math.max(1, viewportHeight - thumbHeight);
        // Center the thumb on the cursor
        double fraction = (mouseY - viewportTop - thumbHeight / 2.0) / travel;
        // With that example, the cursor at viewportTop + 50 gives (50 - 33.5) / 33 = 0.5, so the
        // offset becomes 25; positions above or below the travel clamp to the ends.
        fraction = Math.max(0.0, Math.min(1.0, fraction));
        scrollOffset = Mth.clamp((int) Math.round(maxScroll * fraction), 0, maxScroll);
        relayout();
    }

    private List<String> wrap(Component component, int maxWidth) {
        String text = component.getString();
        List<String> result = new ArrayList<>();
        // The -1 limit keeps empty paragraphs, including trailing ones, so blank lines in
        // translated text still take up a line of height.
        String[] paragraphs = text.split("\\n", -1);
        for (String paragraph : paragraphs) {
            if (paragraph.isEmpty()) {
                result.add("");
                continue;
            }
            StringBuilder line = new StringBuilder();
            // Greedy word wrap: words are appended while the line fits maxWidth. A single word
            // wider than maxWidth is never split and overflows on its own line, because a break
            // happens only when the line already holds text.
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && font.width(candidate) > maxWidth) {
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

    private void drawWrappedBlock(GuiGraphicsExtractor graphics, Component component, int x, int y, int width, int height, int color) {
        List<String> lines = wrap(component, width);
        int drawY = y;
        for (String line : lines) {
            // Lines that would cross the block's bottom are dropped, so text is cut at whole lines
            // rather than clipped mid-glyph.
            if (drawY + this.font.lineHeight > y + height) {
                break;
            }
            graphics.text(font, line, x, drawY, color, false);
            drawY += lineAdvance();
        }
    }

    // Non-interactive widget that draws the panel background, header and scrollable content.
    private final class PanelWidget extends AbstractWidget {
        /**
         * Size and position come only from relayout on the outer screen; all content geometry is
         * read from the enclosing screen's fields at draw time.
         */
        private PanelWidget(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty());
        }

        /**
         * Writes width and height directly, since AbstractWidget offers only setWidth among the
         * size setters used here.
         */
        private void relayout(int x, int y, int width, int height) {
            setX(x);
            setY(y);
            this.width = width;
            this.height = height;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            VillagePage page = pages.get(pageIndex);
            // Dims the whole screen first, then draws a 3-pixel offset shadow and three nested
            // fills that give the panel a light outer edge, a dark rim and a grey body.
            graphics.fill(0, 0, ShinobiVillageSelectionScreen.this.width, ShinobiVillageSelectionScreen.this.height, 0x6A000000);

            graphics.fill(getX() + 3, getY() + 3, getX() + width + 3, getY() + height + 3, 0x88000000);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFFE7E7E7);
            graphics.fill(getX() + 2, getY() + 2, getX() + width - 2, getY() + height - 2, 0xFF1C1C1C);
            graphics.fill(getX() + 4, getY() + 4, getX() + width - 4, getY() + height - 4, 0xFF686868);

            // The header frame uses the page accent darkened to 68 percent, with the plain accent
            // colour inset by 2 pixels inside it.
            graphics.fill(headerX, headerY, headerX + headerWidth, headerY + 22, darken(page.accentColor(), 0.68F));
            graphics.fill(headerX + 2, headerY + 2, headerX + headerWidth - 2, headerY + 20, page.accentColor());
            // The inset clears the inside arrows when present but never exceeds a third of the
            // header width, so the title always keeps some room on narrow panels.
            int headerTextInset = navigationInside ? 28 : 8;
            headerTextInset = Math.min(headerTextInset, Math.max(2, (headerWidth - 4) / 3));
            // Scissoring confines a long title to the inset-bounded header area; the right edge is
            // kept at least 1 pixel past the left edge so the region is never inverted.
            graphics.enableScissor(headerX + headerTextInset, headerY, Math.max(headerX + headerTextInset + 1, headerX + headerWidth - headerTextInset), headerY + 22);
            graphics.text(font, page.title(), headerX + headerTextInset, headerY + 7, 0xFFFFFFFF, true);
            graphics.disableScissor();
            String counter = (pageIndex + 1) + "/" + pages.size();
            graphics.text(font, counter, headerX + headerWidth - font.width(counter) - headerTextInset, headerY + 7, 0xFF171717, false);

            // Everything until disableScissor is clipped to the viewport, so scrolled-out parts of
            // the panorama, text and detail box are cut off at the header and action row.
            graphics.enableScissor(panelLeft + 4, viewportTop, panelLeft + panelWidth - 4, viewportBottom);
            graphics.fill(panoramaX - 1, panoramaY - 1, panoramaX + panoramaWidth + 1, panoramaY + panoramaHeight + 1, 0xFF232323);

            // The whole texture is sampled and scaled into the strip, so the image is never
            // cropped, only resized.
            graphics.blit(RenderPipelines.GUI_TEXTURED, page.panoramaTexture(), panoramaX, panoramaY, 0, 0, panoramaWidth, panoramaHeight,
                    PANORAMA_TEXTURE_WIDTH, PANORAMA_TEXTURE_HEIGHT, PANORAMA_TEXTURE_WIDTH, PANORAMA_TEXTURE_HEIGHT);
            graphics.outline(panoramaX - 1, panoramaY - 1, panoramaWidth + 2, panoramaHeight + 2, 0xFFB0B0B0);

            graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.section.description"), panelLeft + contentPadding, descriptionHeaderY, 0xFFFFD875, true);
            drawWrappedBlock(graphics, page.description(), panelLeft + contentPadding, descriptionTextY, panelWidth - contentPadding * 2, descriptionTextHeight, 0xFFF1F1F1);
            graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.section.available_clans"), panelLeft + contentPadding, clansHeaderY, 0xFFFFD875, true);

            if (detailBoxHeight > 0) {
                graphics.fill(detailBoxX, detailBoxY, detailBoxX + detailBoxWidth, detailBoxY + detailBoxHeight, 0xFF3F3F3F);
                graphics.fill(detailBoxX + 1, detailBoxY + 1, detailBoxX + detailBoxWidth - 1, detailBoxY + detailBoxHeight - 1, 0xFF545454);
                graphics.outline(detailBoxX, detailBoxY, detailBoxWidth, detailBoxHeight, 0xFF242424);
                if (expandedClanIndex >= 0) {
                    ClanEntry clan = page.clans().get(expandedClanIndex);
                    drawWrappedBlock(graphics, clan.description(), detailBoxX + 6, detailBoxY + 5, detailBoxWidth - 12, detailBoxHeight - 10, 0xFFE7E7E7);
                } else {
                    Component hint = Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan_hint");
                    int hintX = detailBoxX + (detailBoxWidth - font.width(hint)) / 2;
                    graphics.text(font, hint, hintX, detailBoxY + (detailBoxHeight - font.lineHeight) / 2, 0xFFCACACA, false);
                }
            }
            graphics.disableScissor();

            // The scrollbar is drawn outside the scissor and only when content overflows, using
            // the same thumb formula as updateScrollFromMouse.
            if (maxScroll > 0) {
                int scrollbarX = panelLeft + panelWidth - 9;
                int scrollbarHeight = Math.max(1, viewportBottom - viewportTop);
                graphics.fill(scrollbarX, viewportTop, scrollbarX + 3, viewportBottom, 0xFF3A3A3A);
                int thumbHeight = Math.max(18, (int) Math.round(scrollbarHeight * ((double) scrollbarHeight / (scrollbarHeight + maxScroll))));
                int travel = Math.max(1, scrollbarHeight - thumbHeight);
                // The thumb moves linearly with the scroll fraction; with travel 33 and offset 25
                // of 50, it sits 17 pixels below viewportTop after rounding.
                int thumbY = viewportTop + (int) Math.round(travel * (scrollOffset / (double) maxScroll));
                graphics.fill(scrollbarX, thumbY, scrollbarX + 3, thumbY + thumbHeight, 0xFFD0D0D0);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput builder) {
        }
    }

    /**
     * Scales the red, green and blue channels by factor and leaves alpha unchanged. For example, a
     * channel of 183 at 0.68 becomes 124, since the cast truncates 124.44.
     */
    private static int darken(int argb, float factor) {
        int a = argb >>> 24 & 0xFF;
        int r = argb >>> 16 & 0xFF;
        int g = argb >>> 8 & 0xFF;
        int b = argb & 0xFF;
        r = Mth.clamp((int) (r * factor), 0, 255);
        g = Mth.clamp((int) (g * factor), 0, 255);
        b = Mth.clamp((int) (b * factor), 0, 255);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * accentColor is a full ARGB value used for the header fill, and panoramaTexture points at the
     * strip image built by panorama.
     */
    private record VillagePage(Component title, Component description, List<ClanEntry> clans, int accentColor, Identifier panoramaTexture) {
    }

    /**
     * name labels the clan's button, and description fills the detail box when the clan is
     * expanded.
     */
    private record ClanEntry(Component name, Component description) {
    }
}
