/*
 * Modal prompt for a team invitation. It shows the inviter's name and team number from the open
 * payload and offers Join and Decline buttons, each sending RespondPlayerTeamInvitePayload with
 * the inviter's UUID. Only the first response is sent; declining also closes the screen, while
 * accepting leaves it open.
 */
package dev.valsalin.client.gui;

import dev.valsalin.network.OpenPlayerTeamInvitePayload;
import dev.valsalin.network.RespondPlayerTeamInvitePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class PlayerTeamInviteScreen extends ShinobiScreen {
    private final OpenPlayerTeamInvitePayload invite;
    /**
     * Set by the first click so that a second press of either button sends nothing.
     */
    private boolean responded;

    public PlayerTeamInviteScreen(OpenPlayerTeamInvitePayload invite) {
        super(Component.translatable("gui.steve_way_of_shinobi.team_invite.title"));
        this.invite = invite;
    }

    @Override
    protected void init() {
        // Panel width is the window minus 24, kept within 220–300 px; the render method uses the
        // same formula so the buttons stay inside the panel.
        int panelWidth = Math.min(300, Math.max(220, this.width - 24));
        int x = (this.width - panelWidth) / 2;
        // The 108 px panel is centred, so its bottom is at height/2 + 54; the buttons span from 18
        // to 38 px below the centre.
        int y = this.height / 2 + 18;
        // Two equal buttons with 6 px margins and a 6 px gap; a 300 px panel gives (300-18)/2 =
        // 141 px each.
        int buttonWidth = (panelWidth - 18) / 2;
        addRenderableWidget(Button.builder(Component.translatable("gui.steve_way_of_shinobi.team_invite.join"), button -> respond(true))
                .bounds(x + 6, y, buttonWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.steve_way_of_shinobi.team_invite.decline"), button -> respond(false))
                .bounds(x + 12 + buttonWidth, y, buttonWidth, 20)
                .build());
    }

    private void respond(boolean accepted) {
        if (this.responded) return;
        this.responded = true;
        ClientPlayNetworking.send(new RespondPlayerTeamInvitePayload(this.invite.inviterUuid(), accepted));
        if (!accepted && this.minecraft != null) {
            this.minecraft.gui.setScreen(null);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, this.width, this.height, 0x88000000);
        int panelWidth = Math.min(300, Math.max(220, this.width - 24));
        int panelHeight = 108;
        int x = (this.width - panelWidth) / 2;
        int y = (this.height - panelHeight) / 2;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, 0xFF707070);
        graphics.fill(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, 0xFFC6C6C6);
        graphics.fill(x + 5, y + 5, x + panelWidth - 5, y + panelHeight - 5, 0xFFB8B8B8);

        Component title = Component.translatable("gui.steve_way_of_shinobi.team_invite.question", this.invite.inviterName());
        Component team = Component.translatable("gui.steve_way_of_shinobi.team_invite.team", this.invite.teamNumber());
        graphics.text(this.font, title, x + (panelWidth - this.font.width(title)) / 2, y + 22, 0xFF202020, false);
        graphics.text(this.font, team, x + (panelWidth - this.font.width(team)) / 2, y + 40, 0xFF404040, false);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
