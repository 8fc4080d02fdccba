/** Stand-in for Minecraft's HumanoidArmorLayer: poses the armor models like the parent model for worn pieces; nothing is drawn. */
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
		extends RenderLayer<S, M> {
	private final ArmorModelSet<A> modelSet;
	private final EquipmentLayerRenderer equipmentRenderer;

	public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, ArmorModelSet<A> modelSet,
			EquipmentLayerRenderer equipmentRenderer) {
		super(renderer);
		this.modelSet = modelSet;
		this.equipmentRenderer = equipmentRenderer;
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, S state,
			float yRot, float xRot) {
		poseArmor(state.headEquipment, modelSet.head(), state);
		poseArmor(state.chestEquipment, modelSet.chest(), state);
		poseArmor(state.legsEquipment, modelSet.legs(), state);
		poseArmor(state.feetEquipment, modelSet.feet(), state);
	}

	/**
	 * Armor is only posed here; Minecraft's layer then draws each worn piece through the equipment
	 * renderer, which this stub keeps but never calls.
	 */
	private void poseArmor(ItemStack stack, A model, S state) {
		if (!stack.isEmpty()) {
			model.setupAnim(state);
		}
	}
}
