/*
 * Draws a chakra bar of orb icons beside the food bar, with optional Byakugo diamonds, active-mode
 * icons and a jump-cooldown readout stacked above it, all from one HUD callback that initialize
 * registers. Each frame it reads ClientChakraState, ClientByakugoState and HandSealInput, so the
 * display is only as current as they are, and it changes none of them. Each orb stands for 2
 * chakra and a row of 10 orbs for 20. Values past one row show as the current row plus an "xN"
 * multiplier. The only state kept here is the jump-cooldown pair, set through updateJumpCooldown
 * and showJumpCooldown.
 */
package dev.valsalin.client;

import dev.valsalin.client.animation.HandSealInput;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudStatusBarHeightRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ChakraHud {

    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "chakra_bar");
    private static final Identifier FULL = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/gui/chakra/chakra_full.png");
    private static final Identifier HALF = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/gui/chakra/chakra_half.png");
    private static final Identifier EMPTY = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/gui/chakra/chakra_empty.png");
    private static final int ORB_SIZE = 8;
    private static final int ORB_SPACING = 9;
    private static final int ORBS_PER_ROW = 10;
    /**
     * One orb holds two chakra units (full or half texture), so one row covers 20 units.
     */
    private static final int CHAKRA_PER_ROW = ORBS_PER_ROW * 2;
    private static int jumpCooldownTicks;
    /**
     * Turned on by showJumpCooldown and cleared only when the tick count reaches zero, so once
     * shown the readout stays for the rest of that cooldown.
     */
    private static boolean jumpCooldownVisible;

    private ChakraHud() {
    }

    public static void initialize() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.FOOD_BAR, HUD_ID, (graphics, deltaTracker) -> {
            // Nothing is drawn while chakra is locked, and the height registered at the end of
            // initialize is 0 then, so no space is reserved.
            if (!ClientChakraState.isUnlocked()) {
                return;
            }

            // Negative values clamp to 0 and the max to at least 1, so displayCapacity below is
            // always at least 1.
            int chakra = Math.max(0, ClientChakraState.getChakra());
            int previous = Math.max(0, ClientChakraState.getPreviousChakra());
            int maxChakra = Math.max(1, ClientChakraState.getMaxChakra());
            // Example: chakra 45 gives layer ceil(45 / 20) = 3 and layerFloor 40, so visibleChakra
            // is 5: two full orbs, one half orb, the rest empty.
            int layer = activeLayer(chakra);
            int layerFloor = (layer - 1) * CHAKRA_PER_ROW;
            // Capacity covers the current chakra even when it exceeds the max, so an over-full
            // value still gets a row to show in.
            int displayCapacity = Math.max(maxChakra, chakra);
            int maxLayer = activeLayer(displayCapacity);
            int visibleChakra = clampToRow(chakra - layerFloor);
            int visiblePrevious = clampToRow(previous - layerFloor);
            // Rows below the top layer are always full width, and only the top row is trimmed.
            // Example: max 50 at chakra 45 leaves 50 - 40 = 10 units on layer 3, so 5 orbs are
            // drawn.
            int visibleLayerCapacity = layer < maxLayer
                    ? CHAKRA_PER_ROW
                    : Math.max(1, Math.min(CHAKRA_PER_ROW, displayCapacity - layerFloor));
            // Rounds up so an odd capacity still gets its last orb, and at least one orb is always
            // drawn.
            int visibleOrbCount = Math.max(1, (visibleLayerCapacity + 1) / 2);
            // The rightmost orb's right edge sits 91 pixels right of screen centre, and later orbs
            // run leftward from it.
            int rightX = graphics.guiWidth() / 2 + 91 - ORB_SIZE;
            // The vertical position comes from the height registry entry for this id, added at the
            // end of initialize.
            int baseY = graphics.guiHeight() - HudStatusBarHeightRegistry.getHeight(HUD_ID);

            for (int i = 0; i < visibleOrbCount; i++) {
                int x = rightX - i * ORB_SPACING;
                int unitFloor = i * 2;
                // Orb i covers units 2i+1 and 2i+2. It is full at 2i+2 or more, half at exactly
                // 2i+1, and empty otherwise.
                Identifier texture = visibleChakra >= unitFloor + 2
                        ? FULL
                        : visibleChakra == unitFloor + 1 ? HALF : EMPTY;
                int yOffset = 0;
                if (ClientChakraState.isRecoveryAnimating()) {
                    // An orb bounces if it was not full before the recovery and now holds some
                    // chakra. If the previous value sat on a lower layer, visiblePrevious clamps
                    // to 0 and every filled orb on this row counts as changed.
                    boolean orbChanged = visiblePrevious < unitFloor + 2 && visibleChakra > unitFloor;
                    // Adding i puts neighbouring orbs out of phase, and each changed orb lifts one
                    // pixel on every other tick of the countdown.
                    if (orbChanged && ((ClientChakraState.getRecoveryAnimationTicks() + i) & 1) == 0) {
                        yOffset = -1;
                    }
                }
                graphics.blit(
                        RenderPipelines.GUI_TEXTURED,
                        texture,
                        x,
                        baseY + yOffset,
                        0.0F,
                        0.0F,
                        ORB_SIZE,
                        ORB_SIZE,
                        ORB_SIZE,
                        ORB_SIZE);
            }

            if (layer > 1) {
                // The multiplier sits 3 pixels left of the leftmost drawn orb, so it follows the
                // trimmed row width.
                int leftmostOrbX = rightX - (visibleOrbCount - 1) * ORB_SPACING;
                String multiplier = "x" + layer;
                graphics.text(
                        Minecraft.getInstance().font,
                        multiplier,
                        leftmostOrbX - Minecraft.getInstance().font.width(multiplier) - 3,
                        baseY,
                        0xFFD8D8D8,
                        true);
            }

            // Returns the number of diamond rows drawn (0 or 1), which lifts the mode icons and
            // cooldown text clear of them.
            int byakugoRows = drawByakugoDiamonds(graphics, rightX, baseY);

            Minecraft client = Minecraft.getInstance();
            boolean kairikiActive = client.player != null
                    && HandSealInput.isChakuraKyokaKairikiActive(client.player.getUUID());
            boolean jigokuzukiActive = client.player != null
                    && HandSealInput.isJigokuzukiActive(client.player.getUUID());
            int activeModeIcons = (kairikiActive ? 1 : 0) + (jigokuzukiActive ? 1 : 0);
            // Icons sit 13 pixels above the orb row, plus one orb spacing per diamond row.
            int iconY = baseY - 13 - byakugoRows * ORB_SPACING;
            if (activeModeIcons > 0) {
                // Centres the icons: a single icon starts 5 pixels left of centre, and a pair
                // starts 11 left with the second icon 13 further right.
                int iconX = graphics.guiWidth() / 2 - (activeModeIcons == 2 ? 11 : 5);
                if (kairikiActive) {
                    drawKairikiFist(graphics, iconX, iconY);
                    iconX += 13;
                }
                if (jigokuzukiActive) {
                    drawJigokuzukiPalm(graphics, iconX, iconY);
                }
            }
            if (jumpCooldownVisible && jumpCooldownTicks > 0) {
                // Converts ticks to tenths of a second at 20 ticks per second, rounding up. For
                // example, 25 ticks gives (250 + 19) / 20 = 13, passed as 1 and 3. The floor of 1
                // keeps the last tick from reading as zero.
                int tenths = Math.max(1, (jumpCooldownTicks * 10 + 19) / 20);
                String cooldown = Component.translatable(
                        "gui.steve_way_of_shinobi.hud.seconds_short",
                        tenths / 10,
                        tenths % 10).getString();
                int textX = (graphics.guiWidth() - Minecraft.getInstance().font.width(cooldown)) / 2;
                // The text goes above whichever element is topmost: the mode icons if any, else
                // the diamond row, else the orb row.
                int cooldownY = activeModeIcons > 0
                        ? iconY - Minecraft.getInstance().font.lineHeight - 2
                        : byakugoRows > 0
                        ? baseY - byakugoRows * ORB_SPACING - Minecraft.getInstance().font.lineHeight - 4
                        : baseY - Minecraft.getInstance().font.lineHeight - 3;
                graphics.text(
                        Minecraft.getInstance().font,
                        cooldown,
                        textX,
                        cooldownY,
                        0xFFFFFFFF,
                        false);
            }
        });
        // Reserves 10 pixels on the right-hand status stack only while chakra is unlocked.
        HudStatusBarHeightRegistry.addRight(HUD_ID, player -> ClientChakraState.isUnlocked() ? 10 : 0);
    }

    /**
     * Negative input counts as 0. Reaching 0 hides the readout, so the next cooldown stays hidden
     * until showJumpCooldown is called again.
     */
    public static void updateJumpCooldown(int remainingTicks) {
        jumpCooldownTicks = Math.max(0, remainingTicks);
        if (jumpCooldownTicks == 0) {
            jumpCooldownVisible = false;
        }
    }

    /**
     * Has no effect unless updateJumpCooldown has already stored a positive count, so update must
     * come before show.
     */
    public static void showJumpCooldown() {
        if (jumpCooldownTicks > 0) {
            jumpCooldownVisible = true;
        }
    }

    /**
     * Draws only the topmost layer of diamonds, ten per row. For example, 23 diamonds give layer
     * 22 / 10 + 1 = 3 and floor 20, so 3 diamonds and an "x3" label. Returns 0 and draws nothing
     * when not slotted or when the count is 0.
     */
    private static int drawByakugoDiamonds(GuiGraphicsExtractor graphics, int rightX, int baseY) {
        if (!ClientByakugoState.isSlotted()) {
            return 0;
        }
        int total = Math.max(0, ClientByakugoState.getDiamonds());
        if (total <= 0) {
            return 0;
        }
        int layer = (total - 1) / ORBS_PER_ROW + 1;
        int layerFloor = (layer - 1) * ORBS_PER_ROW;
        int visible = Math.max(1, Math.min(ORBS_PER_ROW, total - layerFloor));
        // One row above the orbs: 11 pixels up clears the 8-pixel orb with a gap.
        int y = baseY - 11;
        for (int i = 0; i < visible; i++) {
            drawByakugoDiamond(graphics, rightX - i * ORB_SPACING, y);
        }
        if (layer > 1) {
            int leftmost = rightX - (visible - 1) * ORB_SPACING;
            String multiplier = "x" + layer;
            graphics.text(
                    Minecraft.getInstance().font,
                    multiplier,
                    leftmost - Minecraft.getInstance().font.width(multiplier) - 3,
                    y,
                    0xFFFF8BC7,
                    true);
        }
        return 1;
    }

    /**
     * Builds an 8 by 8 diamond from rectangles. Later fills paint over earlier ones, so the
     * outline goes first, then the pink body, then the one-pixel highlight.
     */
    private static void drawByakugoDiamond(GuiGraphicsExtractor graphics, int x, int y) {
        int outline = 0xFF68204F;
        int pink = 0xFFE65CAC;
        int light = 0xFFFFA7D7;
        graphics.fill(x + 3, y + 0, x + 5, y + 1, outline);
        graphics.fill(x + 2, y + 1, x + 6, y + 2, outline);
        graphics.fill(x + 1, y + 2, x + 7, y + 6, outline);
        graphics.fill(x + 2, y + 6, x + 6, y + 7, outline);
        graphics.fill(x + 3, y + 7, x + 5, y + 8, outline);

        graphics.fill(x + 3, y + 1, x + 5, y + 2, pink);
        graphics.fill(x + 2, y + 2, x + 6, y + 6, pink);
        graphics.fill(x + 3, y + 6, x + 5, y + 7, pink);
        graphics.fill(x + 3, y + 2, x + 4, y + 4, light);
    }

    /**
     * Same layering: shadow block first, then the blue shape over it, then the light marks on top.
     */
    private static void drawKairikiFist(GuiGraphicsExtractor graphics, int x, int y) {
        int shadow = 0xFF173E91;
        int blue = 0xFF2F78FF;
        int light = 0xFF79AEFF;
        graphics.fill(x + 1, y + 1, x + 9, y + 8, shadow);
        graphics.fill(x + 2, y + 0, x + 4, y + 4, blue);
        graphics.fill(x + 4, y + 0, x + 6, y + 4, blue);
        graphics.fill(x + 6, y + 1, x + 8, y + 4, blue);
        graphics.fill(x + 1, y + 3, x + 8, y + 7, blue);
        graphics.fill(x + 3, y + 7, x + 8, y + 9, blue);
        graphics.fill(x + 0, y + 4, x + 3, y + 7, blue);
        graphics.fill(x + 2, y + 1, x + 3, y + 3, light);
        graphics.fill(x + 4, y + 1, x + 5, y + 3, light);
        graphics.fill(x + 6, y + 2, x + 7, y + 3, light);
    }

    /**
     * Same layering: shadow first, then the cyan shape, then the light marks.
     */
    private static void drawJigokuzukiPalm(GuiGraphicsExtractor graphics, int x, int y) {
        int shadow = 0xFF287B91;
        int cyan = 0xFF66E6FF;
        int light = 0xFFB8F6FF;
        graphics.fill(x + 2, y + 3, x + 8, y + 9, shadow);
        graphics.fill(x + 3, y + 0, x + 4, y + 5, cyan);
        graphics.fill(x + 5, y + 0, x + 6, y + 5, cyan);
        graphics.fill(x + 7, y + 1, x + 8, y + 5, cyan);
        graphics.fill(x + 1, y + 2, x + 2, y + 6, cyan);
        graphics.fill(x + 2, y + 4, x + 8, y + 8, cyan);
        graphics.fill(x + 0, y + 5, x + 3, y + 7, cyan);
        graphics.fill(x + 3, y + 4, x + 4, y + 7, light);
        graphics.fill(x + 5, y + 3, x + 6, y + 6, light);
    }

    /**
     * Ceiling division by 20 with a floor of layer 1. Thus 20 maps to 1 and 21 to 2, so an exact
     * multiple shows a full lower row rather than an empty new one.
     */
    private static int activeLayer(int value) {
        return value <= 0 ? 1 : Math.max(1, (value + CHAKRA_PER_ROW - 1) / CHAKRA_PER_ROW);
    }

    /**
     * Limits a layer-relative amount to 0..20: a value from a lower layer becomes 0 and one from a
     * higher layer becomes a full row.
     */
    private static int clampToRow(int value) {
        return Math.max(0, Math.min(CHAKRA_PER_ROW, value));
    }
}
