/*
 * Runs at the end of AvatarRenderer.extractRenderState and clears the render state's hat, jacket,
 * sleeve and pants flags according to the items in the four armor slots. Flags are only ever set
 * to false, so the rules from several slots add up: a layer is hidden if any worn item hides it.
 * PlayerModelHandSealMixin later turns these flags into part visibility.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.item.ModItems;
import dev.valsalin.item.ShinobiOverlayHider;
import dev.valsalin.item.ShinobiVest;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 보호대, 조끼 또는 ShinobiOverlayHider 장비를 입었을 때
 * 플레이어 모델의 오버레이 레이어를 숨긴다.
 */
@Mixin(AvatarRenderer.class)
public abstract class ShinobiVestOverlayMixin {

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void shinobi$hideProtectorAndVestOverlays(Avatar avatar, AvatarRenderState state,
                                                       float partialTick, CallbackInfo ci) {
        // Empty slots are skipped, so an unworn slot never changes a flag.
        if (!state.headEquipment.isEmpty()) {
            Item headItem = state.headEquipment.getItem();
            // These two protectors hide the hat by item identity, and they still go through the
            // general rules below.
            if (headItem == ModItems.DESERT_PROTECTOR || headItem == ModItems.KUMOGAKURE_PROTECTOR) {
                state.showHat = false;
            }
            applyOverlayRules(state, headItem);
        }
        // ShinobiVest를 입으면 가슴/팔 오버레이를 숨긴다
        if (!state.chestEquipment.isEmpty()) {
            Item chestItem = state.chestEquipment.getItem();
            // Any ShinobiVest, including subclasses, hides the jacket and both sleeves but leaves
            // the pants visible.
            if (chestItem instanceof ShinobiVest) {
                state.showJacket      = false;
                state.showLeftSleeve  = false;
                state.showRightSleeve = false;
            }
            applyOverlayRules(state, chestItem);
        }
        if (!state.legsEquipment.isEmpty()) {
            applyOverlayRules(state, state.legsEquipment.getItem());
        }
        if (!state.feetEquipment.isEmpty()) {
            applyOverlayRules(state, state.feetEquipment.getItem());
        }
    }

    private static void applyOverlayRules(AvatarRenderState state, Item item) {
        // Items that do not implement ShinobiOverlayHider are ignored; each hider flag can only
        // clear a layer, never show one again.
        if (item instanceof ShinobiOverlayHider hider) {
            if (hider.hidesHat()) state.showHat = false;
            if (hider.hidesJacket()) state.showJacket = false;
            if (hider.hidesLeftSleeve()) state.showLeftSleeve = false;
            if (hider.hidesRightSleeve()) state.showRightSleeve = false;
            if (hider.hidesLeftPants()) state.showLeftPants = false;
            if (hider.hidesRightPants()) state.showRightPants = false;
        }
    }
}
