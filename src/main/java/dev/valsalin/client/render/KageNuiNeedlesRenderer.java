/*
 * Draws thirteen translucent black needles that rise from a ring on the ground toward a narrower
 * ring around a target body. `extractRenderState` copies the entity's width and height scales into
 * the state. `submit` derives both ring radii and each needle's start and tip from these scales.
 * `submitNeedle` then aims the shared needle part from start to tip and stretches it to the gap
 * between them.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.KageNuiNeedlesEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class KageNuiNeedlesRenderer
        extends EntityRenderer<KageNuiNeedlesEntity, KageNuiNeedlesRenderer.NeedlesRenderState> {
    private static final Identifier TEXTURE = Identifier
            .fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/effect/kagemane_shadow.png");
    private static final ModelPart NEEDLE = KageNuiNeedlesModelLayer.createLayerDefinition().bakeRoot()
            .getChild(KageNuiNeedlesModelLayer.NEEDLE);
    /**
     * The start angles are spaced 28 degrees apart, from 0 to 336. They are paired by index with
     * `HEIGHT_FRACTIONS`, so both arrays must stay the same length.
     */
    private static final float[] START_DEGREES = { 0.0F, 28.0F, 56.0F, 84.0F, 112.0F, 140.0F, 168.0F, 196.0F, 224.0F,
            252.0F, 280.0F, 308.0F, 336.0F };
    /**
     * Each needle's tip height as a fraction of body height, varied so the tips do not end at one
     * level.
     */
    private static final float[] HEIGHT_FRACTIONS = { 0.34F, 0.58F, 0.46F, 0.76F, 0.53F, 0.88F, 0.40F, 0.68F, 0.49F,
            0.82F, 0.57F, 0.93F, 0.72F };

    public KageNuiNeedlesRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public NeedlesRenderState createRenderState() {
        return new NeedlesRenderState();
    }

    @Override
    public void extractRenderState(KageNuiNeedlesEntity entity, NeedlesRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.widthScale = entity.getNeedleWidthScale();
        state.heightScale = entity.getNeedleHeightScale();
    }

    @Override
    public void submit(NeedlesRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera) {
        // The base body is 0.6 by 1.8 blocks and is scaled by the entity's values.
        double bodyWidth = 0.6D * state.widthScale;
        double bodyHeight = 1.8D * state.heightScale;
        // Both radii are clamped. At width scale 1, bodyWidth is 0.6, so the start radius is 0.3 +
        // 0.55 = 0.85, inside 0.82–1.35. The end radius is 0.132, inside 0.10–0.48.
        double startRadius = Math.max(0.82D, Math.min(1.35D, bodyWidth * 0.50D + 0.55D));
        double endRadius = Math.min(0.48D, Math.max(0.10D, bodyWidth * 0.22D));
        for (int i = 0; i < START_DEGREES.length; i++) {
            double angle = Math.toRadians(START_DEGREES[i]);
            double startX = Math.cos(angle) * startRadius;
            double startZ = Math.sin(angle) * startRadius;
            // The start is raised slightly above the entity's origin.
            double startY = 0.012D;
            // Even-indexed needles turn 24 degrees one way toward their tip and odd ones the other
            // way, giving a crossed weave.
            double endAngle = angle + Math.toRadians((i & 1) == 0 ? 24.0D : -24.0D);
            double endX = Math.cos(endAngle) * endRadius;
            double endZ = Math.sin(endAngle) * endRadius;
            // At height scale 1, needle 0 ends at 1.8 × 0.34 = 0.612. The 0.28 floor keeps very
            // short bodies from flattening the needles.
            double endY = Math.max(0.28D, bodyHeight * HEIGHT_FRACTIONS[i]);
            submitNeedle(poseStack, collector, state.lightCoords, startX, startY, startZ, endX, endY, endZ);
        }
    }

    private static void submitNeedle(PoseStack poseStack, SubmitNodeCollector collector, int light,
            double startX, double startY, double startZ, double endX, double endY, double endZ) {
        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A start and tip that coincide have no direction, so nothing is drawn.
        if (length < 0.00001D) {
            return;
        }
        // The yaw turns the model's +Z axis toward the horizontal part of the offset.
        float yaw = (float) Math.toDegrees(Math.atan2(dx, dz));
        // Positive rotation about X tips +Z downward, so the angle is negated to raise the needle.
        // Horizontal distance is floored at a tiny positive value, so a vertical offset still
        // gives a defined pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.max(0.000001D, horizontal)));
        poseStack.pushPose();
        poseStack.translate(startX, startY, startZ);
        poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        // The order is translate, then yaw, then pitch, then scale only along the needle's length.
        // Swapping the rotations or scaling first would aim or stretch along the wrong axis.
        poseStack.scale(1.0F, 1.0F, (float) length);
        collector.submitModelPart(NEEDLE, poseStack, RenderTypes.entityTranslucent(TEXTURE), light,
                OverlayTexture.NO_OVERLAY, null, ARGB.colorFromFloat(0.88F, 0.012F, 0.012F, 0.016F), null);
        poseStack.popPose();
    }

    @Override
    protected boolean affectedByCulling(KageNuiNeedlesEntity entity) {
        return false;
    }

    public static final class NeedlesRenderState extends EntityRenderState {
        float widthScale = 1.0F;
        float heightScale = 1.0F;
    }
}
