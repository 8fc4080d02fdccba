/** Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the shared renderer context. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
	EntityRenderer<T, ?> create(Context context);

	/** What renderers are built from: the dispatcher, the item model resolver, the model set and the equipment renderer. */
	class Context {
		/**
		 * The context holds only these four services, while Minecraft's context also carries
		 * others such as the font and the resource manager.
		 */
		private final EntityRenderDispatcher entityRenderDispatcher;
		private final ItemModelResolver itemModelResolver;
		private final EntityModelSet modelSet;
		private final EquipmentLayerRenderer equipmentRenderer;

		public Context(EntityRenderDispatcher entityRenderDispatcher, ItemModelResolver itemModelResolver,
				EntityModelSet modelSet, EquipmentLayerRenderer equipmentRenderer) {
			this.entityRenderDispatcher = entityRenderDispatcher;
			this.itemModelResolver = itemModelResolver;
			this.modelSet = modelSet;
			this.equipmentRenderer = equipmentRenderer;
		}

		public EntityRenderDispatcher getEntityRenderDispatcher() {
			return entityRenderDispatcher;
		}

		public ItemModelResolver getItemModelResolver() {
			return itemModelResolver;
		}

		public EntityModelSet getModelSet() {
			return modelSet;
		}

		public EquipmentLayerRenderer getEquipmentRenderer() {
			return equipmentRenderer;
		}

		public ModelPart bakeLayer(ModelLayerLocation location) {
			return modelSet.bakeLayer(location);
		}
	}
}
