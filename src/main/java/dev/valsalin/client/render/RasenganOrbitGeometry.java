/*
 * Draws the thin glowing arcs that circle a formed orb, using custom geometry in the lightning
 * render type. submit moves to the model centre and removes the given scale, then queues a
 * callback that draws two constant arcs and a third that fades in and out with age. Each arc is a
 * chain of segments along a tilted, slowly precessing circle whose radius wobbles. Each segment is
 * drawn as two crossed ribbons, and each ribbon as two opposite-wound quads. All shapes are
 * recomputed from age on each call, and nothing is kept between frames.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class RasenganOrbitGeometry {
    private RasenganOrbitGeometry() {
    }

    public static void submit(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final float age,
            final float scaleX,
            final float scaleY,
            final float scaleZ) {
        poseStack.pushPose();
        ChidoriHandTransforms.moveToModelCenterAndUnscale(
                poseStack,
                scaleX,
                scaleY,
                scaleZ);
        // Only age is captured; the pose and buffer are supplied when the collector invokes the
        // callback.
        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.lightning(),
                (pose, buffer) -> renderOrbitField(pose, buffer, age));
        poseStack.popPose();
    }

    private static void renderOrbitField(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final float age) {
        drawOrbitArc(pose, buffer, age, 0, 1.0F);
        drawOrbitArc(pose, buffer, age, 1, 0.88F);

        // The third arc appears only while this slow sine window is open.
        final float third = Mth.clamp(
                (Mth.sin(age * 0.105F - 0.7F) + 0.18F) * 0.76F,
                0.0F,
                1.0F);
        // (sin + 0.18) × 0.76 spans about −0.62 to 0.90 before clamping, so the arc shows while
        // the sine is above about −0.14 and cycles roughly every 60 units of age.
        if (third > 0.03F) {
            drawOrbitArc(pose, buffer, age, 2, third * 0.78F);
        }
    }

    /**
     * index varies every parameter of an arc: speed, tilt, radius, span and segment count, so arcs
     * 0 to 2 never overlap exactly.
     */
    private static void drawOrbitArc(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final float age,
            final int index,
            final float intensity) {
        // Start angle of the arc within its plane; it advances faster for higher indices and is
        // offset by index so the arcs start spread apart.
        final double orbitPhase = age * (0.132D + index * 0.016D)
                + index * 2.19D;
        final double precession = age * (0.020D + index * 0.004D)
                + index * 1.37D;
        // Arc plane normal: it is mostly upward and swings slowly around the y axis; index 0 is
        // (0.33cos, 0.83, 0.33sin) before normalising, and higher indices lean further over.
        final Vec3 normal = new Vec3(
                Math.cos(precession) * (0.33D + index * 0.06D),
                0.83D - index * 0.12D,
                Math.sin(precession) * (0.33D + index * 0.06D)).normalize();
        // The spin turns the in-plane axes with the orbit phase, which adds a second rotation on
        // top of the angle sweep.
        final Basis basis = basisFor(
                normal,
                orbitPhase * 0.38D + index * 0.90D);

        // Index 0, 1 and 2 give radii 0.405, 0.443 and 0.481, spans of 158°, 174° and 190°, and
        // 26, 29 and 32 segments.
        final double radius = 0.405D + index * 0.038D;
        final double span = Math.toRadians(158.0D + index * 16.0D);
        final int segments = 26 + index * 3;
        Vec3 previous = arcPoint(
                basis,
                radius,
                orbitPhase,
                0.0D,
                index,
                age);

        // Starting at 1 means each step joins the previous point to the new one, so the arc ends
        // exactly at the full span when t is 1.
        for (int i = 1; i <= segments; i++) {
            final double t = (double) i / segments;
            final Vec3 current = arcPoint(
                    basis,
                    radius,
                    orbitPhase,
                    span * t,
                    index,
                    age);
            // sin(πt) is 0 at both ends and 1 midway, so strength runs from 0.42 × intensity at
            // the tips to the full intensity in the middle.
            final float taper = (float) Math.sin(Math.PI * t);
            final float strength = intensity * (0.42F + taper * 0.58F);

            // A wide, faint blue pass and then a narrow, brighter pass draw a glow around a hot
            // core; at strength 1 these are width 0.0145 with alpha 54 and width 0.0044 with alpha
            // 122.
            drawVisibleSegment(
                    pose,
                    buffer,
                    previous,
                    current,
                    0.0145F * strength,
                    72,
                    184,
                    255,
                    (int) (54.0F * strength));
            // The int cast truncates alpha, so very weak segments reach 0 and are dropped by
            // drawVisibleSegment.
            drawVisibleSegment(
                    pose,
                    buffer,
                    previous,
                    current,
                    0.0044F * strength,
                    205,
                    246,
                    255,
                    (int) (122.0F * strength));

            previous = current;
        }
    }

    /**
     * Modulates the radius by up to ±6.3% (0.045 + 0.018) and lifts the point off the plane by up
     * to ±0.04 along the normal, using the same two waves.
     */
    private static Vec3 arcPoint(
            final Basis basis,
            final double radius,
            final double startAngle,
            final double localAngle,
            final int index,
            final float age) {
        final double angle = startAngle + localAngle;
        final double wave = Math.sin(
                localAngle * 2.70D + age * 0.31D + index * 1.73D);
        final double wave2 = Math.cos(
                localAngle * 4.20D - age * 0.22D + index * 0.67D);
        final double r = radius * (1.0D + wave * 0.045D + wave2 * 0.018D);

        final Vec3 point = basis.u.scale(Math.cos(angle) * r)
                .add(basis.v.scale(Math.sin(angle) * r));
        return point.add(basis.normal.scale(wave * 0.026D + wave2 * 0.014D));
    }

    /**
     * Builds two unit axes perpendicular to a unit normal and to each other, then rotates them by
     * spin within the plane.
     */
    private static Basis basisFor(final Vec3 normal, final double spin) {
        // A nearly vertical normal would make the cross product with the y axis vanish, so x is
        // used instead; index 0's normal has y ≈ 0.83 / 0.893 ≈ 0.93 and takes x, while index 1 (≈
        // 0.88) takes y.
        final Vec3 reference = Math.abs(normal.y) > 0.90D
                ? new Vec3(1.0D, 0.0D, 0.0D)
                : new Vec3(0.0D, 1.0D, 0.0D);
        final Vec3 baseU = normal.cross(reference).normalize();
        final Vec3 baseV = normal.cross(baseU).normalize();
        final double cos = Math.cos(spin);
        final double sin = Math.sin(spin);
        final Vec3 u = baseU.scale(cos).add(baseV.scale(sin));
        final Vec3 v = baseV.scale(cos).subtract(baseU.scale(sin));
        return new Basis(u, v, normal);
    }

    /**
     * Turns one segment into two crossed ribbons; alpha of zero or less and segments shorter than
     * 1e-6 are skipped, since the direction comes from dividing by the length.
     */
    private static void drawVisibleSegment(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final Vec3 from,
            final Vec3 to,
            final float width,
            final int red,
            final int green,
            final int blue,
            final int alpha) {
        if (alpha <= 0) {
            return;
        }

        final Vec3 delta = to.subtract(from);
        final double length = delta.length();
        if (length < 0.000001D) {
            return;
        }

        final Vec3 direction = delta.scale(1.0D / length);
        final Vec3 reference = Math.abs(direction.y) > 0.90D
                ? new Vec3(1.0D, 0.0D, 0.0D)
                : new Vec3(0.0D, 1.0D, 0.0D);
        // side is perpendicular to the segment and is applied as ± offset, so the first ribbon is
        // 2 × width across.
        final Vec3 side = direction.cross(reference)
                .normalize()
                .scale(width);
        // The second ribbon lies at right angles to the first and is 0.84 as wide, so the line
        // keeps a visible thickness from any viewing angle.
        final Vec3 cross = direction.cross(side)
                .normalize()
                .scale(width * 0.84D);

        drawRibbon(pose, buffer, from, to, side, red, green, blue, alpha);
        drawRibbon(pose, buffer, from, to, cross, red, green, blue, alpha);
    }

    private static void drawRibbon(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final Vec3 from,
            final Vec3 to,
            final Vec3 offset,
            final int red,
            final int green,
            final int blue,
            final int alpha) {
        // The second face repeats the quad with reversed vertex order, so one of the two faces has
        // front-facing winding from either side.
        emitFace(pose, buffer, from, to, offset, red, green, blue, alpha, false);
        emitFace(pose, buffer, from, to, offset, red, green, blue, alpha, true);
    }

    private static void emitFace(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final Vec3 from,
            final Vec3 to,
            final Vec3 offset,
            final int red,
            final int green,
            final int blue,
            final int alpha,
            final boolean reverse) {
        // Vertices go from+, from−, to−, to+ around the quad's edge; the reversed branch swaps
        // each pair to flip the winding.
        if (!reverse) {
            vertex(pose, buffer, from.add(offset), red, green, blue, alpha);
            vertex(pose, buffer, from.subtract(offset), red, green, blue, alpha);
            vertex(pose, buffer, to.subtract(offset), red, green, blue, alpha);
            vertex(pose, buffer, to.add(offset), red, green, blue, alpha);
        } else {
            vertex(pose, buffer, from.subtract(offset), red, green, blue, alpha);
            vertex(pose, buffer, from.add(offset), red, green, blue, alpha);
            vertex(pose, buffer, to.add(offset), red, green, blue, alpha);
            vertex(pose, buffer, to.subtract(offset), red, green, blue, alpha);
        }
    }

    private static void vertex(
            final PoseStack.Pose pose,
            final VertexConsumer buffer,
            final Vec3 point,
            final int red,
            final int green,
            final int blue,
            final int alpha) {
        // Each vertex sets only a position in the pose and an RGBA colour.
        buffer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
                .setColor(red, green, blue, alpha);
    }

    /**
     * u and v span the orbit plane; normal is perpendicular to it.
     */
    private record Basis(Vec3 u, Vec3 v, Vec3 normal) {
    }
}
