/** Stand-in for Minecraft's EntityDimensions: width and height, scalable. */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height) {
	public static EntityDimensions scalable(float width, float height) {
		return new EntityDimensions(width, height);
	}

	public EntityDimensions scale(float factor) {
		// Minecraft keeps fixed sizes unscaled; this stub has none.
		return factor == 1.0F ? this : new EntityDimensions(this.width * factor, this.height * factor);
	}

	public AABB makeBoundingBox(double x, double y, double z) {
		double half = this.width / 2.0;
		return new AABB(x - half, y, z - half, x + half, y + this.height, z + half);
	}
}
