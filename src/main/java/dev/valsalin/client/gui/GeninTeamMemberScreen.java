/*
 * Shows a centered dossier panel for one team member, built from an OpenGeninTeamMemberPayload,
 * with one button that asks the server to switch that member between following and wandering. A
 * click sends SetGeninTeamModePayload with the negated current following flag but changes nothing
 * locally, so the label changes only when updateInfo delivers a new payload. init and
 * extractRenderState each work out the same panel geometry, so the button lines up with the drawn
 * panel only while both use the same width formula and 190-pixel height.
 */
package dev.valsalin.client.gui;

import dev.valsalin.network.OpenGeninTeamMemberPayload;
import dev.valsalin.network.SetGeninTeamModePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class GeninTeamMemberScreen extends ShinobiScreen {
    /**
     * Replaced by updateInfo and read by the click handler at click time, so each click toggles
     * from the latest payload received.
     */
    private OpenGeninTeamMemberPayload info;
    private Button modeButton;

    public GeninTeamMemberScreen(OpenGeninTeamMemberPayload info) {
        super(Component.translatable("gui.steve_way_of_shinobi.team_member.title"));
        this.info = info;
    }

    public void updateInfo(OpenGeninTeamMemberPayload info) {
        this.info = info;
        updateModeButton();
    }

    @Override
    protected void init() {
        // Width is clamped to 220..300; for example, a 260-wide screen gives 236 with left 12, and
        // screens narrower than 220 get a panel wider than themselves.
        int panelWidth = Math.min(300, Math.max(220, this.width - 24));
        int left = (this.width - panelWidth) / 2;
        int top = (this.height - 190) / 2;
        // The button spans the panel minus 28-pixel side margins and sits 135 pixels below the
        // panel top, under the text rows.
        this.modeButton = this.addRenderableWidget(Button.builder(
                        modeLabel(),
                        button -> ClientPlayNetworking.send(new SetGeninTeamModePayload(info.memberUuid(), !info.following())))
                .bounds(left + 28, top + 135, panelWidth - 56, 22)
                .build());
    }

    private Component modeLabel() {
        return Component.translatable(info.following()
                ? "gui.steve_way_of_shinobi.team_member.follow"
                : "gui.steve_way_of_shinobi.team_member.wander");
    }

    private void updateModeButton() {
        // The button is null before init runs; init later builds its label from whatever info is
        // current.
        if (this.modeButton != null) {
            this.modeButton.setMessage(modeLabel());
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The screen is dimmed first, then three nested fills inset by 0, 3 and 7 pixels draw the
        // border, the rim and the face.
        graphics.fill(0, 0, this.width, this.height, 0x77000000);
        int panelWidth = Math.min(300, Math.max(220, this.width - 24));
        int panelHeight = 190;
        int left = (this.width - panelWidth) / 2;
        int top = (this.height - panelHeight) / 2;
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        graphics.fill(left, top, right, bottom, 0xFF34271E);
        graphics.fill(left + 3, top + 3, right - 3, bottom - 3, 0xFFE4D2A5);
        graphics.fill(left + 7, top + 7, right - 7, bottom - 7, 0xFFF1E4C1);

        // The header sits 18 pixels below the top, then a 25-pixel gap and four rows 18 pixels
        // apart, so the last row lands at top+97, clear of the button at top+135.
        int x = left + 22;
        int y = top + 18;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_member.dossier"), x, y, 0xFF3A2A1B, false);
        y += 25;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_member.name", info.name()), x, y, 0xFF4A3522, false);
        y += 18;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_member.rank", info.rank()), x, y, 0xFF4A3522, false);
        y += 18;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_member.village", localizeVillage(info.village())), x, y, 0xFF4A3522, false);
        y += 18;
        graphics.text(this.font, Component.translatable("gui.steve_way_of_shinobi.team_member.element", localizeElement(info.element())), x, y, 0xFF4A3522, false);
        // This is called last so that widgets such as the mode button draw over the panel.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private static Component localizeVillage(String raw) {
        // A null village shows the "none" key, whereas a null element renders as empty text.
        if (raw == null) {
            return Component.translatable("village.steve_way_of_shinobi.none");
        }
        // English and Russian spellings map to the same key; any other value is shown verbatim as
        // a literal.
        MutableComponent component = switch (raw) {
            case "Konoha", "Коноха" -> Component.translatable("village.steve_way_of_shinobi.konoha");
            case "Suna", "Суна" -> Component.translatable("village.steve_way_of_shinobi.suna");
            case "Iwa", "Ива" -> Component.translatable("village.steve_way_of_shinobi.iwa");
            case "Kumo", "Кумо" -> Component.translatable("village.steve_way_of_shinobi.kumo");
            case "Kiri", "Кири" -> Component.translatable("village.steve_way_of_shinobi.kiri");
            default -> Component.literal(raw);
        };
        return component;
    }

    private static Component localizeElement(String raw) {
        if (raw == null) {
            return Component.literal("");
        }
        MutableComponent component = switch (raw) {
            case "Fire", "Огонь" -> Component.translatable("element.steve_way_of_shinobi.fire");
            case "Water", "Вода" -> Component.translatable("element.steve_way_of_shinobi.water");
            case "Earth", "Земля" -> Component.translatable("element.steve_way_of_shinobi.earth");
            case "Wind", "Ветер" -> Component.translatable("element.steve_way_of_shinobi.wind");
            case "Lightning", "Молния" -> Component.translatable("element.steve_way_of_shinobi.lightning");
            case "Taijutsu", "Тайдзюцу" -> Component.translatable("element.steve_way_of_shinobi.taijutsu");
            default -> Component.literal(raw);
        };
        return component;
    }
}
