/*
 * Draws a two-page book screen for a genin team from a snapshot string and sends team actions back
 * through Fabric client networking. Snapshot.parse turns the string into typed fields.
 * updateSnapshot replaces the snapshot, leaves number-entry mode and then calls updateControls to
 * recompute which widgets are visible and active. init builds every widget from layout(), and
 * extractRenderState calls layout() again each frame, so the drawn pages and the widget bounds use
 * the same geometry. Buttons never change team data locally: they only send payloads, and the
 * screen changes its team view only when updateSnapshot is called.
 */
package dev.valsalin.client.gui;

import dev.valsalin.network.CreateGeninTeamPayload;
import dev.valsalin.network.DisbandGeninTeamPayload;
import dev.valsalin.network.RemoveGeninTeamMemberPayload;
import dev.valsalin.network.SummonGeninTeamMemberPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public final class IchaIchaTeamScreen extends ShinobiScreen {
    /**
     * Field delimiter for the snapshot string. It holds no regex metacharacter, so split treats it
     * literally, but a field that contains this character would shift every later field's index.
     */
    private static final String SEP = "\u001F";
    /**
     * Cap on the book size in pixels; layout() shrinks the book below this on small windows.
     */
    private static final int MAX_BOOK_WIDTH = 520;
    private static final int MAX_BOOK_HEIGHT = 280;
    /**
     * Thickness of the dark page edge in drawPage; it is also used to inset the crease between the
     * pages.
     */
    private static final int BORDER = 3;
    /**
     * Never null, because both assignments go through Snapshot.parse, which always returns a
     * record even for null input.
     */
    private Snapshot snapshot;
    private Button createButton;
    private Button confirmButton;
    private Button summonMember1Button;
    private Button summonMember2Button;
    private Button removeMember1Button;
    private Button removeMember2Button;
    private Button disbandButton;
    private EditBox teamNumberBox;
    /**
     * Set by the create button and cleared only by updateSnapshot; while true and there is no
     * team, the number box and confirm button replace the create button.
     */
    private boolean enteringNumber;

    /**
     * The snapshot is parsed here so that updateControls has data when init runs; the widget
     * fields stay null until then.
     */
    public IchaIchaTeamScreen(String rawSnapshot) {
        super(Component.translatable("gui.steve_way_of_shinobi.team_book.title"));
        this.snapshot = Snapshot.parse(rawSnapshot);
    }

    /**
     * Resetting enteringNumber means a confirmed creation returns the left page to its normal view
     * once the new state arrives; updateControls null-checks each widget, so this works before
     * init too.
     */
    public void updateSnapshot(String rawSnapshot) {
        this.snapshot = Snapshot.parse(rawSnapshot);
        this.enteringNumber = false;
        this.updateControls();
    }

    @Override
    protected void init() {
        Layout book = this.layout();
        // The width is clamped to 90..132: a page width of 256 gives 222, which is capped at 132;
        // a page width of 100 gives 66, which is raised to 90.
        int buttonWidth = Math.min(132, Math.max(90, book.pageWidth() - 34));
        int bx = book.left() + (book.pageWidth() - buttonWidth) / 2;
        // This is 39 px above the book's bottom edge, so the 20 px-high button ends 19 px above
        // the bottom, inside the left page.
        int by = book.top() + book.bookHeight() - 39;
        this.createButton = this.addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.team_book.create_team"), button -> {
                    this.enteringNumber = true;
                    this.updateControls();
                }).bounds(bx, by, buttonWidth, 20).build());

        // The number box and confirm button share the create button's row, because updateControls
        // shows only one mode at a time.
        int fieldWidth = Math.min(74, Math.max(48, book.pageWidth() / 3));
        this.teamNumberBox = this.addRenderableWidget(new EditBox(this.font, bx, by, fieldWidth, 20,
                Component.translatable("gui.steve_way_of_shinobi.team_book.team_number")));
        // Four characters are enough for the full 1..9999 range that submitTeamNumber accepts.
        this.teamNumberBox.setMaxLength(4);
        // With buttonWidth 132 and fieldWidth 74, confirm starts 4 px after the box and is max(48,
        // 54) = 54 wide, so the pair spans the create button's width.
        this.confirmButton = this.addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.team_book.create"),
                button -> this.submitTeamNumber()).bounds(bx + fieldWidth + 4, by,
                        Math.max(48, buttonWidth - fieldWidth - 4), 20).build());

        int top = book.top() + 11;
        // Repeats drawTeamPage's vertical steps (title, blank line, +16 team, +14 village, +20
        // age, +15 roster header) to land on the slot 1 row. Slots 2 and 3 follow at +28 and +56,
        // which is where the member 1 and member 2 buttons sit, so spacing changes there must be
        // copied here.
        int rosterTop = top + this.font.lineHeight + this.font.lineHeight + 16 + 14 + 20 + 15;
        int summonWidth = 60;
        int removeWidth = 18;
        int buttonGap = 2;
        // Summon is right-aligned to the page's inner padding, and remove sits 2 px to its left on
        // the same row.
        int summonX = book.left() + book.pageWidth() - book.padding() - summonWidth;
        int removeX = summonX - buttonGap - removeWidth;
        // Index 1 and 2 refer to the two member slots, not to the player's own slot.
        this.summonMember1Button = this.addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.team_book.summon"),
                button -> ClientPlayNetworking.send(new SummonGeninTeamMemberPayload(1)))
                .bounds(summonX, rosterTop + 28, summonWidth, 18).build());
        this.summonMember2Button = this.addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.team_book.summon"),
                button -> ClientPlayNetworking.send(new SummonGeninTeamMemberPayload(2)))
                .bounds(summonX, rosterTop + 56, summonWidth, 18).build());
        this.removeMember1Button = this.addRenderableWidget(Button.builder(
                Component.literal("×").withStyle(ChatFormatting.RED),
                button -> ClientPlayNetworking.send(new RemoveGeninTeamMemberPayload(1)))
                .bounds(removeX, rosterTop + 28, removeWidth, 18).build());
        this.removeMember2Button = this.addRenderableWidget(Button.builder(
                Component.literal("×").withStyle(ChatFormatting.RED),
                button -> ClientPlayNetworking.send(new RemoveGeninTeamMemberPayload(2)))
                .bounds(removeX, rosterTop + 56, removeWidth, 18).build());

        int disbandWidth = Math.min(142, Math.max(112, book.pageWidth() - 40));
        // Disband is centred on the right page, 31 px above the bottom; drawHistoryPage reserves
        // its bottom 43 px when a team exists so the timeline stays above this button.
        int disbandX = book.rightPageX() + (book.pageWidth() - disbandWidth) / 2;
        int disbandY = book.top() + book.bookHeight() - 31;
        this.disbandButton = this.addRenderableWidget(Button.builder(
                Component.translatable("gui.steve_way_of_shinobi.team_book.disband").withStyle(ChatFormatting.DARK_RED),
                button -> ClientPlayNetworking.send(DisbandGeninTeamPayload.INSTANCE))
                .bounds(disbandX, disbandY, disbandWidth, 20).build());
        // Applies visibility from the current snapshot, because every widget above is created
        // visible by default.
        this.updateControls();
    }

    /**
     * Bad input is dropped without feedback: empty text, non-digits and values outside 1..9999
     * send nothing. For example "0042" sends 42, and "-5" parses but fails the range check.
     * enteringNumber stays set until a new snapshot arrives.
     */
    private void submitTeamNumber() {
        // Null only when called before init.
        if (this.teamNumberBox == null) {
            return;
        }
        String raw = this.teamNumberBox.getValue().trim();
        if (raw.isEmpty()) {
            return;
        }
        try {
            int number = Integer.parseInt(raw);
            if (number < 1 || number > 9999) {
                return;
            }
            ClientPlayNetworking.send(new CreateGeninTeamPayload(number));
        } catch (NumberFormatException ignored) {
        }
    }

    private void updateControls() {
        // A missing or unparsable team field becomes -1, so it counts as having no team; leader
        // status is ignored unless a team exists.
        boolean hasTeam = this.snapshot.teamNumber() > 0;
        boolean leader = hasTeam && this.snapshot.viewerIsLeader();
        if (this.createButton != null) {
            // The create button stays active but hidden while a number is being entered, so the
            // entry widgets take its place.
            this.createButton.visible = !hasTeam && !this.enteringNumber;
            this.createButton.active = !hasTeam;
        }
        if (this.teamNumberBox != null) {
            this.teamNumberBox.setVisible(!hasTeam && this.enteringNumber);
        }
        if (this.confirmButton != null) {
            this.confirmButton.visible = !hasTeam && this.enteringNumber;
            this.confirmButton.active = !hasTeam;
        }
        if (this.summonMember1Button != null) {
            // Summon needs a filled slot that holds a genin rather than a player; remove, below,
            // only needs a filled slot.
            boolean occupied = leader && !this.snapshot.member1Name().isBlank() && !this.snapshot.member1Player();
            this.summonMember1Button.visible = occupied;
            this.summonMember1Button.active = occupied;
        }
        if (this.summonMember2Button != null) {
            boolean occupied = leader && !this.snapshot.member2Name().isBlank() && !this.snapshot.member2Player();
            this.summonMember2Button.visible = occupied;
            this.summonMember2Button.active = occupied;
        }
        if (this.removeMember1Button != null) {
            boolean occupied = leader && !this.snapshot.member1Name().isBlank();
            this.removeMember1Button.visible = occupied;
            this.removeMember1Button.active = occupied;
        }
        if (this.removeMember2Button != null) {
            boolean occupied = leader && !this.snapshot.member2Name().isBlank();
            this.removeMember2Button.visible = occupied;
            this.removeMember2Button.active = occupied;
        }
        if (this.disbandButton != null) {
            this.disbandButton.visible = leader;
            this.disbandButton.active = leader;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Translucent black dims the view behind the book.
        graphics.fill(0, 0, this.width, this.height, 0x66000000);
        Layout book = this.layout();
        drawPage(graphics, book.left(), book.top(), book.pageWidth(), book.bookHeight());
        drawPage(graphics, book.rightPageX(), book.top(), book.pageWidth(), book.bookHeight());
        // The crease fills the gap between the two pages and stops BORDER-1 px short of the top
        // and bottom edges.
        int creaseX = book.left() + book.pageWidth();
        graphics.fill(creaseX, book.top() + BORDER - 1, creaseX + book.pageGap(),
                book.top() + book.bookHeight() - BORDER + 1, 0xFF6B4A2F);

        this.drawTeamPage(graphics, book);
        this.drawHistoryPage(graphics, book);
        // Widgets are drawn after the pages so that the buttons appear on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * With no team the page shows only the prompt and, while a number is being entered, a label 57
     * px above the bottom, which is 18 px above the number box.
     */
    private void drawTeamPage(GuiGraphicsExtractor graphics, Layout book) {
        int x = book.left() + book.padding();
        int right = book.left() + book.pageWidth() - book.padding();
        int y = book.top() + 11;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.info"), x, y,
                0xFF3A2A1B, false);
        // Adds a blank line under the title; init's rosterTop counts these same two line heights.
        y += this.font.lineHeight + this.font.lineHeight;
        if (this.snapshot.teamNumber() <= 0) {
            this.drawWrapped(graphics, Component.translatable("gui.steve_way_of_shinobi.team_book.not_created").getString(),
                    x, y, Math.max(20, right - x), 0xFF5B4630);
            if (this.enteringNumber) {
                graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.team_number_label"),
                        x, book.top() + book.bookHeight() - 57, 0xFF5B4630, false);
            }
            return;
        }
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.team",
                this.snapshot.teamNumber()), x, y, 0xFF4A3522, false);
        y += 16;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.village",
                localizeVillage(this.snapshot.village())), x, y, 0xFF5B4630, false);
        y += 14;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.age",
                this.snapshot.ageDays()), x, y, 0xFF5B4630, false);
        y += 20;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.roster"), x, y,
                0xFF4A3522, false);
        y += 15;
        // Slot 1 always shows the snapshot's player name with the player subtitle.
        this.drawSlot(graphics, x, y, 1, this.snapshot.playerName(),
                Component.translatable("gui.steve_way_of_shinobi.team_book.player").getString());
        y += 28;
        // An empty slot shows the empty label and the add hint; a filled slot shows the name and a
        // line with player or genin plus the member's day count.
        this.drawSlot(graphics, x, y, 2, this.snapshot.member1Name().isBlank()
                ? Component.translatable("gui.steve_way_of_shinobi.team_book.empty").getString()
                : this.snapshot.member1Name(),
                this.snapshot.member1Name().isBlank()
                        ? Component.translatable("gui.steve_way_of_shinobi.team_book.add_hint").getString()
                        : Component.translatable("gui.steve_way_of_shinobi.team_book.member_days",
                                this.snapshot.member1Player()
                                        ? Component.translatable("gui.steve_way_of_shinobi.team_book.player")
                                        : Component.translatable("gui.steve_way_of_shinobi.team_book.genin"),
                                this.snapshot.member1Days()).getString());
        y += 28;
        this.drawSlot(graphics, x, y, 3, this.snapshot.member2Name().isBlank()
                ? Component.translatable("gui.steve_way_of_shinobi.team_book.empty").getString()
                : this.snapshot.member2Name(),
                this.snapshot.member2Name().isBlank()
                        ? Component.translatable("gui.steve_way_of_shinobi.team_book.add_hint").getString()
                        : Component.translatable("gui.steve_way_of_shinobi.team_book.member_days",
                                this.snapshot.member2Player()
                                        ? Component.translatable("gui.steve_way_of_shinobi.team_book.player")
                                        : Component.translatable("gui.steve_way_of_shinobi.team_book.genin"),
                                this.snapshot.member2Days()).getString());
    }

    /**
     * Draws an 18 px framed box with the slot number, the name to its right and the subtitle 11 px
     * lower; the callers' 28 px row step leaves a 10 px gap between rows.
     */
    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, int slot, String name, String sub) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF7B6547);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFFDCC89A);
        graphics.text(this.font, Component.literal(Integer.toString(slot)), x + 6, y + 5, 0xFF3B2B20, false);
        graphics.text(this.font, Component.literal(name), x + 24, y, 0xFF3A2A1B, false);
        graphics.text(this.font, Component.literal(sub), x + 24, y + 11, 0xFF7A6247, false);
    }

    private void drawHistoryPage(GuiGraphicsExtractor graphics, Layout book) {
        int x = book.rightPageX() + book.padding();
        int right = book.rightPageX() + book.pageWidth() - book.padding();
        int y = book.top() + 11;
        // With a team, 43 px stays clear for the disband button (31 px above the bottom and 20 px
        // high), leaving a 12 px margin; without a team the 11 px margin matches the top inset.
        int bottom = book.top() + book.bookHeight() - (this.snapshot.teamNumber() > 0 ? 43 : 11);
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.history"), x, y,
                0xFF3A2A1B, false);
        y += this.font.lineHeight + this.font.lineHeight;
        if (this.snapshot.teamNumber() <= 0) {
            this.drawWrapped(graphics, Component.translatable("gui.steve_way_of_shinobi.team_book.history_empty").getString(),
                    x, y, Math.max(20, right - x), 0xFF5B4630);
            return;
        }
        // One day-count row for the player, then one each for the members that are present, so the
        // timeline header moves up when slots are empty.
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.days",
                this.snapshot.playerName(), this.snapshot.ageDays()), x, y, 0xFF4A3522, false);
        y += 14;
        if (!this.snapshot.member1Name().isBlank()) {
            graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.days",
                    this.snapshot.member1Name(), this.snapshot.member1Days()), x, y, 0xFF4A3522, false);
            y += 14;
        }
        if (!this.snapshot.member2Name().isBlank()) {
            graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.days",
                    this.snapshot.member2Name(), this.snapshot.member2Days()), x, y, 0xFF4A3522, false);
            y += 14;
        }
        y += 6;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_book.timeline"), x, y, 0xFF4A3522, false);
        y += 14;
        // The scissor clips the timeline to the box between the header and the bottom limit, in
        // addition to the manual fit checks below.
        graphics.enableScissor(x, y, right, bottom);
        // Each stored line is localized, then wrapped. The inner break only stops wrapping the
        // current line; the outer check after the 2 px paragraph gap then ends the whole loop once
        // no further line fits.
        for (String line : this.snapshot.history().split("\\n")) {
            for (String wrapped : this.wrap(localizeHistoryLine(line), Math.max(20, right - x))) {
                if (y + this.font.lineHeight > bottom) {
                    break;
                }
                graphics.text(this.font, wrapped, x, y, 0xFF6A5138, false);
                y += this.font.lineHeight + 2;
            }
            y += 2;
            if (y + this.font.lineHeight > bottom) {
                break;
            }
        }
        graphics.disableScissor();
    }

    /**
     * Returns the pixel height drawn: the number of wrapped lines times (lineHeight + 2).
     */
    private int drawWrapped(GuiGraphicsExtractor graphics, String text, int x, int y, int width, int color) {
        int used = 0;
        for (String line : this.wrap(text, width)) {
            graphics.text(this.font, line, x, y + used, color, false);
            used += this.font.lineHeight + 2;
        }
        return used;
    }

    /**
     * Greedy word wrap by rendered font width. A word wider than the limit is never split and gets
     * its own line. Runs of spaces produce empty words, which are joined back as extra spaces. For
     * example, if "a bb" fits but "a bb ccc" does not, the result is ["a bb", "ccc"].
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> result = new ArrayList<>();
        int safeWidth = Math.max(20, maxWidth);
        // The -1 limit keeps blank and trailing empty paragraphs, so each one becomes an empty
        // line.
        for (String paragraph : text.split("\\n", -1)) {
            if (paragraph.isEmpty()) {
                result.add("");
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                // The first word on a line is always accepted, even if it is too wide; a line is
                // flushed only when it is non-empty and the next word would overflow it.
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

    // Maps history entries written in Russian to translatable text; unknown lines are shown as they are.
    private static String localizeHistoryLine(String raw) {
        // Null becomes an empty string, and blank lines are returned unchanged so they keep their
        // spacing in the timeline.
        if (raw == null || raw.isBlank()) {
            return raw == null ? "" : raw;
        }
        // Each pattern must match the whole line. The captured day and team number are passed as
        // string arguments to the translation key.
        Matcher matcher = Pattern.compile("^День (\\d+): команда №(\\d+) создана\\.$").matcher(raw);
        if (matcher.matches()) {
            return Component.translatable("gui.steve_way_of_shinobi.team_book.history.created",
                    matcher.group(1), matcher.group(2)).getString();
        }
        // The name group matches any characters, so a name that contains the surrounding words
        // still matches, because the anchored suffix decides the match.
        matcher = Pattern.compile("^День (\\d+): (.+) вступил в команду\\.$").matcher(raw);
        if (matcher.matches()) {
            return Component.translatable("gui.steve_way_of_shinobi.team_book.history.joined",
                    matcher.group(1), matcher.group(2)).getString();
        }
        // Three groups are captured: the day, the member's name and the number of days the member
        // served, all passed in that order.
        matcher = Pattern.compile("^День (\\d+): (.+) покинул команду \\((\\d+) дн\\.\\)\\.$").matcher(raw);
        if (matcher.matches()) {
            return Component.translatable("gui.steve_way_of_shinobi.team_book.history.left",
                    matcher.group(1), matcher.group(2), matcher.group(3)).getString();
        }
        matcher = Pattern.compile("^День (\\d+): команда №(\\d+) распущена\\.$").matcher(raw);
        if (matcher.matches()) {
            return Component.translatable("gui.steve_way_of_shinobi.team_book.history.disbanded",
                    matcher.group(1), matcher.group(2)).getString();
        }
        // Lines that match none of the four forms are shown verbatim.
        return raw;
    }

    /**
     * Each of the five villages is accepted in either Cyrillic or Latin spelling; null maps to the
     * none key. Snapshot.strAt never yields null, so a missing field arrives as an empty string
     * and is shown literally by the default branch.
     */
    private static net.minecraft.network.chat.Component localizeVillage(String raw) {
        if (raw == null) {
            return net.minecraft.network.chat.Component.translatable("village.steve_way_of_shinobi.none");
        }
        return switch (raw) {
            case "Суна", "Suna" -> net.minecraft.network.chat.Component.translatable("village.steve_way_of_shinobi.suna");
            case "Ива", "Iwa" -> net.minecraft.network.chat.Component.translatable("village.steve_way_of_shinobi.iwa");
            case "Коноха", "Konoha" -> net.minecraft.network.chat.Component.translatable("village.steve_way_of_shinobi.konoha");
            case "Кумо", "Kumo" -> net.minecraft.network.chat.Component.translatable("village.steve_way_of_shinobi.kumo");
            case "Kiri", "Кири" -> net.minecraft.network.chat.Component.translatable("village.steve_way_of_shinobi.kiri");
            default -> net.minecraft.network.chat.Component.literal(raw);
        };
    }

    /**
     * Draws three nested fills: a dark outer rectangle, a light body inset by BORDER and a lighter
     * core inset 4..7 px. For a 256x280 page, 256/20 = 12 is capped to a 7 px inset; pages under 8
     * px in either dimension get only the dark fill.
     */
    private static void drawPage(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xFF3B2B20);
        if (width < 8 || height < 8) {
            return;
        }
        graphics.fill(x + BORDER, y + BORDER, x + width - BORDER, y + height - BORDER, 0xFFE7D7AD);
        int inner = Math.min(7, Math.max(4, Math.min(width, height) / 20));
        graphics.fill(x + inner, y + inner, x + width - inner, y + height - inner, 0xFFF1E4C1);
    }

    /**
     * Fits the book inside the window with at least 4 px on each side. Example: an 854x480 window
     * gives a 520x280 book, gap 8, padding 12, left 167, top 100, page width (520-8)/2 = 256 and
     * right page x 167+256+8 = 431.
     */
    private Layout layout() {
        int bookWidth = Math.min(MAX_BOOK_WIDTH, Math.max(1, this.width - 8));
        int bookHeight = Math.min(MAX_BOOK_HEIGHT, Math.max(1, this.height - 8));
        // Books narrower than 320 px use a tighter gap and padding so the text still has room.
        int gap = bookWidth < 320 ? 4 : 8;
        int padding = bookWidth < 320 ? 7 : 12;
        int left = (this.width - bookWidth) / 2;
        int top = (this.height - bookHeight) / 2;
        int pageWidth = Math.max(1, (bookWidth - gap) / 2);
        return new Layout(left, top, pageWidth, bookHeight, gap, padding, left + pageWidth + gap);
    }

    /**
     * Geometry shared by drawing and widget placement; rightPageX is always left + pageWidth +
     * pageGap.
     */
    private record Layout(int left, int top, int pageWidth, int bookHeight, int pageGap, int padding, int rightPageX) {
    }

    /**
     * Component order follows the field indexes in parse, from 0 (team number) through 11 (member
     * 2 kind).
     */
    private record Snapshot(
            int teamNumber,
            String village,
            int ageDays,
            String playerName,
            String member1Name,
            int member1Days,
            String member2Name,
            int member2Days,
            String history,
            boolean viewerIsLeader,
            boolean member1Player,
            boolean member2Player) {
        // Fields arrive joined by SEP; missing or malformed fields fall back to defaults.
        static Snapshot parse(String raw) {
            // The -1 limit keeps trailing empty fields, so the indexes stay aligned. Null input
            // yields an empty array, so every field falls back: team -1 (no team), empty strings,
            // zero days and false flags.
            String[] parts = raw == null ? new String[0] : raw.split(SEP, -1);
            return new Snapshot(
                    intAt(parts, 0, -1),
                    strAt(parts, 1),
                    intAt(parts, 2, 0),
                    strAt(parts, 3),
                    strAt(parts, 4),
                    intAt(parts, 5, 0),
                    strAt(parts, 6),
                    intAt(parts, 7, 0),
                    strAt(parts, 8),
                    "1".equals(strAt(parts, 9)),
                    "player".equals(strAt(parts, 10)),
                    "player".equals(strAt(parts, 11)));
        }

        private static String strAt(String[] parts, int index) {
            // Out-of-range indexes give an empty string rather than an exception.
            return index >= 0 && index < parts.length ? parts[index] : "";
        }

        /**
         * Returns the fallback for an absent field or any text that is not a plain integer; an
         * empty field, for example, throws NumberFormatException and takes the fallback.
         */
        private static int intAt(String[] parts, int index, int fallback) {
            if (index < 0 || index >= parts.length) {
                return fallback;
            }
            try {
                return Integer.parseInt(parts[index]);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
    }
}
