/** Stand-in for Minecraft's LivingEntityRenderer: a model plus layers; submit turns and flips the pose into model space, poses the model, submits it and runs the layers. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
		extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
	protected M model;
	protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

	protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.model = model;
		this.shadowRadius = shadowRadius;
	}

	public final boolean addLayer(RenderLayer<S, M> layer) {
		return layers.add(layer);
	}

	/** The layers added so far, in drawing order. */
	public List<RenderLayer<S, M>> layers() {
		return java.util.Collections.unmodifiableList(layers);
	}

	@Override
	public M getModel() {
		return model;
	}

	public abstract Identifier getTextureLocation(S state);

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		extractLivingState(entity, state, partialTick);
	}

	/** Fills the living entity's part of a render state (also used by GeckoLib's renderer for living entities). */
	public static void extractLivingState(LivingEntity entity, LivingEntityRenderState state, float partialTick) {
		// Body and head yaw are interpolated linearly and the difference is never wrapped, while
		// Minecraft lerps rotations the short way round and wraps head yaw into -180..180.
		float bodyRot = entity.yBodyRotO + (entity.yBodyRot - entity.yBodyRotO) * partialTick;
		float headRot = entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTick;
		state.bodyRot = bodyRot;
		state.yRot = headRot - bodyRot;
		state.xRot = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTick;
		state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
		state.isBaby = entity.isBaby();
		state.isInWater = entity.isInWater();
		state.scale = entity.getScale();
		state.pose = entity.getPose();
	}

	@Override
	public void submit(S state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
			CameraRenderState cameraRenderState) {
		poseStack.pushPose();
		poseStack.scale(state.scale, state.scale, state.scale);
		// Only the body yaw is applied; Minecraft's rotation setup also turns dying, sleeping and
		// spinning entities.
		poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.bodyRot));
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		poseStack.translate(0.0F, -1.501F, 0.0F);
		model.setupAnim(state);
		RenderType renderType = getRenderType(state, !state.isInvisible, false, false);
		if (renderType != null) {
			submitNodeCollector.submitModelPart(model.root(), poseStack, renderType, state.lightCoords,
					OverlayTexture.NO_OVERLAY, null, getModelTint(state), null);
		}
		if (!state.isInvisible) {
			for (RenderLayer<S, M> layer : layers) {
				layer.submit(poseStack, submitNodeCollector, state.lightCoords, state, state.yRot, state.xRot);
			}
		}
		poseStack.popPose();
		super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
	}

	/**
	 * The glowing flag is ignored and a visible body always gets a cutout type; Minecraft uses the
	 * model's own render type and an outline type for glowing invisible entities.
	 */
	protected RenderType getRenderType(S state, boolean bodyVisible, boolean translucent, boolean glowing) {
		Identifier texture = getTextureLocation(state);
		if (translucent) {
			return RenderTypes.entityTranslucent(texture);
		}
		return bodyVisible ? RenderTypes.entityCutout(texture) : null;
	}

	protected int getModelTint(S state) {
		return -1;
	}
}
