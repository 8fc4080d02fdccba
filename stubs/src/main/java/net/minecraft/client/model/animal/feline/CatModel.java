/** Stand-in for Minecraft's CatModel: the feline model animated from a cat render state. */
package net.minecraft.client.model.animal.feline;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.CatRenderState;

public class CatModel extends AbstractFelineModel<CatRenderState> {
	public CatModel(ModelPart root) {
		super(root);
	}
}
