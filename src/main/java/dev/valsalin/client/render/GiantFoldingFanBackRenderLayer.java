/*
 * Draws a giant folding fan on an avatar's back through a GeckoLib armor renderer attached to the
 * body. The fan stack and entity id arrive on the avatar render state through
 * ShinobiAvatarRenderStateAccess, and the live entity is looked up in the client level. Drawing is
 * skipped for an empty or non-fan stack, a missing level or entity, or the local player seen in
 * first person. It is also skipped when the wearer is more than 96 blocks from the local player,
 * or when no camera state is available. Otherwise a chest-slot render data and the level's camera
 * state, fetched through accessor mixins, feed a single render pass.
 */
package dev.valsalin.client.render;

import com.geckolib.renderer.GeoArmorRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;
import dev.valsalin.item.GiantFoldingFanItem;
import dev.valsalin.mixin.client.LevelRenderStateAccessor;
import dev.valsalin.mixin.client.LevelRendererAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class GiantFoldingFanBackRenderLayer
		extends RenderLayer<AvatarRenderState, PlayerModel> {
	/**
	 * Created on first use and then kept for every later wearer; it is built from whichever fan
	 * item reaches it first.
	 */
	private BodyAttachmentGeoArmorRenderer<GiantFoldingFanItem> renderer;

	public GiantFoldingFanBackRenderLayer(
			RenderLayerParent<AvatarRenderState, PlayerModel> parent
	) {
		super(parent);
	}

	@Override
	public void submit(
			PoseStack poseStack,
			SubmitNodeCollector collector,
			int light,
			AvatarRenderState state,
			float limbAngle,
			float limbDistance
	) {
		final var access = (ShinobiAvatarRenderStateAccess) state;
		final var stack = access.shinobi$getGiantFoldingFanBackStack();
		if (
			stack.isEmpty()
			|| !(stack.getItem() instanceof GiantFoldingFanItem fanItem)
		) {
			return;
		}
		final var minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		final var entityId = access.shinobi$getGiantFoldingFanBackEntityId();
		// The wearer must still resolve to a living entity in the current client level; otherwise
		// there is nothing to build render data from.
		if (!(
			minecraft.level.getEntity(entityId)
			instanceof LivingEntity wearer
		)) {
			return;
		}
		// Hides the local player's own fan in first person, where the back attachment would sit
		// around the camera.
		if (
			minecraft.player != null
			&& entityId == minecraft.player.getId()
			&& minecraft.options.getCameraType().isFirstPerson()
		) {
			return;
		}
		// Squared distances are compared to avoid a square root: 96 times 96 is 9216, so a wearer
		// 97 blocks away (9409) is skipped. When there is no local player, the check is skipped
		// and the fan is drawn.
		if (
			minecraft.player != null
			&& wearer.distanceToSqr(minecraft.player) > 96D * 96D
		) {
			return;
		}
		if (this.renderer == null) {
			this.renderer =
					new BodyAttachmentGeoArmorRenderer<>(fanItem);
		}
		// The chest slot and the parent player model give GeckoLib a body to attach the fan to.
		final var renderData =
				new GeoArmorRenderer.RenderData(
						stack,
						EquipmentSlot.CHEST,
						wearer,
						this.getParentModel()
				);
		final var cameraRenderState =
				((LevelRenderStateAccessor) ((LevelRendererAccessor) minecraft.levelRenderer)
						.shinobi$getLevelRenderState()).shinobi$getCameraRenderState();
		// Without a camera state the render pass cannot run, so the layer draws nothing that
		// frame.
		if (cameraRenderState == null) {
			return;
		}
		final var attachmentState =
				this.renderer.createAttachmentRenderState(
						fanItem,
						renderData,
						state
				);
		this.renderer.performRenderPass(
				attachmentState,
				poseStack,
				collector,
				cameraRenderState
		);
	}
}
