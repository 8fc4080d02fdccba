/*
 * Draws a paged character book and turns clicks on it into server requests. pageIndex picks one of
 * four page renderers, and each reads the player's data from ClientShinobiProfileState (rank also
 * from ClientQuestState). Clicks send payloads through ClientPlayNetworking: attribute spends,
 * technique and special-ability slot bindings, and companion rename, level-up and removal. Slot
 * changes are also written to the local state at once, so the next frame shows them. All layout is
 * computed from the page size by small helper methods, and the hit-test methods repeat the same
 * math, so a layout change must be made in both places. Renderers record what the mouse hovers
 * over; extractRenderState draws tooltips and the dragged icon from that record after the widgets.
 */
package dev.valsalin.client.gui;

import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.input.CharacterMenuInput;
import dev.valsalin.client.quest.ClientQuestState;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.network.AttributeSpendPayload;
import dev.valsalin.network.CompanionLevelUpPayload;
import dev.valsalin.network.CompanionRemovePayload;
import dev.valsalin.network.CompanionRenamePayload;
import dev.valsalin.network.SpecialAbilitySlotSetPayload;
import dev.valsalin.network.TechniqueSlotSetPayload;
import dev.valsalin.network.TechniqueSlotsClearPayload;
import dev.valsalin.technique.TechniqueRegistry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Книга персонажа с четырьмя страницами: профиль, техники, особая способность и спутник.
 */
public final class ShinobiCharacterScreen extends ShinobiScreen {
    /**
     * Upper bound for changePage and the total in the page counter; the page switch in
     * extractRenderState handles indices 0 to 3 and draws nothing for any other value.
     */
    private static final int PAGE_COUNT = 4;
    /**
     * Largest page size; init shrinks the page to the screen minus an 8-pixel border, so on small
     * windows the compact layout flags take over.
     */
    private static final int MAX_PAGE_WIDTH = 500;
    private static final int MAX_PAGE_HEIGHT = 300;
    private static final int BORDER = 3;

    private static final int COLOR_FRAME = 0xFF090909;
    private static final int COLOR_CLOTH = 0xFF777777;
    private static final int COLOR_CLOTH_DARK = 0xFF3A3A3A;
    private static final int COLOR_PAPER_EDGE = 0xFFC6C6C6;
    private static final int COLOR_PAPER = 0xFF555555;
    private static final int COLOR_PAPER_SOFT = 0xFF303030;
    private static final int COLOR_TEXT = 0xFFF1F1F1;
    private static final int COLOR_TEXT_SOFT = 0xFFD8D8D8;
    private static final int COLOR_TEXT_FADE = 0xFFA8A8A8;
    private static final int COLOR_METAL = 0xFF8A8A8A;
    private static final int COLOR_METAL_DARK = 0xFF222222;
    /**
     * Attribute indices double as row order in the panel, as indexes into ATTRIBUTE_COLORS and
     * ATTRIBUTE_LETTER_KEYS, and as the value sent in AttributeSpendPayload.
     */
    private static final int ATTRIBUTE_STRENGTH = 0;
    private static final int ATTRIBUTE_AGILITY = 1;
    private static final int ATTRIBUTE_INTELLIGENCE = 2;
    private static final int ATTRIBUTE_COUNT = 3;
    /**
     * Cap on spent attribute points; both the plus-button styling and the click handler check
     * spent points against it before allowing a spend.
     */
    private static final int MAX_ATTRIBUTE_POINTS = 50;
    private static final int[] ATTRIBUTE_COLORS = {0xFFB63A34, 0xFF3B9B50, 0xFF3F68B3};
    private static final String[] ATTRIBUTE_LETTER_KEYS = {
            "gui.steve_way_of_shinobi.character.attribute.letter.strength",
            "gui.steve_way_of_shinobi.character.attribute.letter.agility",
            "gui.steve_way_of_shinobi.character.attribute.letter.intelligence"
    };
    /**
     * Indexed by the profile's village index to build village and clan translation keys; an index
     * outside this array shows the "not selected" text.
     */
    private static final String[] VILLAGE_IDS = {"desert", "savanna", "plains", "taiga", "snow"};
    /**
     * Size of each chakra nature texture; blit scales the whole 32 by 32 image down into the 16 or
     * 20 pixel icon.
     */
    private static final int CHAKRA_NATURE_TEXTURE_SIZE = 32;
    private static final Identifier NATURE_FIRE = natureTexture("fire");
    private static final Identifier NATURE_WATER = natureTexture("water");
    private static final Identifier NATURE_WIND = natureTexture("wind");
    private static final Identifier NATURE_EARTH = natureTexture("earth");
    private static final Identifier NATURE_LIGHTNING = natureTexture("lightning");
    /**
     * Entry i is the seal sequence shown under technique slot i + 1; its length sets how many
     * slots drawTechniqueSlots draws, while slotAt, mouseReleased and clearTechniqueBindings use a
     * fixed count of 6.
     */
    private static final String[] TECHNIQUE_COMBINATIONS =
            {"CVB", "BCV", "BVV", "BCB", "CBB", "VBV"};

    /**
     * Current page, 0 to PAGE_COUNT - 1; changed only through changePage, which also refreshes
     * button visibility.
     */
    private int pageIndex;
    private int pageLeft;
    private int pageTop;
    private int pageWidth;
    private int pageHeight;
    private Button previousButton;
    private Button nextButton;
    private Button clearBindingsButton;
    private EditBox companionNameBox;
    private Button companionRenameButton;
    private Button companionLevelButton;
    private Button companionRemoveButton;
    /**
     * Bounds of the remove button are kept because its tooltip is hit-tested by hand in
     * extractRenderState, after the widgets are drawn.
     */
    private int companionRemoveX;
    private int companionRemoveY;
    private int companionRemoveWidth;
    private static final int COMPANION_REMOVE_HEIGHT = 18;
    /**
     * Stand-alone dog entity shown in the portrait when the real companion is not loaded in the
     * client level; it is rebuilt whenever the level changes.
     */
    private InuzukaDogEntity companionPreviewEntity;
    /**
     * Technique being dragged, with 0 meaning none; mouseClicked sets it, and mouseReleased,
     * changePage and clearTechniqueBindings reset it.
     */
    private int draggedTechniqueId = 0;
    /**
     * Hover results are cleared at the start of every frame and filled in by the page renderers,
     * so they only hold what the current frame found under the mouse.
     */
    private int hoveredTechniqueId = 0;
    private int hoveredAttribute = -1;

    public ShinobiCharacterScreen() {
        super(Component.translatable("gui.steve_way_of_shinobi.character.title"));
    }

    @Override
    protected void init() {
        // Example: a 427 by 240 screen gives pageWidth min(500, 419) = 419 and pageHeight min(300,
        // 232) = 232, centred at pageLeft 4 and pageTop 4; Math.max(1, ...) keeps the size
        // positive on tiny screens.
        pageWidth = Math.min(MAX_PAGE_WIDTH, Math.max(1, width - 8));
        pageHeight = Math.min(MAX_PAGE_HEIGHT, Math.max(1, height - 8));
        pageLeft = (width - pageWidth) / 2;
        pageTop = (height - pageHeight) / 2;

        // In compact navigation the arrow buttons move to the top corners and shrink, which leaves
        // the bottom free for content.
        int navWidth = compactNavigation() ? 18 : 22;
        int navHeight = compactNavigation() ? 18 : 20;
        int navY = compactNavigation() ? pageTop + 8 : pageTop + pageHeight - navHeight - 10;
        previousButton = addRenderableWidget(Button.builder(Component.literal("◀"), button -> changePage(-1))
            .bounds(pageLeft + 8, navY, navWidth, navHeight)
            .build());
        nextButton = addRenderableWidget(Button.builder(Component.literal("▶"), button -> changePage(1))
            .bounds(pageLeft + pageWidth - navWidth - 8, navY, navWidth, navHeight)
            .build());

        int clearWidth = Math.min(90, Math.max(58, pageWidth / 4));
        // In compact layout the clear button sits near the top; otherwise it sits level with the
        // technique slots label.
        int clearY = compactContent() ? pageTop + 28 : techniqueSlotsLabelY() - 5;
        clearBindingsButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.character.clear_bindings"), button -> clearTechniqueBindings())
            .bounds(pageLeft + pageWidth - sideMargin() - clearWidth, clearY, clearWidth, 18)
            .build());

        // Companion widgets share one right-aligned column: name box and save button on one row,
        // then level-up 22 pixels lower and remove 44 pixels lower.
        int companionControlWidth = Math.min(180, Math.max(110, pageWidth / 3));
        int companionControlX = pageLeft + pageWidth - sideMargin() - companionControlWidth;

        // drawCompanionPage repeats this same formula to stop its text above these widgets, so the
        // two must change together.
        int companionControlY = pageTop + pageHeight - (compactNavigation() ? 76 : 100);
        // Example: a 419-wide page gives a control width of min(180, max(110, 139)) = 139 and a
        // save width of min(68, max(52, 46)) = 52, so the name box is 139 - 52 - 4 = 83 wide.
        int saveWidth = Math.min(68, Math.max(52, companionControlWidth / 3));
        companionNameBox = addRenderableWidget(new EditBox(font, companionControlX, companionControlY,
            companionControlWidth - saveWidth - 4, 18,
            Component.translatable("gui.steve_way_of_shinobi.character.companion.name_field")));
        companionNameBox.setMaxLength(24);
        // Starts from the stored name, or the translated default when none is set.
        companionNameBox.setValue(localizedCompanionName());
        companionRenameButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.character.companion.rename"),
                button -> ClientPlayNetworking.send(new CompanionRenamePayload(companionNameBox.getValue())))
            .bounds(companionControlX + companionControlWidth - saveWidth, companionControlY, saveWidth, 18)
            .build());

        companionLevelButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.character.companion.level_up"),
                button -> ClientPlayNetworking.send(CompanionLevelUpPayload.INSTANCE))
            .bounds(companionControlX, companionControlY + 22, companionControlWidth, 18)
            .build());
        companionRemoveX = companionControlX;
        companionRemoveY = companionControlY + 44;
        companionRemoveWidth = companionControlWidth;
        // After sending the removal request the handler hides the remove, rename, level-up and
        // name widgets at once, without waiting for updated profile state.
        companionRemoveButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.character.companion.remove"), button -> {
            ClientPlayNetworking.send(CompanionRemovePayload.INSTANCE);
            button.active = false;
            button.visible = false;
            if (companionNameBox != null) {
                companionNameBox.setVisible(false);
            }
            if (companionRenameButton != null) {
                companionRenameButton.visible = false;
            }
            if (companionLevelButton != null) {
                companionLevelButton.visible = false;
            }
        })
            .bounds(companionRemoveX, companionRemoveY, companionRemoveWidth, COMPANION_REMOVE_HEIGHT)
            .build());

        // Sets the starting visibility and active state of the widgets just built, since they are
        // created visible for every page.
        updateNavigationButtons();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hoveredTechniqueId = 0;
        hoveredAttribute = -1;
        // Dims the game view behind the book.
        graphics.fill(0, 0, width, height, 0x77000000);
        drawPage(graphics, pageLeft, pageTop, pageWidth, pageHeight);

        // Page content is drawn before super, so the widgets drawn by super appear on top of it.
        switch (pageIndex) {
            case 0 -> drawProfilePage(graphics, mouseX, mouseY);
            case 1 -> drawTechniquesPage(graphics, mouseX, mouseY);
            case 2 -> drawSpecialAbilityPage(graphics, mouseX, mouseY);
            case 3 -> drawCompanionPage(graphics, mouseX, mouseY);
            default -> {
            }
        }

        Component pageNumber = Component.literal((pageIndex + 1) + " / " + PAGE_COUNT);
        int pageNumberX = pageLeft + (pageWidth - font.width(pageNumber)) / 2;
        // The page number sits 12 pixels from the bottom in compact navigation and 24 otherwise,
        // so it stays clear of the arrow buttons.
        int pageNumberY = pageTop + pageHeight - (compactNavigation() ? 12 : 24);
        graphics.text(font, pageNumber, pageNumberX, pageNumberY, COLOR_TEXT_FADE, false);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // The dragged icon and tooltips are drawn after super so they cover widgets; while a drag
        // is active on a technique page the icon, centred on the cursor, replaces the technique
        // tooltip.
        if (draggedTechniqueId != 0 && (pageIndex == 1 || pageIndex == 2)) {
            int dragSize = techniqueSlotSize();
            drawTechniqueIcon(graphics, draggedTechniqueId, mouseX - dragSize / 2, mouseY - dragSize / 2, dragSize, true, true);
        } else if (hoveredTechniqueId != 0) {
            drawTechniqueTooltip(graphics, hoveredTechniqueId, mouseX, mouseY);
        }
        if (pageIndex == 0 && hoveredAttribute >= 0) {
            drawAttributeTooltip(graphics, hoveredAttribute, mouseX, mouseY);
        }
        // The remove tooltip checks the saved bounds and the button's visibility by hand, so it
        // only appears while the button is actually shown.
        if (pageIndex == 3 && companionRemoveButton != null && companionRemoveButton.visible
            && isInside(mouseX, mouseY, companionRemoveX, companionRemoveY, companionRemoveWidth, COMPANION_REMOVE_HEIGHT)) {
            drawCompanionRemoveTooltip(graphics, mouseX, mouseY);
        }
    }

    private void drawProfilePage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawPageHeader(graphics, Component.translatable("gui.steve_way_of_shinobi.character.profile"));

        boolean compact = compactContent();
        int margin = sideMargin();
        // Compact portrait width follows the page: a 419-wide page gives min(66, max(50, 83)) =
        // 66.
        int previewWidth = compact ? Math.min(66, Math.max(50, pageWidth / 5)) : 112;
        int previewHeight = compact ? 60 : 116;
        int previewX0 = pageLeft + margin;
        int previewY0 = pageTop + (compact ? 35 : 40);
        int previewX1 = previewX0 + previewWidth;
        int previewY1 = previewY0 + previewHeight;

        drawPortraitFrame(graphics, previewX0, previewY0, previewX1, previewY1);
        // The player model is drawn only when a client player exists; the frame is drawn either
        // way.
        if (minecraft != null && minecraft.player != null) {
            int inset = compact ? 4 : 7;
            int entityScale = compact ? 26 : 42;
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics,
                previewX0 + inset, previewY0 + inset, previewX1 - inset, previewY1 - inset,
                entityScale, 0.0F, mouseX, mouseY, minecraft.player);
        }

        int infoX = previewX1 + (compact ? 8 : 18);
        int infoRight = pageLeft + pageWidth - margin;
        int infoY = previewY0 + (compact ? 1 : 6);
        // Info rows are one text line apart plus 3 pixels (compact) or 8 pixels of spacing.
        int step = font.lineHeight + (compact ? 3 : 8);
        int infoWidth = Math.max(20, infoRight - infoX);
        String playerName = minecraft != null && minecraft.player != null ? minecraft.player.getName().getString() : "-";
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.nickname", playerName), infoX, infoY, infoWidth);
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.clan", clanName()), infoX, infoY + step, infoWidth);
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.village", villageName()), infoX, infoY + step * 2, infoWidth);
        int rankY = infoY + step * 3;
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.rank", rankName()), infoX, rankY, infoWidth);
        // Chakra nature icons sit just under the rank row.
        drawChakraNatureIcons(graphics, infoX, rankY + font.lineHeight + (compact ? 4 : 6), compact);

        // Height of the mission block: heading, 4 pixels, and five rows D to S.
        int missionRowsHeight = font.lineHeight + 4 + missionLineAdvance() * 5;
        int contentBottom = pageTop + pageHeight - (compactNavigation() ? 14 : 36);
        int desiredMissionY = previewY1 + (compact ? 5 : 12);
        // The block goes under the portrait but is pulled up so it ends at contentBottom, then
        // held at least 36 pixels below the page top. Example, compact, line height 9, pageTop 4,
        // pageHeight 232: desired 99 + 5 = 104, limit 200 - 63 = 137, so missionY = 104.
        int missionY = Math.min(desiredMissionY, contentBottom - missionRowsHeight);
        missionY = Math.max(pageTop + 36, missionY);
        int missionX = pageLeft + margin + (compact ? 2 : 6);
        graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.mission_stats.completed"),
            missionX, missionY, COLOR_TEXT, false);
        graphics.fill(missionX, missionY + 12, pageLeft + pageWidth - margin, missionY + 13, 0xFF686868);
        drawMissionRows(graphics, missionX + 6, missionY + 18);
        // missionY is passed so the attribute title lines up with the mission heading, while the
        // rows use their own panel position.
        drawAttributes(graphics, mouseX, mouseY, missionY);
    }

    private void drawAttributes(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int headerY) {
        int panelX = attributePanelX();
        int panelY = attributePanelY();
        int panelWidth = attributePanelWidth();
        // The plus buttons are styled from these two values only, so all three rows share one
        // enabled state.
        int spent = ClientShinobiProfileState.getSpentAttributePoints();
        int available = ClientShinobiProfileState.getAvailableAttributePoints();
        Component title = Component.translatable("gui.steve_way_of_shinobi.character.attributes",
            spent, MAX_ATTRIBUTE_POINTS);
        graphics.text(font, title, panelX, headerY, COLOR_TEXT, false);
        Component free = Component.translatable("gui.steve_way_of_shinobi.character.attributes.free", available);
        // The free-points text is right-aligned to panelX + panelWidth + attributeRightShift,
        // which is the right edge of the plus squares.
        graphics.text(font, free,
            panelX + panelWidth + attributeRightShift() - font.width(free), panelY + font.lineHeight + 1,
            COLOR_TEXT_FADE, false);

        int squareSize = attributeSquareSize();
        int rowStartY = attributeRowsY();
        for (int aspect = 0; aspect < ATTRIBUTE_COUNT; aspect++) {
            int y = rowStartY + aspect * attributeRowSpacing();
            int color = ATTRIBUTE_COLORS[aspect];
            graphics.fill(panelX, y, panelX + squareSize, y + squareSize, COLOR_FRAME);
            graphics.fill(panelX + 1, y + 1, panelX + squareSize - 1, y + squareSize - 1, color);
            String letter = Component.translatable(ATTRIBUTE_LETTER_KEYS[aspect]).getString();
            int letterX = panelX + (squareSize - font.width(letter)) / 2;
            // Text is centred vertically in the square; Math.max(0, ...) keeps it at the top edge
            // if the font is taller than the square.
            int letterY = y + Math.max(0, (squareSize - font.lineHeight) / 2);
            graphics.text(font, letter, letterX, letterY, 0xFFFFFFFF, false);

            int value = attributeValue(aspect);
            graphics.text(font, Integer.toString(value), panelX + squareSize + 7,
                y + Math.max(0, (squareSize - font.lineHeight) / 2), COLOR_TEXT, false);

            int plusX = attributePlusX();
            // Spending needs both free points and room under the 50-point cap.
            boolean canSpend = available > 0 && spent < MAX_ATTRIBUTE_POINTS;
            int plusFrame = canSpend ? COLOR_FRAME : 0xFF6C6255;
            int plusFill = canSpend ? COLOR_METAL : 0xFFB1A896;
            graphics.fill(plusX, y, plusX + squareSize, y + squareSize, plusFrame);
            graphics.fill(plusX + 1, y + 1, plusX + squareSize - 1, y + squareSize - 1, plusFill);
            String plus = "+";
            graphics.text(font, plus, plusX + (squareSize - font.width(plus)) / 2,
                y + Math.max(0, (squareSize - font.lineHeight) / 2),
                canSpend ? 0xFFFFFFFF : 0xFF756E63, false);
            // Hover is tested on the coloured letter square, not on the plus square, so only the
            // letter opens the tooltip.
            if (isInside(mouseX, mouseY, panelX, y, squareSize, squareSize)) {
                hoveredAttribute = aspect;
            }
        }
    }

    private void drawAttributeTooltip(GuiGraphicsExtractor graphics, int aspect, int mouseX, int mouseY) {
        // Guards the index used for ATTRIBUTE_COLORS below.
        if (aspect < 0 || aspect >= ATTRIBUTE_COUNT) {
            return;
        }
        String name = Component.translatable(attributeNameKey(aspect)).getString();
        String description = Component.translatable(attributeDescriptionKey(aspect)).getString();
        String current = Component.translatable("gui.steve_way_of_shinobi.character.attribute.current",
            attributeValue(aspect)).getString();
        // Tooltip width stays between 130 and 255 pixels; the text area is 14 pixels narrower, but
        // never under 80.
        int tooltipWidth = Math.min(255, Math.max(130, width - 12));
        int innerWidth = Math.max(80, tooltipWidth - 14);
        List<String> descriptionLines = wrap(description, innerWidth);
        List<String> extraLines = new ArrayList<>();
        extraLines.add(current);
        // The innate-bonus line is added only for the attribute the profile marks as innate, with
        // the fixed value 5 as its argument.
        if (ClientShinobiProfileState.getInnateAspect() == aspect) {
            extraLines.add(Component.translatable("gui.steve_way_of_shinobi.character.attribute.innate",
                5).getString());
        }
        int lineAdvance = font.lineHeight + 2;
        // Height counts the name line, the wrapped description and the extra lines, plus padding:
        // with two description lines, one extra line and a line height of 9, that is 10 + 11 * 4 +
        // 5 = 59.
        int tooltipHeight = 10 + lineAdvance * (1 + descriptionLines.size() + extraLines.size()) + 5;
        int x = mouseX + 12;
        int y = mouseY + 12;
        // The tooltip opens below-right of the cursor, moves to the other side when it would pass
        // the screen edge, and is then clamped to a 4-pixel margin.
        if (x + tooltipWidth > width - 4) {
            x = mouseX - tooltipWidth - 12;
        }
        x = Math.max(4, Math.min(x, width - tooltipWidth - 4));
        if (y + tooltipHeight > height - 4) {
            y = mouseY - tooltipHeight - 12;
        }
        y = Math.max(4, Math.min(y, height - tooltipHeight - 4));
        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, 0xF5050505);
        graphics.fill(x + 1, y + 1, x + tooltipWidth - 1, y + tooltipHeight - 1, 0xFFD0D0D0);
        graphics.fill(x + 3, y + 3, x + tooltipWidth - 3, y + tooltipHeight - 3, 0xF53C3C3C);
        int lineY = y + 6;
        graphics.text(font, name, x + 7, lineY, ATTRIBUTE_COLORS[aspect], false);
        // The name line gets 2 extra pixels below it to separate it from the description.
        lineY += lineAdvance + 2;
        for (String line : descriptionLines) {
            graphics.text(font, line, x + 7, lineY, COLOR_TEXT_SOFT, false);
            lineY += lineAdvance;
        }
        lineY += 2;
        for (String line : extraLines) {
            graphics.text(font, line, x + 7, lineY, COLOR_TEXT_FADE, false);
            lineY += lineAdvance;
        }
    }

    private void drawTechniquesPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        drawPageHeader(graphics, Component.translatable("gui.steve_way_of_shinobi.character.techniques"));
        int margin = sideMargin();

        int libraryLabelY = techniqueLibraryY() - 17;
        graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.character.learned_techniques"),
            pageLeft + margin, libraryLabelY, COLOR_TEXT_SOFT, false);
        graphics.fill(pageLeft + margin, libraryLabelY + 11, pageLeft + pageWidth - margin, libraryLabelY + 12, 0xFF686868);

        // The library lists learned techniques and also techniques the current village and clan
        // can have; drawTechniqueIcon dims the ones not yet learned.
        List<Integer> techniques = visibleTechniques(false);
        if (techniques.isEmpty()) {
            graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.character.no_techniques"),
                pageLeft + margin + 8, techniqueLibraryY() + 7, COLOR_TEXT_FADE, false);
        } else {
            drawTechniqueLibrary(graphics, techniques, mouseX, mouseY, false);
        }

        graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.character.technique_slots"),
            pageLeft + margin, techniqueSlotsLabelY(), COLOR_TEXT_SOFT, false);
        drawTechniqueSlots(graphics, mouseX, mouseY);
    }

    private void drawTechniqueSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Slots form a 3 by 2 grid centred on the page; each slot is centred in a cell of
        // techniqueCellWidth.
        int centerX = pageLeft + pageWidth / 2;
        int cellWidth = techniqueCellWidth();
        int gridWidth = cellWidth * 3;
        int gridLeft = centerX - gridWidth / 2;
        int firstRowY = techniqueFirstRowY();
        int slotSize = techniqueSlotSize();
        int rowSpacing = techniqueRowSpacing();

        for (int i = 0; i < TECHNIQUE_COMBINATIONS.length; i++) {
            int column = i % 3;
            int row = i / 3;
            int cellX = gridLeft + column * cellWidth;
            int slotX = cellX + (cellWidth - slotSize) / 2;
            int slotY = firstRowY + row * rowSpacing;
            drawInventorySlot(graphics, slotX, slotY, slotSize);

            // Profile slot numbers start at 1, so grid cell i shows slot i + 1.
            int assignedTechnique = ClientShinobiProfileState.getTechniqueSlot(i + 1);
            if (assignedTechnique != 0) {
                // Icon inset grows with the slot size: 2 pixels for a 20-pixel slot, 3 for 26.
                int iconInset = Math.max(2, slotSize / 8);
                drawTechniqueIcon(graphics, assignedTechnique, slotX + iconInset, slotY + iconInset,
                    slotSize - iconInset * 2, false, true);
                if (isInside(mouseX, mouseY, slotX, slotY, slotSize, slotSize)) {
                    hoveredTechniqueId = assignedTechnique;
                }
            }

            // In the ultra compact layout the seal names are joined without arrows so the label
            // fits under small cells.
            Component combination = techniqueCombinationLabel(TECHNIQUE_COMBINATIONS[i], ultraCompactContent());
            graphics.text(font, combination, cellX + (cellWidth - font.width(combination)) / 2,
                slotY + slotSize + 5, COLOR_TEXT_SOFT, false);
        }
    }

    private Component techniqueCombinationLabel(String seals, boolean compact) {
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < seals.length(); i++) {
            if (i > 0 && !compact) {
                label.append(" → ");
            }
            // Each character of the sequence is converted to the name of its seal key by
            // HandSealInput.
            label.append(HandSealInput.getSealKeyName(seals.charAt(i)).getString());
        }
        return Component.literal(label.toString());
    }

    private void drawSpecialAbilityPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int centerX = pageLeft + pageWidth / 2;
        int margin = sideMargin();
        drawPageHeader(graphics, Component.translatable("gui.steve_way_of_shinobi.character.special_ability"));
        int libraryLabelY = techniqueLibraryY() - 17;
        graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.character.learned_techniques"),
            pageLeft + margin, libraryLabelY, COLOR_TEXT_SOFT, false);
        graphics.fill(pageLeft + margin, libraryLabelY + 11, pageLeft + pageWidth - margin, libraryLabelY + 12, 0xFF686868);
        List<Integer> special = visibleTechniques(true);
        if (special.isEmpty()) {
            graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.character.special_empty"),
                pageLeft + margin + 8, techniqueLibraryY() + 7, COLOR_TEXT_FADE, false);
        } else {
            drawTechniqueLibrary(graphics, special, mouseX, mouseY, true);
        }

        // Slot size and position here must match isInsideSpecialSlot, which hit-tests the same
        // square.
        int slotSize = compactContent() ? 30 : 36;
        int specialLabelY = techniqueLibraryY() + techniqueLibraryHeight() + (compactContent() ? 9 : 20);
        Component slotLabel = Component.translatable("gui.steve_way_of_shinobi.character.special_slot");
        graphics.text(font, slotLabel, centerX - font.width(slotLabel) / 2, specialLabelY, COLOR_TEXT_SOFT, false);
        int slotX = centerX - slotSize / 2;
        int slotY = specialLabelY + font.lineHeight + 7;
        drawInventorySlot(graphics, slotX, slotY, slotSize);

        int assignedSpecial = ClientShinobiProfileState.getSpecialAbilitySlot();
        if (assignedSpecial != 0) {
            // Icon inset is 4 pixels in a 36-pixel slot and 3 in a 30-pixel slot.
            int iconInset = slotSize >= 32 ? 4 : 3;
            drawTechniqueIcon(graphics, assignedSpecial, slotX + iconInset, slotY + iconInset,
                slotSize - iconInset * 2, false, true);
            if (isInside(mouseX, mouseY, slotX, slotY, slotSize, slotSize)) {
                hoveredTechniqueId = assignedSpecial;
            }
        }

        Component hint = Component.translatable("gui.steve_way_of_shinobi.character.special_hint",
            CharacterMenuInput.getSpecialAbilityKeyName());
        // The hint sits 14 pixels below the slot but is capped so it stays above the navigation
        // area.
        int hintY = Math.min(slotY + slotSize + 14, pageTop + pageHeight - (compactNavigation() ? 24 : 48));
        graphics.text(font, hint, centerX - font.width(hint) / 2, hintY, COLOR_TEXT_FADE, false);
    }

    private void drawCompanionPage(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The companion page is only filled for village index 2 with clan index 2;
        // updateNavigationButtons uses the same test to show the companion widgets.
        boolean inuzuka = ClientShinobiProfileState.getVillageIndex() == 2 && ClientShinobiProfileState.getClanIndex() == 2;
        if (!inuzuka) {
            drawPageHeader(graphics, Component.translatable("gui.steve_way_of_shinobi.character.companion.unavailable"));
            drawUnavailableCompanionQuestionMark(graphics);
            return;
        }
        drawPageHeader(graphics, Component.translatable("gui.steve_way_of_shinobi.character.companion"));

        int margin = sideMargin();
        int contentTop = pageTop + (compactContent() ? 42 : 54);
        int companionControlY = pageTop + pageHeight - (compactNavigation() ? 76 : 100);
        // Content ends above the companion widgets; companionControlY repeats init's formula for
        // their top.
        int contentBottom = Math.min(pageTop + pageHeight - (compactNavigation() ? 62 : 86), companionControlY - 5);
        int portraitSize = compactContent() ? 82 : 126;
        // The portrait is shrunk to the free height, but never below 56 pixels.
        portraitSize = Math.min(portraitSize, Math.max(56, contentBottom - contentTop));
        int portraitX = pageLeft + margin;
        int portraitY = contentTop + Math.max(0, (contentBottom - contentTop - portraitSize) / 2);
        drawPortraitFrame(graphics, portraitX, portraitY, portraitX + portraitSize, portraitY + portraitSize);

        // A maximum health of zero or less in the profile is treated as no companion, and the page
        // only shows the removed message.
        boolean companionRemoved = ClientShinobiProfileState.getCompanionMaxHealth() <= 0.0F;
        LivingEntity companion = null;
        if (!companionRemoved && minecraft != null && minecraft.level != null) {
            int entityId = ClientShinobiProfileState.getCompanionEntityId();
            // A negative entity id means none is known; the id must resolve to a living entity in
            // the client level to be used.
            if (entityId >= 0 && minecraft.level.getEntity(entityId) instanceof LivingEntity living) {
                companion = living;
            }
            if (companion == null) {
                // The preview dog is created once per level and reused across frames, with its
                // sitting pose turned off.
                if (companionPreviewEntity == null || companionPreviewEntity.level() != minecraft.level) {
                    companionPreviewEntity = new InuzukaDogEntity(ModEntityTypes.INUZUKA_DOG, minecraft.level);
                    companionPreviewEntity.setInSittingPose(false);
                }
                companion = companionPreviewEntity;
            }
        }
        if (companionRemoved) {
            Component removed = Component.translatable("gui.steve_way_of_shinobi.character.companion.removed");
            graphics.text(font, removed, pageLeft + (pageWidth - font.width(removed)) / 2,
                pageTop + pageHeight / 2 - font.lineHeight / 2, COLOR_TEXT_FADE, false);
            return;
        }
        if (companion != null) {
            int inset = compactContent() ? 4 : 7;
            int entityScale = compactContent() ? 34 : 52;
            InventoryScreen.extractEntityInInventoryFollowsMouse(graphics,
                portraitX + inset, portraitY + inset, portraitX + portraitSize - inset, portraitY + portraitSize - inset,
                entityScale, 0.0F, mouseX, mouseY, companion);
        }

        float currentHealth = ClientShinobiProfileState.getCompanionCurrentHealth();
        float maxHealth = ClientShinobiProfileState.getCompanionMaxHealth();
        // Health is read from the live entity only when the real dog is loaded; with the preview
        // or another entity type, the profile's values are shown.
        if (companion instanceof InuzukaDogEntity dog && companion != companionPreviewEntity) {
            currentHealth = dog.getDisplayedHealth();
            maxHealth = dog.getMaxHealth();
        }

        int infoX = portraitX + portraitSize + (compactContent() ? 12 : 22);
        int infoRight = pageLeft + pageWidth - margin;
        // Info text gets at least 60 pixels even when the portrait leaves less room.
        int infoWidth = Math.max(60, infoRight - infoX);
        int y = contentTop + (compactContent() ? 3 : 8);
        int line = font.lineHeight + (compactContent() ? 5 : 9);
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.companion.inuzuka_dog"), infoX, y, infoWidth);
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.companion.name_preview", localizedCompanionName()), infoX, y + line, infoWidth);
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.companion.level_preview",
            ClientShinobiProfileState.getCompanionLevel()), infoX, y + line * 2, infoWidth);
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.companion.health_preview",
            Math.round(currentHealth), Math.round(maxHealth)), infoX, y + line * 3, infoWidth);
        drawInfoLabel(graphics, Component.translatable("gui.steve_way_of_shinobi.character.companion.points_preview",
            ClientShinobiProfileState.getCompanionPoints()), infoX, y + line * 4, infoWidth);
        String hint = Component.translatable("gui.steve_way_of_shinobi.character.companion.model_hint").getString();
        List<String> hintLines = wrap(hint, infoWidth);
        int hintY = y + line * 5 + 3;
        int hintBottom = companionControlY - 4;
        int hintAdvance = font.lineHeight + 1;
        for (String hintLine : hintLines) {
            // Hint lines stop before they would reach 4 pixels above the companion widgets; the
            // remaining lines are left out.
            if (hintY + font.lineHeight > hintBottom) {
                break;
            }
            graphics.text(font, hintLine, infoX, hintY, COLOR_TEXT_FADE, false);
            hintY += hintAdvance;
        }
    }

    private void drawCompanionRemoveTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        String text = Component.translatable("gui.steve_way_of_shinobi.character.companion.remove_tooltip").getString();
        // The remove tooltip uses its own width range of 140 to 230 pixels and a 1-pixel line gap.
        int tooltipWidth = Math.min(230, Math.max(140, width - 12));
        int innerWidth = Math.max(90, tooltipWidth - 14);
        List<String> lines = wrap(text, innerWidth);
        int lineAdvance = font.lineHeight + 1;
        int tooltipHeight = 10 + lines.size() * lineAdvance;
        int x = mouseX + 12;
        int y = mouseY + 12;
        if (x + tooltipWidth > width - 4) {
            x = mouseX - tooltipWidth - 12;
        }
        // Both axes are flipped before either is clamped, which differs in order from the
        // attribute tooltip but gives the same clamped result.
        if (y + tooltipHeight > height - 4) {
            y = mouseY - tooltipHeight - 12;
        }
        x = Math.max(4, Math.min(x, width - tooltipWidth - 4));
        y = Math.max(4, Math.min(y, height - tooltipHeight - 4));
        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, 0xF5050505);
        graphics.fill(x + 1, y + 1, x + tooltipWidth - 1, y + tooltipHeight - 1, 0xFFD0D0D0);
        graphics.fill(x + 3, y + 3, x + tooltipWidth - 3, y + tooltipHeight - 3, 0xF53C3C3C);
        int textY = y + 5;
        for (String line : lines) {
            graphics.text(font, line, x + 7, textY, 0xFFFF7777, false);
            textY += lineAdvance;
        }
    }

    private void drawUnavailableCompanionQuestionMark(GuiGraphicsExtractor graphics) {
        int centerX = pageLeft + pageWidth / 2;
        int top = pageTop + 55;
        // The mark is drawn from five translucent rectangles sized from the page, with a size of
        // at least 70 pixels and a stroke thickness of at least 8.
        int usableHeight = Math.max(70, pageHeight - 105);
        int size = Math.min(Math.max(70, pageWidth / 3), usableHeight);
        int thick = Math.max(8, size / 7);
        int left = centerX - size / 2;
        int right = centerX + size / 2;
        int color = 0x55777777;
        graphics.fill(left + thick, top, right - thick, top + thick, color);
        graphics.fill(right - thick * 2, top + thick, right - thick, top + size / 2, color);
        graphics.fill(centerX - thick / 2, top + size / 2 - thick, right - thick, top + size / 2, color);
        graphics.fill(centerX - thick / 2, top + size / 2, centerX + thick / 2, top + size * 3 / 4, color);
        graphics.fill(centerX - thick / 2, top + size - thick, centerX + thick / 2, top + size, color);
    }

    private void drawInuzukaDogPlaceholder(GuiGraphicsExtractor graphics, int x, int y, int size) {
        int innerX = x + 8;
        int innerY = y + 8;
        int inner = Math.max(24, size - 16);
        int unit = Math.max(2, inner / 16);
        int dogColor = 0xFF5B4635;
        int dogDark = 0xFF34271F;
        int collar = 0xFF7B1D1D;
        int bodyX = innerX + unit * 4;
        int bodyY = innerY + unit * 7;
        graphics.fill(bodyX, bodyY, bodyX + unit * 7, bodyY + unit * 4, dogColor);
        graphics.fill(innerX + unit * 9, innerY + unit * 4, innerX + unit * 14, innerY + unit * 9, dogColor);
        graphics.fill(innerX + unit * 8, innerY + unit * 3, innerX + unit * 10, innerY + unit * 6, dogDark);
        graphics.fill(innerX + unit * 13, innerY + unit * 3, innerX + unit * 15, innerY + unit * 6, dogDark);
        graphics.fill(innerX + unit * 13, innerY + unit * 6, innerX + unit * 16, innerY + unit * 8, dogDark);
        graphics.fill(innerX + unit * 9, innerY + unit * 8, innerX + unit * 14, innerY + unit * 9, collar);
        graphics.fill(innerX + unit * 4, innerY + unit * 10, innerX + unit * 6, innerY + unit * 15, dogDark);
        graphics.fill(innerX + unit * 9, innerY + unit * 10, innerX + unit * 11, innerY + unit * 15, dogDark);
        graphics.fill(innerX + unit, innerY + unit * 5, innerX + unit * 5, innerY + unit * 7, dogColor);
        graphics.fill(innerX, innerY + unit * 3, innerX + unit * 2, innerY + unit * 6, dogColor);
    }

    private void drawTechniqueLibrary(GuiGraphicsExtractor graphics, List<Integer> techniques,
                                      int mouseX, int mouseY, boolean special) {
        // Area position and size, icon size, gap, columns and centring here must match
        // techniqueAt, which repeats this math to find the clicked icon.
        int areaX = pageLeft + sideMargin() + 5;
        int areaY = techniqueLibraryY();
        int areaWidth = Math.max(24, pageWidth - (sideMargin() + 5) * 2);
        int areaHeight = techniqueLibraryHeight();
        int count = techniques.size();
        int iconSize = techniqueIconSize(count, areaWidth, areaHeight);
        int gap = Math.max(2, iconSize / 6);
        // Columns come from how many icon plus gap widths fit, with a minimum of one.
        int columns = Math.max(1, areaWidth / Math.max(1, iconSize + gap));
        int usedColumns = Math.min(columns, count);
        int firstRowWidth = usedColumns * iconSize + Math.max(0, usedColumns - 1) * gap;
        // Only the first row is centred; later rows start from the same x, so a short last row is
        // left-aligned.
        int startX = areaX + Math.max(0, (areaWidth - firstRowWidth) / 2);
        // The scissor clips icons that overflow the area when even the smallest icon size cannot
        // fit every row.
        graphics.enableScissor(areaX, areaY, areaX + areaWidth, areaY + areaHeight);
        for (int i = 0; i < count; i++) {
            int column = i % columns;
            int row = i / columns;
            int x = startX + column * (iconSize + gap);
            int y = areaY + row * (iconSize + gap);
            int techniqueId = techniques.get(i);
            drawTechniqueIcon(graphics, techniqueId, x, y, iconSize, false,
                ClientShinobiProfileState.knowsTechnique(techniqueId));
            if (isInside(mouseX, mouseY, x, y, iconSize, iconSize)) {
                hoveredTechniqueId = techniqueId;
            }
        }
        graphics.disableScissor();
    }

    private int techniqueIconSize(int count, int areaWidth, int areaHeight) {
        // Tries icon sizes from 34 (28 compact) down by 2 and returns the first whose rows fit in
        // the area height. Example: width 400, height 66, 30 techniques: size 24 gives 14 columns
        // and 3 rows, 80 pixels tall, too tall; size 22 gives gap 3, 16 columns, 2 rows, 47
        // pixels, so 22 is returned. With no techniques the first size is returned.
        for (int size = compactContent() ? 28 : 34; size > 12; size -= 2) {
            int gap = Math.max(2, size / 6);
            int columns = Math.max(1, areaWidth / Math.max(1, size + gap));
            int rows = (count + columns - 1) / columns;
            int totalHeight = rows * size + Math.max(0, rows - 1) * gap;
            if (totalHeight <= areaHeight) {
                return size;
            }
        }
        // If no size from 14 upward fits, 12 is returned and the scissor clips the overflow.
        return 12;
    }

    private void drawTechniqueIcon(GuiGraphicsExtractor graphics, int techniqueId, int x, int y, int size,
                                   boolean dragging, boolean learned) {
        // A dragged icon is drawn with partial alpha; not-learned icons use darker fills and a
        // grey accent band.
        int alpha = dragging ? 0xCC000000 : 0xFF000000;
        int outer = alpha | (learned ? 0xD8D8D8 : 0x777777);
        int dark = alpha | 0x111111;
        int body = alpha | (learned ? 0x4B4B4B : 0x343434);
        int accent = alpha | (learned ? 0xB28718 : 0x666666);
        graphics.fill(x, y, x + size, y + size, dark);
        // Inner layers are only drawn when the icon is large enough for their insets, so tiny
        // icons do not get inverted rectangles.
        if (size >= 5) {
            graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, outer);
        }
        if (size >= 8) {
            graphics.fill(x + 3, y + 3, x + size - 3, y + size - 3, body);
        }
        int band = Math.max(2, size / 7);
        if (size >= 12) {
            graphics.fill(x + 4, y + 4, x + size - 4, y + 4 + band, accent);
        }
        String label = TechniqueRegistry.placeholderIconLabel(techniqueId);
        int textX = x + (size - font.width(label)) / 2;
        // The label goes below the accent band, or at the vertical centre if that is lower.
        int textY = y + Math.max(band + 3, (size - font.lineHeight) / 2 + 1);
        graphics.text(font, label, textX, textY, learned ? 0xFFFFFFFF : 0xFFB0B0B0, true);
        // The small corner marker shows learned techniques on icons of 16 pixels or more.
        if (learned && size >= 16) {
            graphics.fill(x + size - 7, y + size - 7, x + size - 4, y + size - 4, 0xFF55FF55);
        }
    }

    private void drawTechniqueTooltip(GuiGraphicsExtractor graphics, int techniqueId, int mouseX, int mouseY) {
        boolean learned = ClientShinobiProfileState.knowsTechnique(techniqueId);
        String name = Component.translatable(TechniqueRegistry.nameTranslationKey(techniqueId)).getString();
        String description = Component.translatable(TechniqueRegistry.descriptionTranslationKey(techniqueId)).getString();
        int tooltipWidth = Math.min(285, Math.max(150, width - 12));
        int innerWidth = Math.max(90, tooltipWidth - 18);

        List<String> nameLines = wrap(name, innerWidth);
        List<String> descriptionLines = wrap(description, innerWidth);
        List<String> statLines = new ArrayList<>();
        // Uses Minecraft § formatting codes: the line is coloured by its leading code, and each
        // occurrence of the chakra value text is replaced with §f plus the value, so the number
        // itself shows white.
        statLines.add("§b" + Component.translatable("gui.steve_way_of_shinobi.common.chakra",
            TechniqueUiStats.chakra(techniqueId)).getString()
            .replace(TechniqueUiStats.chakra(techniqueId), "§f" + TechniqueUiStats.chakra(techniqueId)));
        statLines.add("§c" + Component.translatable("gui.steve_way_of_shinobi.common.damage",
            TechniqueUiStats.damage(techniqueId)).getString()
            .replace(TechniqueUiStats.damage(techniqueId), "§f" + TechniqueUiStats.damage(techniqueId)));
        // The last stat line gives the learned status, green for learned and grey otherwise.
        statLines.add(learned
            ? "§a" + Component.translatable("gui.steve_way_of_shinobi.character.technique.learned").getString()
            : "§7" + Component.translatable("gui.steve_way_of_shinobi.character.technique.not_learned").getString());

        int lineAdvance = font.lineHeight + 2;
        // Height adds up the title band, description and stat lines with their padding; the same
        // gaps (5 after the title, 4 before stats) are used when drawing below.
        int tooltipHeight = 12 + nameLines.size() * lineAdvance + 5
            + descriptionLines.size() * lineAdvance + 7 + statLines.size() * lineAdvance + 6;
        int maxTooltipHeight = Math.max(40, height - 8);
        // When the tooltip is taller than the screen minus 8 pixels, description lines are dropped
        // from the end (at least one is kept), the last one left gets an ellipsis, and the height
        // is capped.
        if (tooltipHeight > maxTooltipHeight) {
            int removable = Math.max(0, descriptionLines.size() - 1);
            while (tooltipHeight > maxTooltipHeight && removable-- > 0 && descriptionLines.size() > 1) {
                descriptionLines.remove(descriptionLines.size() - 1);
                tooltipHeight -= lineAdvance;
            }
            if (!descriptionLines.isEmpty()) {
                int last = descriptionLines.size() - 1;
                descriptionLines.set(last, appendEllipsis(descriptionLines.get(last), innerWidth));
            }
            tooltipHeight = Math.min(tooltipHeight, maxTooltipHeight);
        }
        int x = mouseX + 12;
        if (x + tooltipWidth > width - 4) {
            x = mouseX - tooltipWidth - 12;
        }
        x = Math.max(4, Math.min(x, width - tooltipWidth - 4));
        int y = mouseY + 12;
        if (y + tooltipHeight > height - 4) {
            y = mouseY - tooltipHeight - 12;
        }
        y = Math.max(4, Math.min(y, height - tooltipHeight - 4));
        graphics.fill(x, y, x + tooltipWidth, y + tooltipHeight, 0xF5050505);
        graphics.fill(x + 2, y + 2, x + tooltipWidth - 2, y + tooltipHeight - 2, 0xFFD0D0D0);
        graphics.fill(x + 4, y + 4, x + tooltipWidth - 4, y + tooltipHeight - 4, 0xF53F3F3F);
        // The title band grows with the number of wrapped name lines.
        int titleBottom = y + 8 + nameLines.size() * lineAdvance;
        graphics.fill(x + 5, y + 5, x + tooltipWidth - 5, titleBottom, 0xFF9B760C);
        int lineY = y + 7;
        for (String line : nameLines) {
            graphics.text(font, line, x + 8, lineY, 0xFFFFFFFF, true);
            lineY += lineAdvance;
        }
        lineY += 5;
        for (String line : descriptionLines) {
            graphics.text(font, line, x + 8, lineY, 0xFFE7E7E7, false);
            lineY += lineAdvance;
        }
        lineY += 4;
        for (String line : statLines) {
            graphics.text(font, line, x + 8, lineY, 0xFFFFFFFF, false);
            lineY += lineAdvance;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0) {
            // On the profile page a left click on any plus square is consumed, but a spend is only
            // sent when points are free and the cap is not reached; the server's reply updates the
            // numbers.
            if (pageIndex == 0) {
                int aspect = attributePlusAt(event.x(), event.y());
                if (aspect >= 0) {
                    if (ClientShinobiProfileState.getAvailableAttributePoints() > 0
                            && ClientShinobiProfileState.getSpentAttributePoints() < MAX_ATTRIBUTE_POINTS) {
                        ClientPlayNetworking.send(new AttributeSpendPayload(aspect));
                    }
                    return true;
                }
            }
            if (pageIndex == 1) {
                int techniqueId = techniqueAt(event.x(), event.y(), false);
                // Clicking a technique that is not learned is consumed without starting a drag, so
                // only learned techniques can be bound.
                if (techniqueId != 0) {
                    if (!ClientShinobiProfileState.knowsTechnique(techniqueId)) {
                        return true;
                    }
                    draggedTechniqueId = techniqueId;
                    return true;
                }
            }
            if (pageIndex == 2) {
                // A click on a filled special slot clears it before the library is checked; the
                // server request and the local slot 7 are both cleared.
                if (isInsideSpecialSlot(event.x(), event.y())
                    && ClientShinobiProfileState.getSpecialAbilitySlot() != 0) {
                    ClientPlayNetworking.send(new SpecialAbilitySlotSetPayload(0));
                    // Слот 7 — особая способность
                    ClientShinobiProfileState.updateTechniqueState(7, 0);
                    return true;
                }
                int techniqueId = techniqueAt(event.x(), event.y(), true);
                if (techniqueId != 0) {
                    if (!ClientShinobiProfileState.knowsTechnique(techniqueId)) {
                        return true;
                    }
                    draggedTechniqueId = techniqueId;
                    return true;
                }
            }
        }
        // Other buttons and clicks elsewhere go to the default handler, which handles the widgets.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // While a drag is active every release is consumed; releasing away from a valid target
        // just ends the drag.
        if (draggedTechniqueId != 0) {
            int techniqueId = draggedTechniqueId;
            if (pageIndex == 1) {
                int slot = slotAt(event.x(), event.y());
                if (slot > 0) {
                    // The binding is sent to the server and also written locally so the slot shows
                    // it right away.
                    ClientPlayNetworking.send(new TechniqueSlotSetPayload(slot, techniqueId));
                    ClientShinobiProfileState.updateTechniqueState(slot, techniqueId);
                    // Any other slot holding the same technique is cleared locally, so one
                    // technique appears in at most one of slots 1 to 6 on screen.
                    for (int other = 1; other <= 6; other++) {
                        if (other != slot && ClientShinobiProfileState.getTechniqueSlot(other) == techniqueId) {
                            ClientShinobiProfileState.updateTechniqueState(other, 0);
                        }
                    }
                }
            } else if (pageIndex == 2 && isInsideSpecialSlot(event.x(), event.y())) {
                ClientPlayNetworking.send(new SpecialAbilitySlotSetPayload(techniqueId));
                ClientShinobiProfileState.updateTechniqueState(7, techniqueId);
            }
            draggedTechniqueId = 0;
            return true;
        }
        return super.mouseReleased(event);
    }

    private int techniqueAt(double mouseX, double mouseY, boolean special) {
        // Repeats the library layout from drawTechniqueLibrary with the same list, so the hit test
        // lands on the icon drawn at that place; returns 0 when nothing is hit.
        List<Integer> techniques = visibleTechniques(special);
        if (techniques.isEmpty()) {
            return 0;
        }
        int areaX = pageLeft + sideMargin() + 5;
        int areaY = techniqueLibraryY();
        int areaWidth = Math.max(24, pageWidth - (sideMargin() + 5) * 2);
        int areaHeight = techniqueLibraryHeight();
        int iconSize = techniqueIconSize(techniques.size(), areaWidth, areaHeight);
        int gap = Math.max(2, iconSize / 6);
        int columns = Math.max(1, areaWidth / Math.max(1, iconSize + gap));
        int usedColumns = Math.min(columns, techniques.size());
        int firstRowWidth = usedColumns * iconSize + Math.max(0, usedColumns - 1) * gap;
        int startX = areaX + Math.max(0, (areaWidth - firstRowWidth) / 2);
        for (int i = 0; i < techniques.size(); i++) {
            int x = startX + (i % columns) * (iconSize + gap);
            int y = areaY + (i / columns) * (iconSize + gap);
            if (isInside(mouseX, mouseY, x, y, iconSize, iconSize)) {
                return techniques.get(i);
            }
        }
        return 0;
    }

    /**
     * Mirrors drawTechniqueSlots and returns the 1-based slot under the mouse, or 0.
     */
    private int slotAt(double mouseX, double mouseY) {
        int centerX = pageLeft + pageWidth / 2;
        int cellWidth = techniqueCellWidth();
        int gridWidth = cellWidth * 3;
        int gridLeft = centerX - gridWidth / 2;
        int firstRowY = techniqueFirstRowY();
        int slotSize = techniqueSlotSize();
        int rowSpacing = techniqueRowSpacing();
        for (int i = 0; i < 6; i++) {
            int cellX = gridLeft + (i % 3) * cellWidth;
            int slotX = cellX + (cellWidth - slotSize) / 2;
            int slotY = firstRowY + (i / 3) * rowSpacing;
            if (isInside(mouseX, mouseY, slotX, slotY, slotSize, slotSize)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Mirrors the special slot placement in drawSpecialAbilityPage.
     */
    private boolean isInsideSpecialSlot(double mouseX, double mouseY) {
        int centerX = pageLeft + pageWidth / 2;
        int slotSize = compactContent() ? 30 : 36;
        int specialLabelY = techniqueLibraryY() + techniqueLibraryHeight() + (compactContent() ? 9 : 20);
        int slotY = specialLabelY + font.lineHeight + 7;
        int slotX = centerX - slotSize / 2;
        return isInside(mouseX, mouseY, slotX, slotY, slotSize, slotSize);
    }

    /**
     * Collects learned techniques whose special-ability flag matches, in TechniqueRegistry.allIds
     * order.
     */
    private List<Integer> learnedTechniques(boolean special) {
        List<Integer> result = new ArrayList<>();
        for (int techniqueId : TechniqueRegistry.allIds()) {
            if (ClientShinobiProfileState.knowsTechnique(techniqueId)
                && TechniqueRegistry.isSpecialAbility(techniqueId) == special) {
                result.add(techniqueId);
            }
        }
        return result;
    }

    /**
     * Keeps a technique when its special-ability flag matches and it is either learned or
     * available for the current village and clan; order follows TechniqueRegistry.allIds.
     */
    private List<Integer> visibleTechniques(boolean special) {
        List<Integer> result = new ArrayList<>();
        int villageIndex = ClientShinobiProfileState.getVillageIndex();
        int clanIndex = ClientShinobiProfileState.getClanIndex();
        for (int techniqueId : TechniqueRegistry.allIds()) {
            if (TechniqueRegistry.isSpecialAbility(techniqueId) == special
                && (ClientShinobiProfileState.knowsTechnique(techniqueId)
                    || TechniqueRegistry.isAvailableForClan(techniqueId, villageIndex, clanIndex))) {
                result.add(techniqueId);
            }
        }
        return result;
    }

    /**
     * Sends two requests, one clearing technique slots and one setting the special slot to 0, then
     * clears slots 1 to 7 locally and ends any drag.
     */
    private void clearTechniqueBindings() {
        ClientPlayNetworking.send(TechniqueSlotsClearPayload.INSTANCE);
        ClientPlayNetworking.send(new SpecialAbilitySlotSetPayload(0));
        for (int slot = 1; slot <= 6; slot++) {
            ClientShinobiProfileState.updateTechniqueState(slot, 0);
        }
        ClientShinobiProfileState.updateTechniqueState(7, 0);
        draggedTechniqueId = 0;
    }

    private void drawMissionRows(GuiGraphicsExtractor graphics, int x, int y) {
        // Five rows, from rank D down to S, spaced by missionLineAdvance, which also sets the
        // block height in drawProfilePage.
        int line = missionLineAdvance();
        drawMissionRow(graphics, x, y, "D", ClientShinobiProfileState.getMissionsD());
        drawMissionRow(graphics, x, y + line, "C", ClientShinobiProfileState.getMissionsC());
        drawMissionRow(graphics, x, y + line * 2, "B", ClientShinobiProfileState.getMissionsB());
        drawMissionRow(graphics, x, y + line * 3, "A", ClientShinobiProfileState.getMissionsA());
        drawMissionRow(graphics, x, y + line * 4, "S", ClientShinobiProfileState.getMissionsS());
    }

    private void drawMissionRow(GuiGraphicsExtractor graphics, int x, int y, String rank, int count) {
        graphics.text(font, Component.translatable("gui.steve_way_of_shinobi.mission_stats.row", rank, count),
            x, y, COLOR_TEXT_SOFT, false);
    }

    private void drawChakraNatureIcons(GuiGraphicsExtractor graphics, int x, int y, boolean compact) {
        int mask = ClientShinobiProfileState.getChakraNatureMask();
        // With no nature bits set nothing is drawn.
        if (mask == 0) {
            return;
        }
        int iconSize = compact ? 16 : 20;
        int gap = compact ? 3 : 4;
        int index = 0;
        // Each call returns the next free position, so only present natures take space and icons
        // pack left. Example: mask 21 (bits 1, 4 and 16) draws fire at position 0, wind at 1 and
        // lightning at 2.
        index = drawChakraNatureIconIfPresent(graphics, mask, 1, NATURE_FIRE, x, y, iconSize, gap, index);
        index = drawChakraNatureIconIfPresent(graphics, mask, 2, NATURE_WATER, x, y, iconSize, gap, index);
        index = drawChakraNatureIconIfPresent(graphics, mask, 4, NATURE_WIND, x, y, iconSize, gap, index);
        index = drawChakraNatureIconIfPresent(graphics, mask, 8, NATURE_EARTH, x, y, iconSize, gap, index);
        drawChakraNatureIconIfPresent(graphics, mask, 16, NATURE_LIGHTNING, x, y, iconSize, gap, index);
    }

    private int drawChakraNatureIconIfPresent(GuiGraphicsExtractor graphics, int mask, int bit, Identifier texture,
                                              int x, int y, int iconSize, int gap, int index) {
        // A missing bit leaves the position unchanged.
        if ((mask & bit) == 0) {
            return index;
        }
        int iconX = x + index * (iconSize + gap);
        int iconY = y;
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, iconX, iconY, 0.0F, 0.0F,
            iconSize, iconSize, CHAKRA_NATURE_TEXTURE_SIZE, CHAKRA_NATURE_TEXTURE_SIZE,
            CHAKRA_NATURE_TEXTURE_SIZE, CHAKRA_NATURE_TEXTURE_SIZE);
        return index + 1;
    }

    private static Identifier natureTexture(String name) {
        return Identifier.fromNamespaceAndPath("steve_way_of_shinobi",
            "textures/gui/chakra_nature/" + name + ".png");
    }

    private void drawInfoLabel(GuiGraphicsExtractor graphics, Component text, int x, int y, int maxWidth) {
        // The underline runs 3 pixels left of the text to at least 8 pixels past x, and the
        // scissor cuts text longer than maxWidth.
        int lineEnd = x + Math.max(8, maxWidth);
        graphics.fill(x - 3, y + font.lineHeight + 1, lineEnd, y + font.lineHeight + 2, COLOR_PAPER);
        graphics.enableScissor(x, y, lineEnd, y + font.lineHeight + 2);
        graphics.text(font, text, x, y, COLOR_TEXT_SOFT, false);
        graphics.disableScissor();
    }

    private void drawPageHeader(GuiGraphicsExtractor graphics, Component title) {
        // Header width stays between 80 and 260 pixels; the scissor clips titles wider than that.
        int headerWidth = Math.max(80, Math.min(260, pageWidth - 44));
        int headerX = pageLeft + (pageWidth - headerWidth) / 2;
        int headerY = pageTop + (compactNavigation() ? 10 : 14);
        graphics.enableScissor(headerX, headerY, headerX + headerWidth, headerY + 18);
        graphics.text(font, title, headerX + (headerWidth - font.width(title)) / 2,
            headerY + 1, 0xFFF4F4F4, true);
        // The underline is the title width plus 8, held between 36 pixels and the header width
        // minus 12.
        int underlineW = Math.min(headerWidth - 12, Math.max(36, font.width(title) + 8));
        int underlineX = pageLeft + (pageWidth - underlineW) / 2;
        graphics.fill(underlineX, headerY + 13, underlineX + underlineW, headerY + 14, 0xFFBDBDBD);
        graphics.disableScissor();
    }

    private void drawPortraitFrame(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        graphics.fill(x0, y0, x1, y1, 0xFF080808);
        graphics.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0xFF9B9B9B);
        graphics.fill(x0 + 4, y0 + 4, x1 - 4, y1 - 4, 0xFF3E3E3E);
        graphics.fill(x0 + 6, y0 + 6, x1 - 6, y1 - 6, 0xFF242424);
    }

    private Component villageName() {
        int villageIndex = ClientShinobiProfileState.getVillageIndex();
        if (villageIndex >= 0 && villageIndex < VILLAGE_IDS.length) {
            return Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.village." + VILLAGE_IDS[villageIndex]);
        }
        return Component.translatable("gui.steve_way_of_shinobi.character.not_selected");
    }

    private Component clanName() {
        int villageIndex = ClientShinobiProfileState.getVillageIndex();
        int clanIndex = ClientShinobiProfileState.getClanIndex();
        // Up to four clans per village; the key uses the 1-based clan number, so clan index 0 of
        // village 0 reads the key ending in desert.1.name.
        if (villageIndex >= 0 && villageIndex < VILLAGE_IDS.length && clanIndex >= 0 && clanIndex < 4) {
            return Component.translatable("gui.steve_way_of_shinobi.shinobi_menu.clan."
                + VILLAGE_IDS[villageIndex] + "." + (clanIndex + 1) + ".name");
        }
        return Component.translatable("gui.steve_way_of_shinobi.character.not_selected");
    }

    private Component rankName() {
        // When quest 2 reports state 2 the rank shows as genin, whatever the stored rank.
        if (ClientQuestState.getState(2) == 2) {
            return Component.translatable("gui.steve_way_of_shinobi.character.rank.genin");
        }
        // Stored rank 0 and 1 have names; any other value shows the unknown rank text.
        return switch (ClientShinobiProfileState.getRank()) {
            case 0 -> Component.translatable("gui.steve_way_of_shinobi.character.rank.academy_student");
            case 1 -> Component.translatable("gui.steve_way_of_shinobi.character.rank.genin");
            default -> Component.translatable("gui.steve_way_of_shinobi.character.rank.unknown");
        };
    }

    private int attributePanelWidth() {
        return compactContent() ? 112 : 142;
    }

    private int attributePanelX() {
        return pageLeft + pageWidth - sideMargin() - attributePanelWidth();
    }

    private int attributePanelY() {
        // Panel height is two text lines, 8 pixels, and three attribute rows.
        int panelHeight = font.lineHeight * 2 + 8 + ATTRIBUTE_COUNT * attributeRowSpacing();
        int contentBottom = pageTop + pageHeight - (compactNavigation() ? 16 : 38);
        // The panel sits at the bottom of the content area but no higher than 82 pixels below the
        // page top. Example, compact, line height 9, pageTop 4, pageHeight 232: height 18 + 8 + 45
        // = 71, bottom 198, so panelY = max(86, 127) = 127.
        return Math.max(pageTop + 82, contentBottom - panelHeight);
    }

    private int attributeSquareSize() {
        return compactContent() ? 11 : 13;
    }

    private int attributeRowSpacing() {
        return compactContent() ? 15 : 18;
    }

    private int attributeRowsY() {
        // Rows begin under the title and free-points lines; the example above gives 127 + 18 + 6 =
        // 151.
        return attributePanelY() + font.lineHeight * 2 + 6;
    }

    private int attributeRightShift() {
        return compactContent() ? -8 : -12;
    }

    private int attributePlusX() {
        // Plus squares sit at the panel's right edge, moved left by attributeRightShift.
        return attributePanelX() + attributePanelWidth() - attributeSquareSize() + attributeRightShift();
    }

    /**
     * Returns the attribute index whose plus square is under the mouse, or -1, using the same
     * geometry as drawAttributes.
     */
    private int attributePlusAt(double mouseX, double mouseY) {
        int squareSize = attributeSquareSize();
        int x = attributePlusX();
        int startY = attributeRowsY();
        for (int aspect = 0; aspect < ATTRIBUTE_COUNT; aspect++) {
            int y = startY + aspect * attributeRowSpacing();
            if (isInside(mouseX, mouseY, x, y, squareSize, squareSize)) {
                return aspect;
            }
        }
        return -1;
    }

    private int attributeValue(int aspect) {
        return switch (aspect) {
            case ATTRIBUTE_STRENGTH -> ClientShinobiProfileState.getStrength();
            case ATTRIBUTE_AGILITY -> ClientShinobiProfileState.getAgility();
            case ATTRIBUTE_INTELLIGENCE -> ClientShinobiProfileState.getIntelligence();
            default -> 0;
        };
    }

    private static String attributeNameKey(int aspect) {
        return switch (aspect) {
            case ATTRIBUTE_STRENGTH -> "gui.steve_way_of_shinobi.character.attribute.strength";
            case ATTRIBUTE_AGILITY -> "gui.steve_way_of_shinobi.character.attribute.agility";
            case ATTRIBUTE_INTELLIGENCE -> "gui.steve_way_of_shinobi.character.attribute.intelligence";
            default -> "gui.steve_way_of_shinobi.character.attribute.unknown";
        };
    }

    private static String attributeDescriptionKey(int aspect) {
        return switch (aspect) {
            case ATTRIBUTE_STRENGTH -> "gui.steve_way_of_shinobi.character.attribute.strength.desc";
            case ATTRIBUTE_AGILITY -> "gui.steve_way_of_shinobi.character.attribute.agility.desc";
            case ATTRIBUTE_INTELLIGENCE -> "gui.steve_way_of_shinobi.character.attribute.intelligence.desc";
            default -> "gui.steve_way_of_shinobi.character.attribute.unknown.desc";
        };
    }

    private void changePage(int delta) {
        // The target page is clamped, so pressing a disabled arrow cannot leave the range;
        // changing page ends any drag and refreshes the widgets.
        int next = Math.max(0, Math.min(PAGE_COUNT - 1, pageIndex + delta));
        if (next != pageIndex) {
            pageIndex = next;
            draggedTechniqueId = 0;
            updateNavigationButtons();
        }
    }

    /**
     * Recomputes widget visibility from the page and profile state; the shown code calls it from
     * init and changePage, so profile changes while a page is open show up at the next call.
     */
    private void updateNavigationButtons() {
        if (previousButton != null) {
            previousButton.active = pageIndex > 0;
        }
        if (nextButton != null) {
            nextButton.active = pageIndex < PAGE_COUNT - 1;
        }
        if (clearBindingsButton != null) {
            // The clear button is shown and usable only on the techniques page.
            clearBindingsButton.visible = pageIndex == 1;
            clearBindingsButton.active = pageIndex == 1;
        }
        boolean inuzukaCompanionPage = pageIndex == 3
            && ClientShinobiProfileState.getVillageIndex() == 2
            && ClientShinobiProfileState.getClanIndex() == 2;
        // Companion widgets need the companion page, the companion village and clan, and a
        // positive maximum health.
        boolean hasCompanion = inuzukaCompanionPage && ClientShinobiProfileState.getCompanionMaxHealth() > 0.0F;
        if (companionNameBox != null) {
            companionNameBox.setVisible(hasCompanion);
            companionNameBox.active = hasCompanion;
            // A blank name box is refilled with the current name when the companion page opens.
            if (inuzukaCompanionPage && companionNameBox.getValue().isBlank()) {
                companionNameBox.setValue(localizedCompanionName());
            }
        }
        if (companionRenameButton != null) {
            companionRenameButton.visible = hasCompanion;
            companionRenameButton.active = hasCompanion;
        }
        if (companionLevelButton != null) {
            companionLevelButton.visible = hasCompanion;
            // Level-up stays visible but is only active while the companion has points to spend.
            companionLevelButton.active = hasCompanion && ClientShinobiProfileState.getCompanionPoints() > 0;
        }
        if (companionRemoveButton != null) {
            companionRemoveButton.visible = hasCompanion;
            companionRemoveButton.active = hasCompanion;
        }
    }

    private boolean compactNavigation() {
        // Compact navigation starts below 220 pixels of height or 280 of width; compact content
        // uses larger limits, so it can apply without compact navigation.
        return pageHeight < 220 || pageWidth < 280;
    }

    private boolean compactContent() {
        return pageHeight < 285 || pageWidth < 380;
    }

    private boolean ultraCompactContent() {
        return pageHeight < 170;
    }

    private int sideMargin() {
        // Margin is one eighteenth of the page width, held between 12 and 24 pixels.
        return Math.max(12, Math.min(24, pageWidth / 18));
    }

    private int missionLineAdvance() {
        return font.lineHeight + (compactContent() ? 1 : 5);
    }

    private int techniqueLibraryY() {
        if (ultraCompactContent()) {
            return pageTop + 40;
        }
        return pageTop + (compactContent() ? 42 : 60);
    }

    private int techniqueLibraryHeight() {
        if (ultraCompactContent()) {
            // Library height in the compact layouts is a sixth of the page height, held to 18 to
            // 24 pixels (ultra compact) or 24 to 34 pixels (compact).
            return Math.max(18, Math.min(24, pageHeight / 6));
        }
        if (!compactContent()) {
            return 66;
        }
        return Math.max(24, Math.min(34, pageHeight / 6));
    }

    private int techniqueSlotsLabelY() {
        return techniqueLibraryY() + techniqueLibraryHeight() + (compactContent() ? 4 : 10);
    }

    private int techniqueFirstRowY() {
        // Slot rows begin one text line and 3 or 12 pixels below the slots label.
        return techniqueSlotsLabelY() + font.lineHeight + (compactContent() ? 3 : 12);
    }

    private int techniqueSlotSize() {
        int preferred = ultraCompactContent() ? 18 : compactContent() ? 20 : 26;
        // Slot size is the preferred size, limited to the cell width minus 6 and held to at least
        // 12.
        return Math.max(12, Math.min(preferred, techniqueCellWidth() - 6));
    }

    private int techniqueCellWidth() {
        int usable = Math.max(3, pageWidth - sideMargin() * 2);
        // A cell is a third of the width between the margins, held between 20 and 140 pixels.
        return Math.max(20, Math.min(140, usable / 3));
    }

    private int techniqueRowSpacing() {
        if (ultraCompactContent()) {
            return 30;
        }
        int slotSize = techniqueSlotSize();
        // Row spacing uses the height left under the first row, capped at 55 and held large enough
        // for a slot and its label. Example at the full 500 by 300 page: available = 262 - 157 -
        // 26 - 9 - 5 = 65, so spacing is 55.
        int contentBottom = pageTop + pageHeight - (compactNavigation() ? 10 : 38);
        int available = contentBottom - techniqueFirstRowY() - slotSize - font.lineHeight - 5;
        return Math.max(slotSize + font.lineHeight + 1, Math.min(55, available));
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges count as inside, right and bottom edges do not, so neighbouring boxes
        // never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private List<String> wrap(String text, int maxWidth) {
        List<String> result = new ArrayList<>();
        // Widths below 20 pixels are treated as 20.
        int safeWidth = Math.max(20, maxWidth);
        // Splitting on newlines with limit -1 keeps trailing empty paragraphs, and each empty
        // paragraph becomes a blank line.
        for (String paragraph : text.split("\\n", -1)) {
            if (paragraph.isEmpty()) {
                result.add("");
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                // A word starts a new line only when the current line is not empty, so a single
                // word wider than the limit stays whole on its own line.
                if (!line.isEmpty() && font.width(candidate) > safeWidth) {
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
        // Never returns an empty list, so callers always get at least one line.
        if (result.isEmpty()) {
            result.add("");
        }
        return result;
    }

    private String appendEllipsis(String line, int maxWidth) {
        String result = line;
        // Characters are cut from the end until the text plus the ellipsis fits; if nothing fits,
        // only the ellipsis is returned.
        while (!result.isEmpty() && font.width(result + "…") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "…";
    }

    private static void drawPage(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xFF050505);
        // Pages smaller than 8 pixels get only the outer fill, because the inner insets would
        // produce inverted rectangles.
        if (width < 8 || height < 8) {
            return;
        }
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFFA0A0A0);
        graphics.fill(x + 4, y + 4, x + width - 4, y + height - 4, 0xFF4A4A4A);
        graphics.fill(x + 6, y + 6, x + width - 6, y + height - 6, 0xFF2F2F2F);
        graphics.fill(x + 6, y + 6, x + width - 6, y + 7, COLOR_CLOTH);
        graphics.fill(x + 6, y + 6, x + 7, y + height - 6, COLOR_CLOTH);
        graphics.fill(x + 6, y + height - 7, x + width - 6, y + height - 6, 0xFF151515);
        graphics.fill(x + width - 7, y + 6, x + width - 6, y + height - 6, 0xFF151515);
    }

    private static void drawInventorySlot(GuiGraphicsExtractor graphics, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, 0xFF080808);
        // Each inner layer needs a minimum size so its inset stays inside the slot.
        if (size >= 4) {
            graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFFBDBDBD);
        }
        if (size >= 8) {
            graphics.fill(x + 3, y + 3, x + size - 3, y + size - 3, 0xFF474747);
        }
        if (size >= 12) {
            graphics.fill(x + 5, y + 5, x + size - 5, y + size - 5, 0xFF202020);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the book is open.
        return false;
    }

    private static String localizedCompanionName() {
        String raw = ClientShinobiProfileState.getCompanionName();
        // A missing or blank name, or the fixed default string, is replaced by the translated
        // default name, so the default shows in the player's language.
        if (raw == null || raw.isBlank() || "Собачка".equals(raw)) {
            return Component.translatable("entity.steve_way_of_shinobi.inuzuka_dog.default_name").getString();
        }
        return raw;
    }
}
