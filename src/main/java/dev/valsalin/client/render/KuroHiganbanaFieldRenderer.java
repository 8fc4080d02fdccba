/*
 * Draws a flat, dark, mostly transparent disc under the field entity, sized from the entity's
 * radius. Only the radius is copied into FieldRenderState. submit scales one shared model part
 * horizontally to the matching diameter and tints it.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.entity.projectile.KuroHiganbanaFieldEntity;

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

public final class KuroHiganbanaFieldRenderer
        extends EntityRenderer<KuroHiganbanaFieldEntity, KuroHiganbanaFieldRenderer.FieldRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi",
            "textures/entity/effect/kuro_higanbana_field.png"
    );
    /**
     * Baked once from the shadow model layer definition and shared by every instance of this
     * renderer.
     */
    private static final ModelPart MODEL = KagemaneShadowModelLayer.createLayerDefinition().bakeRoot().getChild("shadow");

    public KuroHiganbanaFieldRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public FieldRenderState createRenderState() {
        return new FieldRenderState();
    }

    @Override
    public void extractRenderState(KuroHiganbanaFieldEntity entity, FieldRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.radius = entity.getRadius();
    }

    @Override
    public void submit(FieldRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // The 0.5 floor keeps a tiny or zero radius visible. Radius 0 gives 0.5, and radius 3
        // gives a 6-block-wide disc. Y stays at 1 so height is not affected.
        float diameter = Math.max(0.5F, state.radius * 2.0F);
        poseStack.scale(diameter, 1.0F, diameter);
        collector.submitModelPart(
                MODEL,
                poseStack,
                RenderTypes.entityTranslucent(TEXTURE),
                state.lightCoords,
                OverlayTexture.NO_OVERLAY,
                null,
                ARGB.colorFromFloat(0.34F, 0.035F, 0.035F, 0.045F),
                null
        );
        poseStack.popPose();
    }

    @Override
    protected boolean affectedByCulling(KuroHiganbanaFieldEntity entity) {
        // Never culled, so a wide field stays drawn when the entity's own box leaves view.
        return false;
    }

    public static final class FieldRenderState extends EntityRenderState {
        /**
         * Used until the first extraction, and kept if the state is never filled.
         */
        float radius = 0.75F;
    }
}
