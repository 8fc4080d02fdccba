/** Stand-in for Minecraft's VoxelShape: a list of boxes in block-local coordinates (0..1). */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
	private final List<AABB> boxes;

	public VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public boolean isEmpty() {
		return boxes.isEmpty();
	}

	public List<AABB> toAabbs() {
		return boxes;
	}

	/** The smallest coordinate of the shape along the axis (block-local). */
	public double min(Direction.Axis axis) {
		AABB bounds = bounds();
		return switch (axis) {
			case X -> bounds.minX;
			case Y -> bounds.minY;
			case Z -> bounds.minZ;
		};
	}

	/** The largest coordinate of the shape along the axis (block-local). */
	public double max(Direction.Axis axis) {
		AABB bounds = bounds();
		return switch (axis) {
			case X -> bounds.maxX;
			case Y -> bounds.maxY;
			case Z -> bounds.maxZ;
		};
	}

	public AABB bounds() {
		if (boxes.isEmpty()) {
			throw new UnsupportedOperationException("No bounds for empty shape.");
		}
		AABB first = boxes.get(0);
		double minX = first.minX, minY = first.minY, minZ = first.minZ, maxX = first.maxX, maxY = first.maxY, maxZ = first.maxZ;
		for (AABB box : boxes) {
			minX = Math.min(minX, box.minX);
			minY = Math.min(minY, box.minY);
			minZ = Math.min(minZ, box.minZ);
			maxX = Math.max(maxX, box.maxX);
			maxY = Math.max(maxY, box.maxY);
			maxZ = Math.max(maxZ, box.maxZ);
		}
		return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
	}
}
