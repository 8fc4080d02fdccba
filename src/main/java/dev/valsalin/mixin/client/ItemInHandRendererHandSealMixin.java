/*
 * Narrows both first-person hands horizontally and shifts them in proportion to hand seal pose
 * progress. The HEAD hook pushes one pose and records that it did so. The RETURN hook pops it only
 * when that flag is set. This keeps the push and pop paired for every call.
 */
package dev.valsalin.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.HandSealInput;

import net.minecraft.client.renderer.ItemInHandRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 印を結ぶ間、一人称の両手を横に縮めて中央へ寄せる。
 */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererHandSealMixin {
	/**
	 * Records whether the HEAD hook pushed a pose, so the RETURN hook pops exactly when a push
	 * happened.
	 */
	@Unique
	private boolean shinobi$handSealPosePushed;

	@Inject(method = "submitHandsWithItems", at = @At("HEAD"))
	private void shinobi$beginHandSealFirstPerson(
		float frameInterp,
		PoseStack poseStack,
		net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector,
		net.minecraft.client.player.LocalPlayer player,
		int lightCoords,
		CallbackInfo ci
	) {
		// Clearing the flag first ensures a skipped push never leads to a pop.
		shinobi$handSealPosePushed = false;
		float progress = HandSealInput.getPoseProgressFor(player.getUUID());
		// Progress of 0.001 or less counts as no pose, and the stack is left untouched.
		if (progress <= 0.001F) {
			return;
		}

		poseStack.pushPose();
		shinobi$handSealPosePushed = true;
		// At full progress, xScale is 1 - 0.42 = 0.58, with a 0.08 shift on y and a -0.16 shift on
		// z. At progress 0.5, xScale is 0.79.
		float xScale = 1.0F - 0.42F * progress;
		poseStack.scale(xScale, 1.0F, 1.0F);
		poseStack.translate(0.0F, 0.08F * progress, -0.16F * progress);
	}

	@Inject(method = "submitHandsWithItems", at = @At("RETURN"))
	private void shinobi$endHandSealFirstPerson(
		float frameInterp,
		PoseStack poseStack,
		net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector,
		net.minecraft.client.player.LocalPlayer player,
		int lightCoords,
		CallbackInfo ci
	) {
		// A RETURN injection runs at every return point of the method, so the flag keeps the pop
		// to at most one per push.
		if (shinobi$handSealPosePushed) {
			poseStack.popPose();
			shinobi$handSealPosePushed = false;
		}
	}
}
