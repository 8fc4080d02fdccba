/** Stand-in for Blaze3D's VertexConsumer: the vertex calls the mod makes; implementations may drop them. */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
	VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

	VertexConsumer setColor(int red, int green, int blue, int alpha);
}
