/*
 * Draws a flying blade as one of two baked model parts, chosen by the entity's variant and aimed
 * along its direction of travel. `extractRenderState` interpolates yaw and pitch for the partial
 * tick. `submit` turns these into a direction vector, rotates the model's vertical axis onto it,
 * and draws the part enlarged and untinted.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.entity.projectile.KarasuBladeEntity;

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
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

public final class KarasuBladeRenderer extends EntityRenderer<KarasuBladeEntity, KarasuBladeRenderer.BladeRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/entity/karasu_ostrie.png");
    /**
     * Enlarges the drawn part by 55% on every axis.
     */
    private static final float KARASU_BONE_SCALE = 1.55F;

    /**
     * These parts are baked per renderer from registered layers, unlike the static parts in the
     * other renderers.
     */
    private final ModelPart regular;
    private final ModelPart head;

    public KarasuBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
        this.regular = context.bakeLayer(KarasuOstrieModelLayer.LAYER).getChild("Kuroari");
        this.head = context.bakeLayer(KarasuHeadOstrieModelLayer.LAYER).getChild("Kuroari");
    }

    @Override
    public BladeRenderState createRenderState() {
        return new BladeRenderState();
    }

    @Override
    public void extractRenderState(KarasuBladeEntity entity, BladeRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.variant = entity.getVariant();
        // Yaw goes through `wrapDegrees` so it takes the short way across the ±180 seam. With a
        // previous yaw of 170, a current yaw of -170 and partialTick 0.5, the difference -340
        // wraps to 20, giving 180 instead of 0.
        state.yaw = entity.yRotO + Mth.wrapDegrees(entity.getYRot() - entity.yRotO) * partialTick;
        state.pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
    }

    @Override
    public void submit(BladeRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Rotate the model's vertical axis (up for the head variant, down otherwise) onto the travel direction.
        float yawRad = state.yaw * Mth.DEG_TO_RAD;
        float pitchRad = state.pitch * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(pitchRad);
        // Yaw 0 with pitch 0 gives (0, 0, 1). Positive pitch gives negative Y, so it points
        // downward.
        float dirX = -Mth.sin(yawRad) * cosPitch;
        float dirY = -Mth.sin(pitchRad);
        float dirZ = Mth.cos(yawRad) * cosPitch;
        // Variant 1 uses the head part and aims its +Y axis. Every other variant uses the regular
        // part and aims its -Y axis.
        float sourceY = state.variant == 1 ? 1.0F : -1.0F;
        // `rotationTo` builds the shortest-arc rotation between the two vectors, so roll around
        // the travel direction is not controlled.
        Quaternionf aim = new Quaternionf().rotationTo(0.0F, sourceY, 0.0F, dirX, dirY, dirZ);
        poseStack.mulPose(aim);

        ModelPart part = state.variant == 1 ? head : regular;
        // The scale is written onto the shared part right before each submit. Every draw therefore
        // sees the same value, whichever part was used last.
        part.xScale = KARASU_BONE_SCALE;
        part.yScale = KARASU_BONE_SCALE;
        part.zScale = KARASU_BONE_SCALE;
        collector.submitModelPart(part, poseStack, RenderTypes.entityTranslucent(TEXTURE), state.lightCoords,
                OverlayTexture.NO_OVERLAY, null, ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F), null);
        poseStack.popPose();
    }

    @Override
    protected boolean affectedByCulling(KarasuBladeEntity entity) {
        return false;
    }

    public static final class BladeRenderState extends EntityRenderState {
        int variant;
        float yaw;
        float pitch;
    }
}
