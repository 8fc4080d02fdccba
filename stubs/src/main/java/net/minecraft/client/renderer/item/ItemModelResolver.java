/** Stand-in for Minecraft's ItemModelResolver: puts a stack's item and display context into an ItemStackRenderState. */
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
	public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
			LivingEntity entity) {
		update(state, stack, displayContext);
	}

	public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext,
			Entity entity) {
		update(state, stack, displayContext);
	}

	/**
	 * Only the item and context are kept and the entity is ignored, while Minecraft resolves the
	 * stack's full item model.
	 */
	private static void update(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext) {
		state.clear();
		if (!stack.isEmpty()) {
			state.item = stack.getItem();
			state.displayContext = displayContext;
		}
	}
}
