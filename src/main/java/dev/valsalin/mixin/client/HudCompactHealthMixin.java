/*
 * Draws the health bar as a single row in which each row stands for 20 HP. The current health
 * picks which row is shown, and a multiplier label marks rows above the first. A HEAD hook clears
 * the captured position. The argument rewrite on the hearts call records that position and the
 * row. A TAIL hook then draws the label. All three are optional through require = 0.
 */
package dev.valsalin.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * バニラの体力ハートを1段20HPの表示へ置き換える。
 */
@Mixin(Hud.class)
public abstract class HudCompactHealthMixin {
    /**
     * 20 HP is one row of ten hearts.
     */
    private static final int HEALTH_PER_ROW = 20;

    /**
     * Integer.MIN_VALUE marks a position that has not been captured yet; the TAIL hook draws
     * nothing while either coordinate is still unset.
     */
    @Unique
    private int shinobi$heartX = Integer.MIN_VALUE;
    @Unique
    private int shinobi$heartY = Integer.MIN_VALUE;
    @Unique
    private int shinobi$heartLayer = 1;

    /**
     * The capture is reset every frame, so if extractHearts is not reached this time, the label
     * does not reuse last frame's position.
     */
    @Inject(method = "extractPlayerHealth(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V", at = @At("HEAD"), require = 0)
    private void shinobi$resetCompactHealthCapture(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        shinobi$heartX = Integer.MIN_VALUE;
        shinobi$heartY = Integer.MIN_VALUE;
        shinobi$heartLayer = 1;
    }

    @ModifyArgs(
        method = "extractPlayerHealth(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/Hud;extractHearts(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/world/entity/player/Player;IIIIFIIIZ)V"
        ),
        require = 0
    )
    private void shinobi$compactHeartArguments(Args args) {
        // Negative health is raised to 0, and the maximum is raised to at least 1 so the row math
        // below always has a positive capacity.
        int currentHealth = Math.max(0, (Integer) args.get(7));
        int oldHealth = Math.max(0, (Integer) args.get(8));
        float realMaxHealth = Math.max(1.0F, (Float) args.get(6));
        // Example: health 45 with max 50 gives layer (45+19)/20 = 3, floor 40, and maxLayer
        // (50+19)/20 = 3.
        int layer = activeLayer(currentHealth);
        int layerFloor = (layer - 1) * HEALTH_PER_ROW;
        int maxLayer = activeLayer((int) Math.ceil(realMaxHealth));

        // Continuing the example, 45-40 shows 5 HP in the row. Old health above the row is capped
        // at 20, and old health below the floor is shown as 0.
        int visibleCurrent = clampToRow(currentHealth - layerFloor);
        int visibleOld = clampToRow(oldHealth - layerFloor);
        // Lower rows are full at 20. The top row shows only what is left, so max 50 on layer 3
        // gives min(20, 50-40) = 10, and this is never less than 1.
        int visibleLayerCapacity = layer < maxLayer
            ? HEALTH_PER_ROW
            : Math.max(1, Math.min(
                HEALTH_PER_ROW,
                (int) Math.ceil(realMaxHealth) - layerFloor
            ));

        // The x and y captured here are where the TAIL hook places the multiplier.
        shinobi$heartX = (Integer) args.get(2);
        shinobi$heartY = (Integer) args.get(3);
        shinobi$heartLayer = layer;

        // 行の高さを1段分に固定する。
        args.set(4, 10);

        int regenIndex = (Integer) args.get(5);
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        // This applies only while Byakugo is released and the player is below full health. For max
        // 60, the range is ceil(65) = 65, so the index runs 0 to 64 with tickCount.
        if (minecraft.player != null
            && dev.valsalin.client.animation.HandSealInput.isByakugoReleased(minecraft.player.getUUID())
            && minecraft.player.getHealth() < minecraft.player.getMaxHealth()) {
            // 白豪解放中はバニラの再生効果と同じ計算でハートを波打たせる。
            int vanillaStyleRange = Math.max(1, (int) Math.ceil(realMaxHealth + 5.0F));
            regenIndex = minecraft.player.tickCount % vanillaStyleRange;
        }
        // A negative index is left unchanged. Otherwise the index is folded onto the one row, so
        // 27 becomes 7.
        if (regenIndex >= 0) {
            args.set(5, regenIndex % HEALTH_PER_ROW);
        }
        // 表示上の最大HPと現在HPを現在段の範囲へ収める。
        args.set(6, (float) visibleLayerCapacity);
        args.set(7, visibleCurrent);
        args.set(8, visibleOld);
        // 吸収量は描かない。
        args.set(9, 0);
    }

    @Inject(method = "extractPlayerHealth(Lnet/minecraft/client/gui/GuiGraphicsExtractor;)V", at = @At("TAIL"), require = 0)
    private void shinobi$drawCompactHealthMultiplier(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // No label is drawn for the first row, or when the hearts call never ran this frame.
        if (shinobi$heartLayer <= 1
            || shinobi$heartX == Integer.MIN_VALUE
            || shinobi$heartY == Integer.MIN_VALUE) {
            return;
        }

        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        String multiplier = "x" + Integer.toString(shinobi$heartLayer);
        // The text width is subtracted, so the label's right edge sits 3 pixels left of the
        // hearts, on the same y, in opaque light grey with a shadow.
        graphics.text(
            minecraft.font,
            multiplier,
            shinobi$heartX - minecraft.font.width(multiplier) - 3,
            shinobi$heartY,
            0xFFD8D8D8,
            true
        );
    }

    @Unique
    private static int activeLayer(int health) {
        // This is ceiling division by 20 with a minimum of 1: health 20 gives 1, 21 gives 2, and 0
        // or less gives 1.
        return health <= 0 ? 1 : Math.max(1, (health + HEALTH_PER_ROW - 1) / HEALTH_PER_ROW);
    }

    @Unique
    private static int clampToRow(int health) {
        return Math.max(0, Math.min(HEALTH_PER_ROW, health));
    }
}
