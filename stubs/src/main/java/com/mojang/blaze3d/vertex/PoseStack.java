/** Stand-in for Blaze3D's PoseStack: a real stack of joml pose and normal matrices; nothing is drawn. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void pushPose() {
		Pose top = last();
		poses.addLast(new Pose(new Matrix4f(top.pose()), new Matrix3f(top.normal())));
	}

	public void popPose() {
		if (poses.size() <= 1) {
			throw new IllegalStateException("PoseStack underflow");
		}
		poses.removeLast();
	}

	public Pose last() {
		return poses.getLast();
	}

	public void translate(float x, float y, float z) {
		last().pose().translate(x, y, z);
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	public void scale(float x, float y, float z) {
		Pose top = last();
		top.pose().scale(x, y, z);
		// Uniform scales also rescale normals here (2,2,2 gives 0.5 each), where Minecraft only
		// flips signs; a zero factor leaves normals untouched.
		if (x != 0.0F && y != 0.0F && z != 0.0F) {
			top.normal().scale(1.0F / x, 1.0F / y, 1.0F / z);
		}
	}

	public void mulPose(Quaternionfc rotation) {
		Pose top = last();
		top.pose().rotate(rotation);
		top.normal().rotate(rotation);
	}

	/** One entry of the stack: the position matrix and the normal matrix. */
	public static final class Pose {
		private final Matrix4f pose;
		private final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f pose() {
			return pose;
		}

		public Matrix3f normal() {
			return normal;
		}
	}
}
