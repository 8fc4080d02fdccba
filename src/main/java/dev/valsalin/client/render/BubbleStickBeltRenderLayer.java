package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the inventory items the avatar render state says the player carries but does not hold: the
 * bubble stick on the belt and a puppet scroll on the back, both following the body's pose.
 */
public final class BubbleStickBeltRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
	public BubbleStickBeltRenderLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
		super(parent);
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
		ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
		ItemStack bubbleStick = access.shinobi$getBubbleStickBodyStack();
		// The state has one back slot for a puppet scroll, so a Kuroari scroll takes it ahead of a
		// Karasu scroll.
		ItemStack scroll = access.shinobi$getKuroariScrollBodyStack();
		if (scroll.isEmpty()) {
			scroll = access.shinobi$getKarasuScrollBodyStack();
		}
		if (bubbleStick.isEmpty() && scroll.isEmpty()) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		int entityId = access.shinobi$getInventoryBodyAttachmentEntityId();
		// The wearer is looked up by the shared id (-1 when nothing was found) and may not exist in
		// the client level. In that case nothing is drawn.
		Entity wearer = minecraft.level.getEntity(entityId);
		if (wearer == null) {
			return;
		}
		// The local player's own attachments are hidden in first person.
		if (minecraft.player != null
				&& entityId == minecraft.player.getId()
				&& minecraft.options.getCameraType().isFirstPerson()) {
			return;
		}
		// Wearers over 96 blocks from the player are skipped, like the back katana and fan.
		if (minecraft.player != null && wearer.distanceToSqr(minecraft.player) > 96.0D * 96.0D) {
			return;
		}

		// The item states are cleared on every extraction, so they are resolved again here from
		// this frame's stacks.
		ItemStackRenderState beltState = access.shinobi$getBubbleStickBeltState();
		ItemStackRenderState backState = access.shinobi$getKuroariScrollBackState();
		if (!bubbleStick.isEmpty()) {
			minecraft.getItemModelResolver().updateForNonLiving(beltState, bubbleStick, ItemDisplayContext.NONE, wearer);
		}
		if (!scroll.isEmpty()) {
			minecraft.getItemModelResolver().updateForNonLiving(backState, scroll, ItemDisplayContext.NONE, wearer);
		}

		// Offsets are in blocks from the body's pivot at the neck, in the flipped model space: +Y
		// runs down the 0.75-block torso, +X is the player's left and +Z the back.
		if (!beltState.isEmpty()) {
			poseStack.pushPose();
			this.getParentModel().body.translateAndRotate(poseStack);
			// On the left hip, just outside the 0.25 half-width of the torso, 0.62 below the neck.
			poseStack.translate(0.30F, 0.62F, 0.0F);
			// Turning 180 degrees about X puts the item the right way up again, then it hangs
			// tilted 25 degrees from upright.
			poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(-25.0F));
			poseStack.scale(0.6F, 0.6F, 0.6F);
			beltState.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
			poseStack.popPose();
		}
		if (!backState.isEmpty()) {
			poseStack.pushPose();
			this.getParentModel().body.translateAndRotate(poseStack);
			// Centred across the shoulder blades, 0.3 below the neck and just behind the torso's
			// back face at 0.125.
			poseStack.translate(0.0F, 0.30F, 0.16F);
			// Upright again, then turned 45 degrees so the scroll lies diagonally across the back.
			poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
			poseStack.mulPose(Axis.ZP.rotationDegrees(45.0F));
			poseStack.scale(0.7F, 0.7F, 0.7F);
			backState.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
			poseStack.popPose();
		}
	}
}
