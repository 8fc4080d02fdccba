/** Stand-in for Minecraft's CubeListBuilder: records the boxes of a part (texture offset, origin, size, growth, mirror). */
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CubeListBuilder {
	private final List<Box> boxes = new ArrayList<>();
	private int xTexOffs;
	private int yTexOffs;
	private boolean mirror;

	public static CubeListBuilder create() {
		return new CubeListBuilder();
	}

	public CubeListBuilder texOffs(int xTexOffs, int yTexOffs) {
		this.xTexOffs = xTexOffs;
		this.yTexOffs = yTexOffs;
		return this;
	}

	public CubeListBuilder mirror() {
		return mirror(true);
	}

	public CubeListBuilder mirror(boolean mirror) {
		this.mirror = mirror;
		return this;
	}

	public CubeListBuilder addBox(float originX, float originY, float originZ, float width, float height, float depth) {
		return addBox(originX, originY, originZ, width, height, depth, CubeDeformation.NONE);
	}

	public CubeListBuilder addBox(float originX, float originY, float originZ, float width, float height, float depth,
			CubeDeformation deformation) {
		boxes.add(new Box(xTexOffs, yTexOffs, originX, originY, originZ, width, height, depth, deformation, mirror));
		return this;
	}

	/**
	 * A read-only view that later addBox calls still change; Minecraft's class instead has
	 * getCubes, which returns a fixed copy of its cube definitions.
	 */
	public List<Box> getBoxes() {
		return Collections.unmodifiableList(boxes);
	}

	/** One box of a part, as declared. */
	public record Box(int xTexOffs, int yTexOffs, float originX, float originY, float originZ,
			float width, float height, float depth, CubeDeformation deformation, boolean mirror) {
	}
}
