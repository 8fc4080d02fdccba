/*
 * Draws the puppet mob, and when it is controlled, two sagging threads from its shoulders to its
 * controller's hands. extractRenderState copies the entity flags. It then looks up the controller
 * by id and stores world-space offsets from each puppet anchor to the matching hand. submit draws
 * the mob first, then rebuilds the same anchors from bodyRot and draws each thread as a chain of
 * short stretched segments. The texture switches to a separate one while the puppet is captured.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.render.state.KuroariRenderState;
import dev.valsalin.entity.puppet.KuroariEntity;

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

public final class KuroariRenderer extends MobRenderer<KuroariEntity, KuroariRenderState, KuroariModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/kuroari.png");
    private static final Identifier CAPTURE_TEXTURE =
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/kuroari_jutsu.png");
    private static final Identifier THREAD_TEXTURE =
            Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/kuroari_chakra_thread.png");
    /**
     * Height in blocks of the thread anchors above the puppet's feet.
     */
    private static final double THREAD_ATTACH_Y = 0.92;
    /**
     * Sideways distance of each anchor from the puppet's centre, along its body-facing right
     * vector.
     */
    private static final double PUPPET_ATTACH_SIDE = 0.34;
    /**
     * X and Z scale of each thread segment, which keeps the threads thin.
     */
    private static final float THREAD_THICKNESS = 0.065F;

    private final ModelPart thread;

    public KuroariRenderer(EntityRendererProvider.Context context) {
        super(context, new KuroariModel(context.bakeLayer(KuroariModelLayer.LAYER)), 0.7F);
        this.thread = context.bakeLayer(KuroariChakraThreadModelLayer.LAYER).getChild("thread");
    }

    @Override
    public KuroariRenderState createRenderState() {
        return new KuroariRenderState();
    }

    @Override
    public void extractRenderState(KuroariEntity entity, KuroariRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.controlled = entity.isControlled();
        state.broken = entity.isBroken();
        state.captured = entity.isCaptured();
        // Reset before the early returns, because render states are reused and a stale true would
        // draw threads to an old position.
        state.hasController = false;
        // Ids of zero or below are treated as no controller.
        if (!state.controlled || entity.getControllerId() <= 0) {
            return;
        }

        Entity rawController = entity.level().getEntity(entity.getControllerId());
        // A missing entity or one that is not a LivingEntity leaves hasController false, so no
        // threads are drawn.
        if (!(rawController instanceof LivingEntity controller)) {
            return;
        }

        double puppetX = Mth.lerp(partialTick, entity.xo, entity.getX());
        double puppetY = Mth.lerp(partialTick, entity.yo, entity.getY()) + THREAD_ATTACH_Y;
        double puppetZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
        // The right vector (cos, sin) of the yaw uses the puppet's interpolated body rotation.
        // submit recomputes it the same way so the anchors match.
        float puppetYawRad = state.bodyRot * (float) (Math.PI / 180.0);
        double puppetRightX = Math.cos(puppetYawRad);
        double puppetRightZ = Math.sin(puppetYawRad);
        double puppetLeftX = puppetX - puppetRightX * PUPPET_ATTACH_SIDE;
        double puppetLeftZ = puppetZ - puppetRightZ * PUPPET_ATTACH_SIDE;
        double puppetRightAnchorX = puppetX + puppetRightX * PUPPET_ATTACH_SIDE;
        double puppetRightAnchorZ = puppetZ + puppetRightZ * PUPPET_ATTACH_SIDE;

        double controllerX = Mth.lerp(partialTick, controller.xo, controller.getX());
        // Both hands share this height, 54% of the controller's bounding-box height.
        double controllerY = Mth.lerp(partialTick, controller.yo, controller.getY()) + controller.getBbHeight() * 0.54;
        double controllerZ = Mth.lerp(partialTick, controller.zo, controller.getZ());
        // The controller's hands follow its plain yaw, not body rotation. Each hand is 0.05 blocks
        // forward and 0.38 blocks to its side.
        float yawRad = controller.getYRot() * (float) (Math.PI / 180.0);
        double rightX = Math.cos(yawRad);
        double rightZ = Math.sin(yawRad);
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        double handForward = 0.05;
        double handSide = 0.38;
        double leftX = controllerX + forwardX * handForward - rightX * handSide;
        double leftZ = controllerZ + forwardZ * handForward - rightZ * handSide;
        double rightHandX = controllerX + forwardX * handForward + rightX * handSide;
        double rightHandZ = controllerZ + forwardZ * handForward + rightZ * handSide;

        // Offsets are hand minus anchor, so the thread starts at the anchor and the offset points
        // to the hand.
        state.toLeftHandX = leftX - puppetLeftX;
        state.toLeftHandY = controllerY - puppetY;
        state.toLeftHandZ = leftZ - puppetLeftZ;
        state.toRightHandX = rightHandX - puppetRightAnchorX;
        state.toRightHandY = controllerY - puppetY;
        state.toRightHandZ = rightHandZ - puppetRightAnchorZ;
        state.hasController = true;
    }

    @Override
    public void submit(KuroariRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        // The mob is always drawn. Threads need both the controlled flag and a controller found
        // during extraction.
        if (!state.controlled || !state.hasController) {
            return;
        }

        float puppetYawRad = state.bodyRot * (float) (Math.PI / 180.0);
        double sideX = Math.cos(puppetYawRad) * PUPPET_ATTACH_SIDE;
        double sideZ = Math.sin(puppetYawRad) * PUPPET_ATTACH_SIDE;
        poseStack.pushPose();
        // Moves from the entity origin to the left anchor, matching puppetLeftX and puppetLeftZ in
        // extraction.
        poseStack.translate(-sideX, THREAD_ATTACH_Y, -sideZ);
        submitSaggingThread(state.toLeftHandX, state.toLeftHandY, state.toLeftHandZ, state, poseStack, collector);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(sideX, THREAD_ATTACH_Y, sideZ);
        submitSaggingThread(state.toRightHandX, state.toRightHandY, state.toRightHandZ, state, poseStack, collector);
        poseStack.popPose();
    }

    private void submitSaggingThread(
            double dx,
            double dy,
            double dz,
            KuroariRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector
    ) {
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Threads shorter than 0.03 blocks are skipped, which also keeps the sag and segment maths
        // away from zero length.
        if (length < 0.03) {
            return;
        }

        // Segment count is 2.5 per block, clamped to 8 through 32. A 1-block thread gets ceil(2.5)
        // = 3, raised to 8; 4 blocks gets 10; 20 blocks gets 50, capped at 32.
        int segments = Math.max(8, Math.min(32, (int) Math.ceil(length * 2.5)));
        // Sag depth grows with length and is capped at 0.62. At 4 blocks it is 0.08 + 0.22 = 0.30,
        // and at 20 blocks it hits the cap.
        double sag = Math.min(0.62, 0.08 + length * 0.055);
        for (int i = 0; i < segments; i++) {
            double t0 = (double) i / segments;
            double t1 = (double) (i + 1) / segments;
            double x0 = dx * t0;
            // 4t(1−t) is 0 at both ends and 1 at t = 0.5, so the dip reaches exactly sag at
            // mid-span while the ends stay on the anchor and the hand.
            double y0 = dy * t0 - sag * 4.0 * t0 * (1.0 - t0);
            double z0 = dz * t0;
            double x1 = dx * t1;
            double y1 = dy * t1 - sag * 4.0 * t1 * (1.0 - t1);
            double z1 = dz * t1;
            double sx = x1 - x0;
            double sy = y1 - y0;
            double sz = z1 - z0;
            double segmentLength = Math.sqrt(sx * sx + sy * sy + sz * sz);
            // Skips near-zero segments, which would give an undefined direction for rotationTo.
            if (segmentLength < 0.0001) {
                continue;
            }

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
            // Each segment starts at its first point, is turned so the model's local Y follows the
            // segment, and is stretched along Y by the segment length.
            poseStack.scale(THREAD_THICKNESS, (float) segmentLength, THREAD_THICKNESS);
            collector.submitModelPart(
                    thread,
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
    public Identifier getTextureLocation(KuroariRenderState state) {
        return state.captured ? CAPTURE_TEXTURE : TEXTURE;
    }

    @Override
    protected boolean affectedByCulling(KuroariEntity entity) {
        // Never culled, so threads reaching a visible controller still draw when the puppet itself
        // is off-screen.
        return false;
    }
}
