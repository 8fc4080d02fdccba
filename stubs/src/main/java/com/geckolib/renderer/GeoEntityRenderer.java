/**
 * Stand-in for GeckoLib's GeoEntityRenderer: fills render-state data (a living entity's in a LivingEntityRenderState),
 * runs the entity's animation controllers and the render-pass hooks; loads no model and draws nothing.
 */
package com.geckolib.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.constant.DataTickets;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
		extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
	protected final EntityType<? extends T> entityType;
	protected final List<GeoRenderLayer<T, Void, R>> renderLayers = new ArrayList<>();
	protected float scaleWidth = 1.0F;
	protected float scaleHeight = 1.0F;

	public GeoEntityRenderer(EntityRendererProvider.Context context, EntityType<? extends T> entityType) {
		super(context);
		this.entityType = entityType;
	}

	public GeoEntityRenderer<T, R> withScale(float scale) {
		this.scaleWidth = scale;
		this.scaleHeight = scale;
		return this;
	}

	public GeoEntityRenderer<T, R> withRenderLayer(GeoRenderLayer<T, Void, R> layer) {
		this.renderLayers.add(layer);
		return this;
	}

	public List<GeoRenderLayer<T, Void, R>> getRenderLayers() {
		return Collections.unmodifiableList(renderLayers);
	}

	/** A LivingEntityRenderState, so a living entity's part has its place (it is an EntityRenderState for the others). */
	@SuppressWarnings("unchecked")
	@Override
	public R createRenderState() {
		return (R) new LivingEntityRenderState();
	}

	@Override
	public void extractRenderState(T entity, R renderState, float partialTick) {
		super.extractRenderState(entity, renderState, partialTick);
		if (entity instanceof LivingEntity living && renderState instanceof LivingEntityRenderState livingState) {
			LivingEntityRenderer.extractLivingState(living, livingState, partialTick);
		}
		// Only the pitch ticket is added here, while GeckoLib's own renderer puts several more
		// data tickets on the render state.
		renderState.addGeckolibData(DataTickets.ENTITY_PITCH, entity.getXRot());
		entity.getAnimatableInstanceCache().getManagerForId(entity.getId()).processControllers();
		addRenderData(entity, null, renderState, partialTick);
	}

	/** Runs the render-pass hooks in order with no model bones; nothing is drawn. */
	@Override
	public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		RenderPassInfo<R> renderPassInfo = new RenderPassInfo<>(renderState, poseStack);
		poseStack.pushPose();
		preRenderPass(renderPassInfo, collector);
		adjustRenderPose(renderPassInfo);
		adjustModelBonesForRender(renderPassInfo, new BoneSnapshots(List.of()));
		poseStack.popPose();
	}
}
