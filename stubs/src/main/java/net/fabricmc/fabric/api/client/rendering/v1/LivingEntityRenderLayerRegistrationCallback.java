/** Stand-in for Fabric API's LivingEntityRenderLayerRegistrationCallback: listeners add layers to a living entity renderer, in order. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
	Event<LivingEntityRenderLayerRegistrationCallback> EVENT = EventFactory.createArrayBacked(LivingEntityRenderLayerRegistrationCallback.class,
			listeners -> (entityType, entityRenderer, registrationHelper, context) -> {
				for (LivingEntityRenderLayerRegistrationCallback listener : listeners) {
					listener.registerRenderLayers(entityType, entityRenderer, registrationHelper, context);
				}
			});

	void registerRenderLayers(EntityType<? extends LivingEntity> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer,
			RegistrationHelper registrationHelper, EntityRendererProvider.Context context);

	/** Receives the layers a listener adds; the caller decides where they go (normally the renderer's layer list). */
	@FunctionalInterface
	interface RegistrationHelper {
		void register(RenderLayer<?, ?> layer);
	}
}
