/*
 * Container screen for the pants pouch menu. It draws a flat grey panel, ten pouch slot frames in
 * a 5×2 grid, and frames for the player's inventory and hotbar, while the base class renders the
 * items at the menu's slot positions. Each empty pouch slot shows a dimmed picture of the item
 * type meant for that slot.
 */
package dev.valsalin.client.gui;

import dev.valsalin.inventory.PantsPouchMenu;
import dev.valsalin.item.ModItems;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class PantsPouchScreen extends AbstractContainerScreen<PantsPouchMenu> {
    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 173;

    private final ItemStack shurikenGhost = new ItemStack(ModItems.SHURIKEN);
    private final ItemStack kunaiGhost = new ItemStack(ModItems.KUNAI);
    private final ItemStack explosiveTagGhost = new ItemStack(ModItems.KIBAKUFUDA);
    private final ItemStack smokeBombGhost = new ItemStack(ModItems.SMOKE_BOMB);

    public PantsPouchScreen(PantsPouchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, PANEL_WIDTH, PANEL_HEIGHT);
        // Centres the title over the 176 px panel; the inventory label sits just below the divider
        // at y 70.
        this.titleLabelX = (this.imageWidth - this.font.width(this.title)) / 2;
        this.titleLabelY = 8;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 78;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractBackground(graphics, mouseX, mouseY, delta);

        int left = this.leftPos;
        int top = this.topPos;

        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, 0xFF373737);
        graphics.fill(left + 1, top + 1, left + this.imageWidth - 1, top + this.imageHeight - 1, 0xFFFFFFFF);
        graphics.fill(left + 3, top + 3, left + this.imageWidth - 3, top + this.imageHeight - 3, 0xFFC6C6C6);
        graphics.fill(left + 7, top + 70, left + this.imageWidth - 7, top + 71, 0xFF8B8B8B);

        // The first ten menu slots are treated as the pouch; these frames, 18 px apart from (44,
        // 26), need to line up with where the menu places those slots.
        for (int pouchSlot = 0; pouchSlot < 10; pouchSlot++) {
            int column = pouchSlot % 5;
            int row = pouchSlot / 5;
            int x = left + 44 + column * 18;
            int y = top + 26 + row * 18;
            drawSlotFrame(graphics, x, y);
            if (!this.menu.getSlot(pouchSlot).hasItem()) {
                drawGhost(graphics, ghostForSlot(pouchSlot), x + 1, y + 1);
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(graphics, left + 8 + column * 18, top + 91 + row * 18);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawSlotFrame(graphics, left + 8 + column * 18, top + 149);
        }
    }

    private ItemStack ghostForSlot(int slot) {
        // Slots 0–4 show shuriken, 5–6 kunai, 7–8 explosive tags and 9 a smoke bomb.
        if (slot < 5) return shurikenGhost;
        if (slot < 7) return kunaiGhost;
        if (slot < 9) return explosiveTagGhost;
        return smokeBombGhost;
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        // Bevel effect: a dark outer 18 px square, a white top-left edge, and a grey fill that
        // leaves that edge visible.
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
        graphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
    }

    private static void drawGhost(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        graphics.item(stack, x, y);
        // A mostly opaque black fill over the icon marks it as a placeholder rather than a real
        // item.
        graphics.fill(x, y, x + 16, y + 16, 0xB0000000);
    }
}
