/*
 * Draws the puppet mob and, while it is controlled, two sagging threads that run from its left and
 * right sides to its controller's hands. extractRenderState runs first: it interpolates puppet and
 * controller positions for the frame and stores, in the render state, the offset from each puppet
 * anchor to the matching hand. submit then draws the body, moves the pose stack to each anchor and
 * hands that offset to submitSaggingThread. That method builds the thread from short stretched
 * copies of one model part. The anchor height and side distance are shared constants, so the
 * stored offsets and the translations in submit agree on where each thread starts.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.render.state.KarasuRenderState;
import dev.valsalin.entity.puppet.KarasuEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public final class KarasuRenderer extends MobRenderer<KarasuEntity, KarasuRenderState, KarasuModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/karasu.png");
    private static final Identifier THREAD_TEXTURE = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/kuroari_chakra_thread.png");
    /**
     * Height above the puppet's feet where both threads start. It is added in extractRenderState
     * and translated again in submit, so the two stay in step.
     */
    private static final double THREAD_ATTACH_Y = 0.92D;
    /**
     * Sideways distance of each thread anchor from the puppet's centre, measured along its body's
     * right vector.
     */
    private static final double PUPPET_ATTACH_SIDE = 0.32D;
    /**
     * Scale applied to the thread part on X and Z, giving each segment's cross-section; Y is
     * scaled per segment instead.
     */
    private static final float THREAD_THICKNESS = 0.065F;
    /**
     * One baked part, drawn once per segment of every thread.
     */
    private final ModelPart thread;

    public KarasuRenderer(final EntityRendererProvider.Context context) {
        super(context, new KarasuModel(context.bakeLayer(KarasuModelLayer.LAYER)), 0.7F);
        this.thread = context.bakeLayer(KuroariChakraThreadModelLayer.LAYER).getChild("thread");
    }

    @Override
    public KarasuRenderState createRenderState() {
        return new KarasuRenderState();
    }

    @Override
    public void extractRenderState(
        final KarasuEntity entity,
        final KarasuRenderState state,
        final float partialTick
    ) {
        super.extractRenderState(entity, state, partialTick);
        // hasController is cleared before any early return, so a state that keeps no controller
        // never draws threads with offsets from an earlier extraction.
        state.controlled = entity.isControlled();
        state.broken = entity.isBroken();
        state.mechanicalShot = entity.isMechanicalShotActive();
        state.hasController = false;
        // A controller id of zero or less counts as no controller.
        if (!state.controlled || entity.getControllerId() <= 0) {
            return;
        }
        Entity rawController = entity.level().getEntity(entity.getControllerId());
        // A missing entity gives null, which fails this pattern, as does any entity that is not
        // living.
        if (!(rawController instanceof LivingEntity controller)) {
            return;
        }
        // Interpolates between the last tick's and the current position by partialTick, so the
        // threads move smoothly between ticks.
        double puppetX = Mth.lerp(partialTick, entity.xo, entity.getX());
        double puppetY = Mth.lerp(partialTick, entity.yo, entity.getY()) + THREAD_ATTACH_Y;
        double puppetZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
        // With yaw θ in degrees turned to radians, (cos θ, sin θ) is the body's right vector. At θ
        // = 0 it is (1, 0), so the anchors sit 0.32 to either side along X.
        float puppetYawRadians = state.bodyRot * (float) (Math.PI / 180.0D);
        double puppetRightX = Math.cos(puppetYawRadians);
        double puppetRightZ = Math.sin(puppetYawRadians);
        double puppetLeftX = puppetX - puppetRightX * PUPPET_ATTACH_SIDE;
        double puppetLeftZ = puppetZ - puppetRightZ * PUPPET_ATTACH_SIDE;
        double puppetRightAnchorX = puppetX + puppetRightX * PUPPET_ATTACH_SIDE;
        double puppetRightAnchorZ = puppetZ + puppetRightZ * PUPPET_ATTACH_SIDE;
        double controllerX = Mth.lerp(partialTick, controller.xo, controller.getX());
        // Hand height is 54% of the controller's box height; a box 1.8 tall gives 0.972 above its
        // feet.
        double controllerY = Mth.lerp(partialTick, controller.yo, controller.getY()) + controller.getBbHeight() * 0.54D;
        double controllerZ = Mth.lerp(partialTick, controller.zo, controller.getZ());
        float yawRadians = controller.getYRot() * (float) (Math.PI / 180.0D);
        double rightX = Math.cos(yawRadians);
        double rightZ = Math.sin(yawRadians);
        // Forward is (-sin θ, cos θ), at right angles to the right vector. The hands sit 0.05
        // ahead and 0.38 to each side of the controller's centre.
        double forwardX = -Math.sin(yawRadians);
        double forwardZ = Math.cos(yawRadians);
        double handForward = 0.05D;
        double handSide = 0.38D;
        double leftX = controllerX + forwardX * handForward - rightX * handSide;
        double leftZ = controllerZ + forwardZ * handForward - rightZ * handSide;
        double rightHandX = controllerX + forwardX * handForward + rightX * handSide;
        double rightHandZ = controllerZ + forwardZ * handForward + rightZ * handSide;
        // Offsets are stored relative to each puppet anchor, the origin submit draws from. Both
        // hands share one height.
        state.toLeftHandX = leftX - puppetLeftX;
        state.toLeftHandY = controllerY - puppetY;
        state.toLeftHandZ = leftZ - puppetLeftZ;
        state.toRightHandX = rightHandX - puppetRightAnchorX;
        state.toRightHandY = controllerY - puppetY;
        state.toRightHandZ = rightHandZ - puppetRightAnchorZ;
        state.hasController = true;
    }

    @Override
    public void submit(
        final KarasuRenderState state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector,
        final CameraRenderState camera
    ) {
        // During a mechanical shot neither the puppet nor its threads are drawn.
        if (state.mechanicalShot) {
            return;
        }
        super.submit(state, poseStack, collector, camera);
        if (!state.controlled || !state.hasController) {
            return;
        }
        // Recomputes the side offset from the same bodyRot so that the pose origin lands on the
        // anchors used in extractRenderState. Each push/pop pair keeps one thread's translation
        // from reaching the other thread.
        float puppetYawRadians = state.bodyRot * (float) (Math.PI / 180.0D);
        double sideX = Math.cos(puppetYawRadians) * PUPPET_ATTACH_SIDE;
        double sideZ = Math.sin(puppetYawRadians) * PUPPET_ATTACH_SIDE;
        poseStack.pushPose();
        poseStack.translate(-sideX, THREAD_ATTACH_Y, -sideZ);
        this.submitSaggingThread(
            state.toLeftHandX,
            state.toLeftHandY,
            state.toLeftHandZ,
            state,
            poseStack,
            collector
        );
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(sideX, THREAD_ATTACH_Y, sideZ);
        this.submitSaggingThread(
            state.toRightHandX,
            state.toRightHandY,
            state.toRightHandZ,
            state,
            poseStack,
            collector
        );
        poseStack.popPose();
    }

    /**
     * Draws one thread from the current pose origin to (dx, dy, dz). It follows the curve y = dy·t
     * − 4·sag·t·(1−t), with X and Z linear in t, and uses straight segments. A thread shorter than
     * 0.03 is skipped.
     */
    private void submitSaggingThread(
        final double dx,
        final double dy,
        final double dz,
        final KarasuRenderState state,
        final PoseStack poseStack,
        final SubmitNodeCollector collector
    ) {
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length < 0.03D) {
            return;
        }
        // Segment count is ceil(length × 2.5) clamped to 8..32. Length 5 gives 13, length 2 gives
        // 8 and length 20 gives 32.
        int segments = Math.max(8, Math.min(32, (int) Math.ceil(length * 2.5D)));
        // Sag grows with length and is capped at 0.62, which is reached near length 9.82. Length 5
        // gives 0.08 + 0.275 = 0.355.
        double sag = Math.min(0.62D, 0.08D + length * 0.055D);

        for (int i = 0; i < segments; i++) {
            double t0 = (double) i / (double) segments;
            double t1 = (double) (i + 1) / (double) segments;
            double x0 = dx * t0;
            // 4t(1−t) is 0 at both ends and 1 at t = 0.5, so the ends meet the anchor and the hand
            // exactly, and the midpoint hangs exactly sag below the straight line.
            double y0 = dy * t0 - sag * 4.0D * t0 * (1.0D - t0);
            double z0 = dz * t0;
            double x1 = dx * t1;
            double y1 = dy * t1 - sag * 4.0D * t1 * (1.0D - t1);
            double z1 = dz * t1;
            double sx = x1 - x0;
            double sy = y1 - y0;
            double sz = z1 - z0;
            double segmentLength = Math.sqrt(sx * sx + sy * sy + sz * sz);
            // Skips near-zero segments so the direction below never divides by almost nothing.
            if (segmentLength < 0.0001D) {
                continue;
            }
            // Turns the part's +Y axis onto the unit segment direction. Translate, then rotate,
            // then scale stretches the part along the segment and keeps its thickness at right
            // angles to it.
            Quaternionf rotation = new Quaternionf().rotationTo(
                0.0F,
                1.0F,
                0.0F,
                (float) (sx / segmentLength),
                (float) (sy / segmentLength),
                (float) (sz / segmentLength)
            );
            poseStack.pushPose();
            poseStack.translate(x0, y0, z0);
            poseStack.mulPose(rotation);
            poseStack.scale(THREAD_THICKNESS, (float) segmentLength, THREAD_THICKNESS);
            // Translucent, lit by the puppet's light and tinted with alpha 0.96 and RGB (0.58,
            // 0.9, 1.0).
            collector.submitModelPart(
                this.thread,
                poseStack,
                RenderTypes.entityTranslucent(THREAD_TEXTURE),
                state.lightCoords,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.96F, 0.58F, 0.9F, 1.0F),
                null
            );
            poseStack.popPose();
        }
    }

    @Override
    public Identifier getTextureLocation(final KarasuRenderState state) {
        return TEXTURE;
    }

    /**
     * With culling off, the puppet is rendered even when its own box is out of view, so threads
     * reaching a visible controller still appear.
     */
    @Override
    protected boolean affectedByCulling(final KarasuEntity entity) {
        return false;
    }
}
