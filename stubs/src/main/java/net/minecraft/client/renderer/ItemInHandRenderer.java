/** Stand-in for Minecraft's ItemInHandRenderer: the first-person hands pass; with an empty main hand it submits the bare arm. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
	private final EntityRenderDispatcher entityRenderDispatcher;

	public ItemInHandRenderer(EntityRenderDispatcher entityRenderDispatcher) {
		this.entityRenderDispatcher = entityRenderDispatcher;
	}

	public void submitHandsWithItems(float frameInterp, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
			LocalPlayer player, int lightCoords) {
		submitArmWithItem(player, frameInterp, player.getXRot(), InteractionHand.MAIN_HAND, 0.0F,
				player.getMainHandItem(), 0.0F, poseStack, submitNodeCollector, lightCoords);
		submitArmWithItem(player, frameInterp, player.getXRot(), InteractionHand.OFF_HAND, 0.0F,
				player.getOffhandItem(), 0.0F, poseStack, submitNodeCollector, lightCoords);
	}

	private void submitArmWithItem(AbstractClientPlayer player, float frameInterp, float xRot, InteractionHand hand,
			float attack, ItemStack itemStack, float inverseArmHeight, PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector, int lightCoords) {
		boolean mainHand = hand == InteractionHand.MAIN_HAND;
		HumanoidArm arm = mainHand ? player.getMainArm() : player.getMainArm().getOpposite();
		poseStack.pushPose();
		// In this stub a held item is drawn nowhere, and the arm is not moved by swing, equip
		// progress or the pitch passed in. Minecraft renders the item and transforms the arm.
		if (itemStack.isEmpty()) {
			if (mainHand) {
				AvatarRenderer<AbstractClientPlayer> renderer = entityRenderDispatcher.getPlayerRenderer(player);
				if (arm == HumanoidArm.RIGHT) {
					renderer.renderRightHand(poseStack, submitNodeCollector, lightCoords,
							player.getSkin().body().texturePath(), true);
				} else {
					renderer.renderLeftHand(poseStack, submitNodeCollector, lightCoords,
							player.getSkin().body().texturePath(), true);
				}
			}
		}
		poseStack.popPose();
	}
}
