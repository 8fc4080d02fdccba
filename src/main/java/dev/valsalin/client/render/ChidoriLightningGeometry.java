/*
 * Builds a ball of crackling lightning around the current pose origin: submit hands the lightning
 * render type a callback that draws twenty paired bolts along a spiral of sphere directions plus
 * five shorter extra bolts. Every random choice is hashed from a seed through mix and unit, so one
 * shape frame always reproduces the same bolts, and the shape only changes when the floor of age
 * times 0.52 steps. Each bolt is a jagged polyline from buildBolt, sometimes forked, and drawBolt
 * turns each segment into crossed two-sided quads in a glow pass and a core pass.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class ChidoriLightningGeometry {
	/**
	 * Ten spiral directions, each drawn as a bolt and its opposite, giving twenty main bolts.
	 */
	private static final int SPHERE_AXES = 10;
	/**
	 * The golden angle, about 2.4 radians; stepping the azimuth by it keeps spiral points from
	 * lining up in columns.
	 */
	private static final double GOLDEN_ANGLE = Math.PI * (3.0D - Math.sqrt(5.0D));

	private ChidoriLightningGeometry() {
	}

	public static void submit(PoseStack poseStack, SubmitNodeCollector collector, float age, float reach, float outwardSign) {
		// One shared animation phase alters topology, not merely alpha. The sampled shape is held
		// for a few render frames before it is resampled.
		int shapeFrame = Mth.floor(age * 0.52F);
		// Example: age 10 gives shapeFrame 5 and phase 3.6; the shape stays on frame 5 until age
		// passes about 11.54, while phase keeps moving the wobble.
		float phase = age * 0.36F;
		collector.submitCustomGeometry(
			poseStack,
			RenderTypes.lightning(),
			(pose, buffer) -> renderField(pose, buffer, shapeFrame, phase, reach, outwardSign < 0.0F ? -1.0F : 1.0F)
		);
	}

	private static void renderField(PoseStack.Pose pose, VertexConsumer buffer, int shapeFrame, float phase, float reach, float outwardSign) {
		// A quasi-uniform spiral distributes endpoints over the sphere surface, while a per-frame
		// yaw/tilt makes every axis continuously occupy different angular territory.
		double frameYaw = phase * 0.23D + (unit(mix(shapeFrame * -7046029254386353131L)) - 0.5D) * 0.34D;
		double framePitch = Math.sin(phase * 0.17D) * 0.21D;
		for (int axis = 0; axis < SPHERE_AXES; axis++) {
			// The frame sits in the high 32 bits and the axis is multiplied into the rest before
			// mixing, so each axis in each frame gets its own seed.
			long seed = mix(((long) shapeFrame << 32) ^ axis * -7046029254386353131L ^ 0xa0761d6478bd642fL);
			double t = (axis + 0.5D) / SPHERE_AXES;
			// t runs 0.05, 0.15 ... 0.95, so y falls from 0.9 to -0.9 in equal steps and radial
			// keeps the point on the unit sphere; axis 0 gives y 0.9 and radial about 0.436.
			double y = 1.0D - 2.0D * t;
			double radial = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
			double azimuth = axis * GOLDEN_ANGLE + frameYaw + (unit(seed ^ 0xe7037ed1a0b428dbL) - 0.5D) * 0.24D;
			Vec3 direction = new Vec3(Math.cos(azimuth) * radial, y, Math.sin(azimuth) * radial);
			double cos = Math.cos(framePitch);
			double sin = Math.sin(framePitch);
			direction = new Vec3(direction.x, direction.y * cos - direction.z * sin, direction.y * sin + direction.z * cos).normalize();

			renderMainBolt(pose, buffer, direction, axis * 2, seed, phase + axis * 0.19F, reach);
			// The opposite bolt gets another seed, an odd bolt index and a 0.43 phase offset, so
			// the pair is not a mirror image.
			renderMainBolt(pose, buffer, direction.scale(-1.0D), axis * 2 + 1, seed ^ 0xd6e8feb86659fd93L, phase + axis * 0.19F + 0.43F, reach);
		}

		// Extra deterministic discharges in random directions make the sphere denser.
		for (int wild = 0; wild < 5; wild++) {
			long seed = mix(((long) shapeFrame << 34) ^ wild * -2643881736870682267L ^ 0xc6bc279692b5cc83L);
			// Indices 100 to 104 stay clear of the axis range 0 to 19, and passing 0.70 of reach
			// shortens these bolts and their jitter.
			renderMainBolt(pose, buffer, randomUnit(seed), 100 + wild, seed, phase + wild * 0.91F, reach * 0.70F);
		}
	}

	/**
	 * Draws one bolt from the origin with length 0.58 to 1.26 times reach and 5 to 8 segments;
	 * three of the four values of the seed's low two bits add a fork, and low three bits of 011
	 * add a second one.
	 */
	private static void renderMainBolt(PoseStack.Pose pose, VertexConsumer buffer, Vec3 direction, int boltIndex, long seed, float phase, float reach) {
		double length = reach * (0.58D + unit(seed ^ 0x165667b19e3779f9L) * 0.68D);
		int segments = 5 + (int) Math.floor(unit(seed ^ 0x94d049bb133111ebL) * 4.0D);
		Vec3[] points = buildBolt(
			Vec3.ZERO,
			direction,
			length,
			segments,
			seed,
			phase + boltIndex * 0.53F,
			0.155D * reach
		);
		drawBolt(pose, buffer, points, 1.0F);

		if ((seed & 0x3L) != 0L) {
			// Picks a fork point from index 2 up, e.g. 5 segments give index 2 or 3; the clamp
			// keeps it off the start and the tip.
			int forkIndex = 2 + (int) Math.floor(unit(seed ^ 0xbf58476d1ce4e5b9L) * Math.max(1, segments - 3));
			forkIndex = Mth.clamp(forkIndex, 1, points.length - 2);
			Vec3 forkStart = points[forkIndex];
			Vec3 forkDirection = direction.add(randomUnit(seed ^ 0xa0761d6478bd642fL).scale(0.86D)).normalize();
			Vec3[] fork = buildBolt(
				forkStart,
				forkDirection,
				length * (0.20D + unit(seed ^ 0xe7037ed1a0b428dbL) * 0.28D),
				3 + (int) (seed & 0x1L),
				seed ^ 0x8ebc6af09c88c6e3L,
				phase * 1.17F + boltIndex,
				0.090D * reach
			);
			drawBolt(pose, buffer, fork, 0.78F);

			// Only reached with both low bits set, so the first fork here always has 4 segments.
			if ((seed & 0x7L) == 0x3L) {
				Vec3 secondDirection = direction.add(randomUnit(seed ^ 0x589965cc75374cc3L).scale(1.05D)).normalize();
				Vec3[] secondFork = buildBolt(
					points[Math.max(1, forkIndex - 1)],
					secondDirection,
					length * 0.25D,
					3,
					seed ^ 0x1d8e4e27c47d124fL,
					phase * 1.41F,
					0.078D * reach
				);
				drawBolt(pose, buffer, secondFork, 0.66F);
			}
		}
	}

	/**
	 * Returns segments + 1 points starting exactly at start and ending near start plus direction
	 * times length; segments must be at least 1 since t divides by it.
	 */
	private static Vec3[] buildBolt(Vec3 start, Vec3 direction, double length, int segments, long seed, float phase, double jaggedness) {
		Vec3[] result = new Vec3[segments + 1];
		result[0] = start;
		Vec3 dir = direction.normalize();
		// Crossing with a nearly parallel reference gives a near-zero vector, so steep directions
		// use the x axis.
		Vec3 reference = Math.abs(dir.y) > 0.86D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
		Vec3 sideA = dir.cross(reference).normalize();
		Vec3 sideB = dir.cross(sideA).normalize();

		for (int i = 1; i <= segments; i++) {
			double t = (double) i / segments;
			Vec3 base = start.add(dir.scale(length * t));
			// envelope is 0 at both ends and largest mid-bolt, e.g. t = 0.5 gives 1 * 0.74 = 0.74.
			double envelope = Math.sin(Math.PI * t) * (0.48D + 0.52D * t);
			double wobbleA = Math.sin(phase * 2.31D + i * 4.13D + unit(seed + i * 17L) * 6.0D);
			double wobbleB = Math.cos(phase * 2.77D + i * 3.47D + unit(seed + i * 31L) * 6.0D);
			Vec3 jitter = sideA.scale(wobbleA * jaggedness * envelope).add(sideB.scale(wobbleB * jaggedness * envelope));
			// The envelope is zero at t = 1, so the tip gets its own jitter of 0.68 times
			// jaggedness instead of lying on the straight axis.
			if (i == segments) {
				double tipJitter = jaggedness * 0.68D;
				jitter = sideA.scale(wobbleA * tipJitter).add(sideB.scale(wobbleB * tipJitter));
			}
			result[i] = base.add(jitter);
		}
		return result;
	}

	/**
	 * Each segment is drawn as a wide translucent blue glow and then a thin near-white core;
	 * intensity scales width and alpha, e.g. 0.78 gives glow width about 0.028 and alpha 143.
	 */
	private static void drawBolt(PoseStack.Pose pose, VertexConsumer buffer, Vec3[] points, float intensity) {
		for (int i = 1; i < points.length; i++) {
			Vec3 from = points[i - 1];
			Vec3 to = points[i];
			drawVisibleSegment(pose, buffer, from, to, 0.036F * intensity, 72, 180, 255, (int) (184.0F * intensity));
			drawVisibleSegment(pose, buffer, from, to, 0.011F * intensity, 242, 253, 255, (int) (255.0F * intensity));
		}
	}

	private static void drawVisibleSegment(PoseStack.Pose pose, VertexConsumer buffer, Vec3 from, Vec3 to, float width, int red, int green, int blue, int alpha) {
		Vec3 delta = to.subtract(from);
		double len = delta.length();
		// Skips zero-length segments, which would divide by zero below.
		if (len < 0.00001D) {
			return;
		}

		Vec3 direction = delta.scale(1.0D / len);
		Vec3 reference = Math.abs(direction.y) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
		// Three offsets at different angles around the segment, so at least one flat ribbon faces
		// the viewer from any side.
		Vec3 side = direction.cross(reference).normalize().scale(width);
		Vec3 cross = direction.cross(side).normalize().scale(width * 0.86D);
		Vec3 diagonal = side.add(cross).normalize().scale(width * 0.76D);

		drawRibbon(pose, buffer, from, to, side, red, green, blue, alpha);
		drawRibbon(pose, buffer, from, to, cross, red, green, blue, alpha);
		drawRibbon(pose, buffer, from, to, diagonal, red, green, blue, alpha);
	}

	/**
	 * Emits the quad twice with opposite winding so it shows from both faces.
	 */
	private static void drawRibbon(PoseStack.Pose pose, VertexConsumer buffer, Vec3 from, Vec3 to, Vec3 offset, int red, int green, int blue, int alpha) {
		emitRibbonFace(pose, buffer, from, to, offset, red, green, blue, alpha, false);
		emitRibbonFace(pose, buffer, from, to, offset, red, green, blue, alpha, true);
	}

	private static void emitRibbonFace(PoseStack.Pose pose, VertexConsumer buffer, Vec3 from, Vec3 to, Vec3 offset, int red, int green, int blue, int alpha, boolean reversed) {
		if (!reversed) {
			addColoredVertex(pose, buffer, from.add(offset), red, green, blue, alpha);
			addColoredVertex(pose, buffer, from.subtract(offset), red, green, blue, alpha);
			addColoredVertex(pose, buffer, to.subtract(offset), red, green, blue, alpha);
			addColoredVertex(pose, buffer, to.add(offset), red, green, blue, alpha);
			return;
		}

		addColoredVertex(pose, buffer, from.subtract(offset), red, green, blue, alpha);
		addColoredVertex(pose, buffer, from.add(offset), red, green, blue, alpha);
		addColoredVertex(pose, buffer, to.add(offset), red, green, blue, alpha);
		addColoredVertex(pose, buffer, to.subtract(offset), red, green, blue, alpha);
	}

	private static void addColoredVertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 point, int red, int green, int blue, int alpha) {
		buffer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
			.setColor(red, green, blue, alpha);
	}

	/**
	 * Uniform z in [-1, 1] with a uniform angle spreads directions evenly over the unit sphere.
	 */
	private static Vec3 randomUnit(long seed) {
		double z = unit(seed ^ 0x94d049bb133111ebL) * 2.0D - 1.0D;
		double angle = unit(seed ^ 0xbf58476d1ce4e5b9L) * Math.PI * 2.0D;
		double radial = Math.sqrt(Math.max(0.0D, 1.0D - z * z));
		return new Vec3(Math.cos(angle) * radial, z, Math.sin(angle) * radial);
	}

	private static double unit(long seed) {
		long value = mix(seed);
		// Keeps the top 53 bits and scales by 2^-53, giving a double in [0, 1).
		return (value >>> 11) * 0x1.0p-53D;
	}

	/**
	 * Scrambles bits with xor-shifts and odd multiplies so nearby seeds give unrelated outputs.
	 */
	private static long mix(long z) {
		z = (z ^ (z >>> 30)) * -4658895280553007687L;
		z = (z ^ (z >>> 27)) * -7723592293110705685L;
		return z ^ (z >>> 31);
	}
}
