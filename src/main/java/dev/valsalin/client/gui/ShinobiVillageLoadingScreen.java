/*
 * Shows a dimmed overlay with a title and an animated dotted detail line while the chosen village
 * and clan are confirmed. On its second tick it sends one ConfirmShinobiPathPayload to the server
 * carrying both indices. The screen does not pause the game, ignores Escape and has a no-op
 * onClose, so the player cannot dismiss it.
 */
package dev.valsalin.client.gui;

import dev.valsalin.network.ConfirmShinobiPathPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class ShinobiVillageLoadingScreen extends ShinobiScreen {
	private final int villageIndex;
	private final int clanIndex;
	private int ticks;
	private boolean requestSent;

	public ShinobiVillageLoadingScreen(int villageIndex, int clanIndex) {
		super(Component.translatable("gui.steve_way_of_shinobi.shinobi_loading.title"));
		this.villageIndex = villageIndex;
		this.clanIndex = clanIndex;
	}

	@Override
	public void tick() {
		super.tick();
		ticks++;
		// requestSent makes the send happen once, on the second tick after the screen opens, even
		// though ticks keeps counting afterwards.
		if (!requestSent && ticks >= 2) {
			requestSent = true;
			ClientPlayNetworking.send(new ConfirmShinobiPathPayload(villageIndex, clanIndex));
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
		// 0x64 in the alpha byte makes this a translucent black layer over the whole screen, drawn
		// before the text.
		guiGraphics.fill(0, 0, width, height, 0x64000000);
		Component title = Component.translatable("gui.steve_way_of_shinobi.shinobi_loading.title");
		Component detail = Component.translatable("gui.steve_way_of_shinobi.shinobi_loading.detail");
		// Integer division cycles zero to three dots, changing every 10 ticks with a 40-tick
		// period; for example, ticks = 25 gives 25 / 10 = 2 and 2 % 4 = 2 dots.
		String dots = ".".repeat((ticks / 10) % 4);
		int centerX = width / 2;
		int centerY = height / 2;
		guiGraphics.text(font, title, centerX - font.width(title) / 2, centerY - 13, 0xFFFFFFFF, true);
		String detailText = detail.getString() + dots;
		guiGraphics.text(font, detailText, centerX - font.width(detailText) / 2, centerY + 7, 0xFFD6D6D6, false);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	@Override
	public void onClose() {
	}
}
