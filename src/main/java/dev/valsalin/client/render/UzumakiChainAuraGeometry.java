/*
 * Builds a beam between the pose origin and a caller-given offset from flat colored quads. submit
 * passes a lightning-type geometry callback to the collector. That callback draws two crossed
 * ribbons, a wider one first and a narrower one second, each with its own color and alpha.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;

/** Draws crossed ribbons from the pose origin to a given offset. */
public final class UzumakiChainAuraGeometry {

	private static final float OUTER_HALF_WIDTH = 0.15625F;
	private static final float INNER_HALF_WIDTH = 0.122F;

	private UzumakiChainAuraGeometry() {}

	public static void submit(PoseStack poseStack, SubmitNodeCollector collector,
			double toX, double toY, double toZ) {
		Vec3 from = Vec3.ZERO;
		Vec3 to = new Vec3(toX, toY, toZ);
		// Offsets shorter than 0.001 blocks (squared length under 1.0E-6) submit nothing.
		if (to.lengthSqr() < 1.0E-6) {
			return;
		}
		collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, buffer) -> {
			drawCrossedRibbon(pose, buffer, from, to, OUTER_HALF_WIDTH, 0xDA, 0xB5, 0x4E, 92);
			drawCrossedRibbon(pose, buffer, from, to, INNER_HALF_WIDTH, 0xFA, 0xEF, 0xB8, 72);
		});
	}

	private static void drawCrossedRibbon(PoseStack.Pose pose, VertexConsumer buffer,
			Vec3 from, Vec3 to, float width,
			int red, int green, int blue, int alpha) {
		Vec3 delta = to.subtract(from);
		double length = delta.length();
		if (length < 1.0E-6) {
			return;
		}
		Vec3 direction = delta.scale(1.0 / length);
		// The reference axis must not lie close to the beam, or the cross product would shrink
		// toward zero before normalize; a mostly vertical beam therefore uses X instead of Y.
		Vec3 reference = Math.abs(direction.y) > 0.9
				? new Vec3(1.0, 0.0, 0.0)
				: new Vec3(0.0, 1.0, 0.0);
		Vec3 side = direction.cross(reference).normalize().scale(width);
		// For to = (0, 3, 0): direction is (0, 1, 0) and the reference is X, so side is (0, 0,
		// -0.15625) and cross is (-0.15625, 0, 0), giving two perpendicular quads.
		Vec3 cross = direction.cross(side).normalize().scale(width);
		drawRibbon(pose, buffer, from, to, side, red, green, blue, alpha);
		drawRibbon(pose, buffer, from, to, cross, red, green, blue, alpha);
	}

	private static void drawRibbon(PoseStack.Pose pose, VertexConsumer buffer,
			Vec3 from, Vec3 to, Vec3 offset, int red, int green, int blue, int alpha) {
		// Corners are emitted in order around the quad's edge (from+offset, from-offset,
		// to-offset, to+offset), so they form one rectangle rather than a bow tie.
		buffer.addVertex(pose, (float) (from.x + offset.x),
				(float) (from.y + offset.y),
				(float) (from.z + offset.z)).setColor(red, green, blue, alpha);
		buffer.addVertex(pose, (float) (from.x - offset.x),
				(float) (from.y - offset.y),
				(float) (from.z - offset.z)).setColor(red, green, blue, alpha);
		buffer.addVertex(pose, (float) (to.x - offset.x),
				(float) (to.y - offset.y),
				(float) (to.z - offset.z)).setColor(red, green, blue, alpha);
		buffer.addVertex(pose, (float) (to.x + offset.x),
				(float) (to.y + offset.y),
				(float) (to.z + offset.z)).setColor(red, green, blue, alpha);
	}
}
