/** Stand-in for Minecraft's ThrownItemRenderer: resolves the entity's item and submits it scaled and facing the camera. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T, ThrownItemRenderState> {
	private static final int FULL_BRIGHT = 0x00F000F0;

	private final ItemModelResolver itemModelResolver;
	private final float scale;
	private final boolean fullBright;

	public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
		super(context);
		this.itemModelResolver = context.getItemModelResolver();
		this.scale = scale;
		this.fullBright = fullBright;
	}

	public ThrownItemRenderer(EntityRendererProvider.Context context) {
		this(context, 1.0F, false);
	}

	@Override
	public ThrownItemRenderState createRenderState() {
		return new ThrownItemRenderState();
	}

	@Override
	public void extractRenderState(T entity, ThrownItemRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Any entity is accepted, and one that is not an ItemSupplier shows an empty item;
		// Minecraft's class requires an ItemSupplier.
		ItemStack stack = entity instanceof ItemSupplier supplier ? supplier.getItem() : ItemStack.EMPTY;
		itemModelResolver.updateForNonLiving(state.item, stack, ItemDisplayContext.GROUND, entity);
		if (fullBright) {
			state.lightCoords = FULL_BRIGHT;
		}
	}

	@Override
	public void submit(ThrownItemRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
			CameraRenderState cameraRenderState) {
		// The item is always submitted; Minecraft skips thrown items younger than two ticks that
		// are close to the camera.
		poseStack.pushPose();
		poseStack.scale(scale, scale, scale);
		poseStack.mulPose(cameraRenderState.orientation);
		state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		poseStack.popPose();
		super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
	}
}
