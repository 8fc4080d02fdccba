/** Stand-in for Minecraft's ItemStackRenderState: the item resolved for display and its context; submitting draws nothing. */
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemStackRenderState {
	Item item;
	ItemDisplayContext displayContext = ItemDisplayContext.NONE;

	public boolean isEmpty() {
		return item == null;
	}

	public void clear() {
		item = null;
		displayContext = ItemDisplayContext.NONE;
	}

	public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
			int outlineColor) {
	}
}
