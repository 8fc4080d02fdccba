/** Stand-in for GeckoLib's GeoRenderer: the hooks a GeckoLib renderer offers its subclasses; draws nothing. */
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
	default RenderType getRenderType(R renderState, Identifier texture) {
		return RenderTypes.entityCutout(texture);
	}

	/** ARGB tint of the model; opaque white leaves the texture as it is. */
	default int getRenderColor(T animatable, O relatedObject, float partialTick) {
		return 0xFFFFFFFF;
	}

	/** Adds the renderer's own data to the render state while it is filled. */
	default void addRenderData(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
	}

	default void preRenderPass(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
	}

	default void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
	}

	default void adjustModelBonesForRender(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots) {
	}
}
