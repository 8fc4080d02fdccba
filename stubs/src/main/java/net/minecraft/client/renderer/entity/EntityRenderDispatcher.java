/** Stand-in for Minecraft's EntityRenderDispatcher: the renderer for each entity type and the player renderer; living
 * renderers get the layers Fabric's layer registration callback adds. */
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
	private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
	private AvatarRenderer<AbstractClientPlayer> playerRenderer;

	/** Builds the player renderer and one renderer per registered entity type, then lets Fabric add layers. */
	@SuppressWarnings("unchecked")
	public void createRenderers(ItemModelResolver itemModelResolver, EntityModelSet modelSet,
			EquipmentLayerRenderer equipmentRenderer, EntityType<? extends LivingEntity> playerType) {
		EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemModelResolver, modelSet,
				equipmentRenderer);
		// Only the wide-armed player renderer (slim false) is built here; Minecraft keeps one
		// player renderer per skin model.
		playerRenderer = new AvatarRenderer<>(context, false);
		renderers = new LinkedHashMap<>(EntityRenderers.createEntityRenderers(context));
		registerLayers(playerType, playerRenderer, context);
		renderers.forEach((type, renderer) -> {
			if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) {
				registerLayers((EntityType<? extends LivingEntity>) type, living, context);
			}
		});
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void registerLayers(EntityType<? extends LivingEntity> type, LivingEntityRenderer<?, ?, ?> renderer,
			EntityRendererProvider.Context context) {
		LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(type, renderer,
				layer -> ((LivingEntityRenderer) renderer).addLayer((RenderLayer) layer), context);
	}

	/** The renderer built for each registered entity type (the player's is getPlayerRenderer). */
	public Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
		return java.util.Collections.unmodifiableMap(renderers);
	}

	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
		if (entity instanceof AbstractClientPlayer) {
			return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) playerRenderer;
		}
		return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
	}

	/**
	 * The player argument is ignored, so every player gets the single wide-armed renderer.
	 * Minecraft chooses wide or slim from the player's skin model.
	 */
	public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
		return playerRenderer;
	}
}
