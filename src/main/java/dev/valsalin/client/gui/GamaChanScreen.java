/*
 * Container screen that draws its whole background from flat fills. These are a bevelled 176 by
 * 173 panel, a divider line, a 5 by 2 grid of ten slot frames, and below the divider three rows of
 * nine frames with a separate row of nine. The constructor centres the title and places the
 * inventory label at y 78, just above the lower frames at 91.
 */
package dev.valsalin.client.gui;

import dev.valsalin.inventory.GamaChanMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class GamaChanScreen extends AbstractContainerScreen<GamaChanMenu> {
    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 173;

    public GamaChanScreen(GamaChanMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, PANEL_WIDTH, PANEL_HEIGHT);
        this.titleLabelX = (this.imageWidth - this.font.width(this.title)) / 2;
        this.titleLabelY = 8;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 78;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = this.leftPos;
        int top = this.topPos;
        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, 0xFF373737);
        graphics.fill(left + 1, top + 1, left + this.imageWidth - 1, top + this.imageHeight - 1, 0xFFFFFFFF);
        graphics.fill(left + 3, top + 3, left + this.imageWidth - 3, top + this.imageHeight - 3, 0xFFC6C6C6);
        graphics.fill(left + 7, top + 70, left + this.imageWidth - 7, top + 71, 0xFF8B8B8B);

        // Each index maps to column index % 5 and row index / 5. Index 7, for example, lands at
        // column 2, row 1, which is x left + 80 and y top + 44.
        for (int walletSlot = 0; walletSlot < 10; walletSlot++) {
            int column = walletSlot % 5;
            int row = walletSlot / 5;
            int slotX = left + 44 + column * 18;
            int slotY = top + 26 + row * 18;
            drawSlotFrame(graphics, slotX, slotY);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotFrame(graphics, left + 8 + column * 18, top + 91 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            // This single row at 149 sits 4 pixels below the three rows above, which end at 91 + 3
            // * 18 = 145.
            drawSlotFrame(graphics, left + 8 + column * 18, top + 149);
        }
    }

    /**
     * Fills a dark 18 by 18 square, then white from the inner top-left corner, then dark again
     * from one pixel further in. This leaves a one-pixel white line along the inner top and left
     * edges.
     */
    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
        graphics.fill(x, y, x + 17, y + 17, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
    }
}
