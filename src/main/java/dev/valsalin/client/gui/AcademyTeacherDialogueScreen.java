/*
 * Client screen for talking to an academy teacher villager, identified by its entity id. On each
 * init it picks a dialogue step from the player's rank and two quest states, sets the teacher's
 * reply and rebuilds up to two answer buttons. A button either moves to another step or sends a
 * numbered AcademyTeacherDialogueActionPayload to the server. relayout derives the panel,
 * portrait, dialogue box and button geometry from the screen size, and extractRenderState draws
 * from those fields. Closing sends the close action at most once.
 */
package dev.valsalin.client.gui;

import dev.valsalin.client.ClientShinobiProfileState;
import dev.valsalin.client.quest.ClientQuestState;
import dev.valsalin.network.AcademyTeacherDialogueActionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;

public final class AcademyTeacherDialogueScreen extends ShinobiScreen {
    /**
     * Upper bounds on the panel size; on smaller screens relayout shrinks the panel to fit inside
     * OUTER_MARGIN on every side.
     */
    private static final int MAX_PANEL_WIDTH = 610;
    private static final int MAX_PANEL_HEIGHT = 300;
    private static final int OUTER_MARGIN = 8;
    /**
     * Largest portrait edge; relayout and extractRenderState both scale it down to a sixth of the
     * panel width, but never below 36.
     */
    private static final int PORTRAIT_SIZE = 88;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * ARGB colours; the backdrop has partial alpha, so the world stays visible behind the panel.
     */
    private static final int BACKDROP = 0x99000000;
    private static final int PANEL_BORDER = 0xFF050505;
    private static final int PANEL_OUTER = 0xFFA0A0A0;
    private static final int PANEL_INNER = 0xFF2F2F2F;
    private static final int PANEL_LINE = 0xFF777777;
    private static final int PORTRAIT_BG = 0xFF202020;
    private static final int TEXT = 0xFFF4F4F4;
    private static final int TEXT_FADE = 0xFFD8D8D8;
    private static final int SPEAKER_PLAYER = 0xFF7FD7FF;
    private static final int SPEAKER_TEACHER = 0xFFFFD85A;

    /**
     * Entity id of the villager being talked to; it is sent in every action payload and used to
     * look the villager up for its portrait.
     */
    private final int teacherEntityId;
    /**
     * The current teacher line, replaced by each dialogue step and drawn wrapped inside the
     * dialogue box.
     */
    private Component teacherReply = Component.empty();
    /**
     * Null when the current step offers fewer buttons; relayout checks both before placing them.
     */
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * These flags make the close action and the reward claim go out at most once for this screen
     * instance.
     */
    private boolean closeSent;
    private boolean rewardClaimSent;
    /**
     * Layout results written by relayout and read by the draw methods; they stay zero until the
     * first relayout runs.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int dialogueX;
    private int dialogueY;
    private int dialogueWidth;
    private int dialogueHeight;

    public AcademyTeacherDialogueScreen(int teacherEntityId) {
        super(Component.translatable("gui.steve_way_of_shinobi.academy_teacher.title"));
        this.teacherEntityId = teacherEntityId;
    }

    /**
     * Players of rank 1 or higher only ever get the casual greeting; the quest states are read
     * only below that rank. Because this runs each time the screen is initialised, the chosen step
     * follows the latest client quest state, not any earlier button press.
     */
    @Override
    protected void init() {
        if (ClientShinobiProfileState.getRank() >= 1) {
            showCasualGreeting();
            return;
        }

        // Quest states: 0 = not taken, 1 = in progress, anything else = done
        int firstState = ClientQuestState.getState(1);
        int finalState = ClientQuestState.getState(2);
        // The final quest is only looked at once the first one is finished. For example, first = 2
        // and final = 1 gives the clone reminder.
        if (firstState == 0) {
            showGreeting();
        } else if (firstState == 1) {
            showActiveQuestReminder();
        } else if (finalState == 0) {
            showChakraControlLesson();
        } else if (finalState == 1) {
            showBunshinReminder();
        } else {
            showFinalExamPassed();
        }
    }

    /**
     * Entry step for a player who has not started; the first button moves to the exam explanation
     * without contacting the server.
     */
    private void showGreeting() {
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.greeting");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.want_genin"),
                button -> showExamExplanation(),
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.goodbye"),
                button -> onClose()
        );
    }

    /**
     * Offers only the accept button; the only other way out is closing the screen, which still
     * sends the close action.
     */
    private void showExamExplanation() {
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.exam_clone_requirement");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.accept_stands"),
                button -> acceptFirstQuest(),
                null,
                null
        );
    }

    /**
     * Sends the accept action, then shows the confirmation right away without waiting for the
     * server to change the quest state.
     */
    private void acceptFirstQuest() {
        // Action 1: accept the first quest
        ClientPlayNetworking.send(new AcademyTeacherDialogueActionPayload(
                teacherEntityId,
                1
        ));
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.quest_accepted");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.goodbye"),
                button -> onClose(),
                null,
                null
        );
    }

    private void showActiveQuestReminder() {
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.quest_active");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.goodbye"),
                button -> onClose(),
                null,
                null
        );
    }

    /**
     * Shown once the first quest is done and the final one has not been taken; accepting sends
     * action 2 through startBunshinTest.
     */
    private void showChakraControlLesson() {
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.chakra_control_lesson");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.accept_bunshin_test"),
                button -> startBunshinTest(),
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.goodbye"),
                button -> onClose()
        );
    }

    private void startBunshinTest() {
        // Action 2: accept the final quest
        ClientPlayNetworking.send(new AcademyTeacherDialogueActionPayload(
                teacherEntityId,
                2
        ));
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.bunshin_test_started");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.goodbye"),
                button -> onClose(),
                null,
                null
        );
    }

    private void showBunshinReminder() {
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.bunshin_test_active");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.goodbye"),
                button -> onClose(),
                null,
                null
        );
    }

    /**
     * The flag stops a repeated claim when this step is shown again on the same screen, for
     * example after init runs again. A new screen instance starts with the flag cleared and will
     * send the claim again.
     */
    private void showFinalExamPassed() {
        if (!rewardClaimSent) {
            rewardClaimSent = true;
            // Action 3: claim the final reward
            ClientPlayNetworking.send(new AcademyTeacherDialogueActionPayload(
                    teacherEntityId,
                    3
            ));
        }
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.exam_passed");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.thanks"),
                button -> onClose(),
                null,
                null
        );
    }

    private void showCasualGreeting() {
        teacherReply = Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.casual_greeting");
        rebuildButtons(
                Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player.goodbye"),
                button -> onClose(),
                null,
                null
        );
    }

    /**
     * Removes every widget, then adds a 160-wide button for each text and handler pair in which
     * both are non-null. The zero position and the width are placeholders that relayout replaces
     * with the dialogue column. Passing null for the secondary pair leaves one button, which
     * relayout places alone at the bottom.
     */
    private void rebuildButtons(Component primaryText, Button.OnPress primaryPress, Component secondaryText, Button.OnPress secondaryPress) {
        clearWidgets();
        primaryButton = null;
        secondaryButton = null;
        if (primaryText != null && primaryPress != null) {
            primaryButton = addRenderableWidget(Button.builder(primaryText, primaryPress).bounds(0, 0, 160, BUTTON_HEIGHT).build());
        }
        if (secondaryText != null && secondaryPress != null) {
            secondaryButton = addRenderableWidget(Button.builder(secondaryText, secondaryPress).bounds(0, 0, 160, BUTTON_HEIGHT).build());
        }
        relayout();
    }

    /**
     * Sends the close action before the parent closes the screen.
     */
    @Override
    public void onClose() {
        sendDialogueClose();
        super.onClose();
    }

    /**
     * Covers the screen going away without onClose, such as another screen replacing it.
     */
    @Override
    public void removed() {
        sendDialogueClose();
        super.removed();
    }

    /**
     * Both onClose and removed can reach this method for the same closing, so only the first call
     * sends action 4 and later calls return at once.
     */
    private void sendDialogueClose() {
        if (closeSent) {
            return;
        }
        closeSent = true;
        // Action 4: dialogue closed
        ClientPlayNetworking.send(new AcademyTeacherDialogueActionPayload(
                teacherEntityId,
                4
        ));
    }

    /**
     * Returning false keeps the game running while the dialogue is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * After the parent handles the new size, the geometry is recomputed from the new width and
     * height.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        relayout();
    }

    /**
     * While font is still null the screen has not been initialised with a size, so no layout is
     * done.
     */
    private void relayout() {
        if (font == null) {
            return;
        }
        // Example for a 427 by 240 screen with two buttons: the panel is 411 by 224 at (8, 8) and
        // the portrait is 68 with padding 11. The left portrait ends at 87 and the right one
        // starts at 340. The dialogue column is at x 99 and y 50 with width 229, the buttons start
        // at y 177, and the dialogue height is 118.
        int availableWidth = Math.max(1, this.width - OUTER_MARGIN * 2);
        int availableHeight = Math.max(1, this.height - OUTER_MARGIN * 2);
        panelWidth = Math.min(MAX_PANEL_WIDTH, availableWidth);
        panelHeight = Math.min(MAX_PANEL_HEIGHT, availableHeight);
        panelLeft = (this.width - panelWidth) / 2;
        panelTop = (this.height - panelHeight) / 2;

        // Same portrait formulas as in extractRenderState; both must change together, or the
        // dialogue column will no longer line up with the portraits.
        int portraitSize = Math.min(PORTRAIT_SIZE, Math.max(36, panelWidth / 6));
        int portraitPadding = Math.max(8, Math.min(14, panelWidth / 36));
        int leftPortraitRight = panelLeft + portraitPadding + portraitSize;
        int rightPortraitLeft = panelLeft + panelWidth - portraitPadding - portraitSize;
        int dialogueGap = 12;
        dialogueX = leftPortraitRight + dialogueGap;
        // The column is at least 54 wide; on very narrow panels this minimum takes priority over
        // the gap to the right portrait.
        dialogueWidth = Math.max(54, rightPortraitLeft - dialogueGap - dialogueX);
        dialogueY = panelTop + 42;

        int buttonGap = 5;
        // A missing secondary counts as one button, so a lone primary button sits with its top 30
        // pixels above the panel bottom.
        int buttonCount = secondaryButton == null ? 1 : 2;
        int buttonsHeight = buttonCount * BUTTON_HEIGHT + (buttonCount - 1) * buttonGap;
        int firstButtonY = panelTop + panelHeight - buttonsHeight - 10;

        if (primaryButton != null) {
            primaryButton.setPosition(dialogueX, firstButtonY);
            primaryButton.setWidth(dialogueWidth);
        }
        if (secondaryButton != null) {
            secondaryButton.setPosition(dialogueX, firstButtonY + BUTTON_HEIGHT + buttonGap);
            secondaryButton.setWidth(dialogueWidth);
        }

        // The box reaches down to 9 pixels above the first button but keeps a 68 pixel minimum
        // even when less space is left.
        dialogueHeight = Math.max(68, firstButtonY - dialogueY - 9);
    }

    /**
     * Draws back to front: backdrop, panel, portrait frames, heads, names, title and rule,
     * dialogue box, and lastly the widgets through the parent, so the buttons sit on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, BACKDROP);
        drawPanel(graphics);

        // Recomputed every frame with the same formulas relayout used to place the dialogue
        // column.
        int portraitSize = Math.min(PORTRAIT_SIZE, Math.max(36, panelWidth / 6));
        int portraitPadding = Math.max(8, Math.min(14, panelWidth / 36));
        int portraitY = panelTop + 48;
        int leftPortraitX = panelLeft + portraitPadding;
        int rightPortraitX = panelLeft + panelWidth - portraitPadding - portraitSize;
        drawPortraitFrame(graphics, leftPortraitX, portraitY, portraitSize, portraitSize);
        drawPortraitFrame(graphics, rightPortraitX, portraitY, portraitSize, portraitSize);

        if (minecraft != null && minecraft.player != null) {
            drawMovingHead(graphics, leftPortraitX + 3, portraitY + 3, portraitSize - 6, mouseX, mouseY, minecraft.player);
        }
        // If there is no level, or the id is not a Villager, the right portrait frame stays empty.
        Villager teacher = findTeacher();
        if (teacher != null) {
            // The teacher gets the mouse x mirrored across the screen, while the player on the
            // left uses it as is.
            drawMovingHead(graphics, rightPortraitX + 3, portraitY + 3, portraitSize - 6, width - mouseX, mouseY, teacher);
        }

        Component playerName = minecraft != null && minecraft.player != null
                ? minecraft.player.getName()
                : Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.player_label");
        drawCentered(graphics, playerName, leftPortraitX + portraitSize / 2, portraitY + portraitSize + 7, SPEAKER_PLAYER);
        drawCentered(graphics, Component.translatable("entity.steve_way_of_shinobi.academy_teacher"), rightPortraitX + portraitSize / 2,
                portraitY + portraitSize + 7, SPEAKER_TEACHER);

        Component title = Component.translatable("gui.steve_way_of_shinobi.academy_teacher.conversation");
        drawCentered(graphics, title, panelLeft + panelWidth / 2, panelTop + 13, TEXT);
        graphics.fill(panelLeft + 12, panelTop + 29, panelLeft + panelWidth - 12, panelTop + 30, PANEL_LINE);

        drawDialogueBox(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Nested fills inset by 2, 4 and 6 pixels give a layered border, then one-pixel lines run
     * along the inner top and left edges.
     */
    private void drawPanel(GuiGraphicsExtractor graphics) {
        graphics.fill(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL_BORDER);
        graphics.fill(panelLeft + 2, panelTop + 2, panelLeft + panelWidth - 2, panelTop + panelHeight - 2, PANEL_OUTER);
        graphics.fill(panelLeft + 4, panelTop + 4, panelLeft + panelWidth - 4, panelTop + panelHeight - 4, 0xFF4A4A4A);
        graphics.fill(panelLeft + 6, panelTop + 6, panelLeft + panelWidth - 6, panelTop + panelHeight - 6, PANEL_INNER);
        graphics.fill(panelLeft + 6, panelTop + 6, panelLeft + panelWidth - 6, panelTop + 7, PANEL_LINE);
        graphics.fill(panelLeft + 6, panelTop + 6, panelLeft + 7, panelTop + panelHeight - 6, PANEL_LINE);
    }

    private void drawPortraitFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xFF090909);
        graphics.fill(x, y, x + width, y + height, 0xFFAAAAAA);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF454545);
        graphics.fill(x + 4, y + 4, x + width - 4, y + height - 4, PORTRAIT_BG);
    }

    /**
     * The scissor limits drawing to the portrait square, while the entity is laid out in a larger
     * box that runs past its sides and well below it, so only the upper part shows. For the 62
     * pixel area of a 68 portrait, the padding is 20, the top offset 22, the bottom 140 below y
     * and the scale 82.
     */
    private void drawMovingHead(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int size,
            int mouseX,
            int mouseY,
            LivingEntity entity
    ) {
        graphics.enableScissor(x, y, x + size, y + size);
        int renderPadding = Math.max(18, size / 3);
        int renderBottom = y + size + Math.max(78, size);
        InventoryScreen.extractEntityInInventoryFollowsMouse(
                graphics,
                x - renderPadding,
                y - Math.max(22, size / 4),
                x + size + renderPadding,
                renderBottom,
                Math.max(74, size + 20),
                0.0F,
                mouseX,
                mouseY,
                entity
        );
        // Disabling the scissor here stops the clip from cutting off everything drawn afterwards.
        graphics.disableScissor();
    }

    /**
     * Draws the framed box at the laid-out rectangle, a speaker label and a thin rule under it,
     * then the reply wrapped with 9 pixels of inner margin on each side, hence the width minus 18.
     */
    private void drawDialogueBox(GuiGraphicsExtractor graphics) {
        int x0 = dialogueX;
        int y0 = dialogueY;
        int x1 = dialogueX + dialogueWidth;
        int y1 = dialogueY + dialogueHeight;

        graphics.fill(x0, y0, x1, y1, 0xFF080808);
        graphics.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF9A9A9A);
        graphics.fill(x0 + 3, y0 + 3, x1 - 3, y1 - 3, 0xFF3A3A3A);
        graphics.fill(x0 + 5, y0 + 5, x1 - 5, y1 - 5, 0xFF292929);

        int textX = x0 + 9;
        int textY = y0 + 8;
        graphics.text(font, Component.translatable("dialogue.steve_way_of_shinobi.academy_teacher.speaker"), textX, textY, SPEAKER_TEACHER, true);
        graphics.fill(textX, textY + font.lineHeight + 2, x1 - 9, textY + font.lineHeight + 3, 0xFF656565);
        // The height for the reply subtracts the speaker line and the margins; the floors of 20
        // wide and 12 tall keep wrapping working in very small boxes.
        drawWrapped(graphics, teacherReply, textX, textY + font.lineHeight + 7, Math.max(20, dialogueWidth - 18),
                Math.max(12, dialogueHeight - font.lineHeight - 20), TEXT_FADE);
    }

    /**
     * Lines are spaced lineHeight + 2 apart; the first line whose bottom would pass y + maxHeight
     * ends the loop, and the rest of the reply is not shown.
     */
    private void drawWrapped(GuiGraphicsExtractor graphics, Component text, int x, int y, int wrapWidth, int maxHeight, int color) {
        int lineY = y;
        for (String line : wrap(text.getString(), wrapWidth)) {
            if (lineY + font.lineHeight > y + maxHeight) {
                break;
            }
            graphics.text(font, line, x, lineY, color, false);
            lineY += font.lineHeight + 2;
        }
    }

    /**
     * Greedy word wrap on the plain string: each newline starts a new paragraph, and words are
     * added to the line until the next one would push its width past safeWidth.
     */
    private List<String> wrap(String text, int wrapWidth) {
        List<String> lines = new ArrayList<>();
        int safeWidth = Math.max(20, wrapWidth);
        // The -1 limit keeps trailing empty paragraphs, so blank lines in the text stay as empty
        // lines.
        for (String paragraph : text.split("\\n", -1)) {
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                // Words are never split: a word wider than safeWidth on its own still becomes a
                // line by itself, because the overflow check only applies to a non-empty line.
                if (!line.isEmpty() && font.width(candidate) > safeWidth) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            if (!line.isEmpty()) {
                lines.add(line.toString());
            }
        }
        return lines;
    }

    /**
     * Looks the id up in the client level on every frame; returns null when there is no level or
     * the entity is not a Villager.
     */
    private Villager findTeacher() {
        if (minecraft == null || minecraft.level == null) {
            return null;
        }
        Entity entity = minecraft.level.getEntity(teacherEntityId);
        return entity instanceof Villager villager ? villager : null;
    }

    /**
     * Centres the text by subtracting half its width, rounded down by integer division.
     */
    private void drawCentered(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int color) {
        graphics.text(font, text, centerX - font.width(text) / 2, y, color, false);
    }
}
