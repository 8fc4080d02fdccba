/** Stand-in for Minecraft's Model: a baked root part and its parts; setupAnim starts from the parts' initial poses. */
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
	protected final ModelPart root;
	private final List<ModelPart> allParts;

	protected Model(ModelPart root) {
		this.root = root;
		this.allParts = root.getAllParts();
	}

	public final ModelPart root() {
		return root;
	}

	public final List<ModelPart> allParts() {
		return allParts;
	}

	public void setupAnim(S state) {
		resetPose();
	}

	public final void resetPose() {
		for (ModelPart part : allParts) {
			part.resetPose();
		}
	}
}
