/*
 * Draws a teleport-mark entity as one flat model part, but only for the local player whose UUID
 * matches the mark's owner and only while the client-side Hiraishin state reports active. Each
 * frame extractRenderState copies owner, mark id, face and yaw from the entity into
 * MarkRenderState, and submit works only from that snapshot. It checks visibility, orients the
 * part to the surface the mark sits on, enlarges the selected mark and hands the part to the
 * collector. All of this runs inside a pushed pose, so the transforms do not leak to later
 * entities.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.client.ClientHiraishinState;
import dev.valsalin.entity.projectile.HiraishinMarkEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class HiraishinMarkRenderer extends EntityRenderer<HiraishinMarkEntity, HiraishinMarkRenderer.MarkRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "textures/block/hiraishin_mark.png");
    /**
     * The mark part is baked once from its layer definition and shared by every instance of this
     * renderer.
     */
    private static final ModelPart MARK = HiraishinMarkModelLayer.createLayerDefinition().bakeRoot().getChild("mark");

    public HiraishinMarkRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A zero radius means no ground shadow is drawn under the mark.
        this.shadowRadius = 0.0F;
    }

    @Override
    public MarkRenderState createRenderState() {
        return new MarkRenderState();
    }

    @Override
    public void extractRenderState(
        HiraishinMarkEntity entity,
        MarkRenderState state,
        float partialTick
    ) {
        super.extractRenderState(entity, state, partialTick);
        state.ownerUuid = entity.getFormulaOwnerUuid();
        state.markId = entity.getMarkId();
        state.face = entity.getFaceOrdinal();
        state.markYaw = entity.getMarkYaw();
    }

    @Override
    public void submit(
        MarkRenderState state,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        CameraRenderState cameraRenderState
    ) {
        Minecraft client = Minecraft.getInstance();
        // Marks are only visible to their owner while the technique is active
        if (!ClientHiraishinState.isActive() || client.player == null || state.ownerUuid == null || !state.ownerUuid.equals(client.player.getUUID().toString())) {
            return;
        }

        poseStack.pushPose();
        orient(poseStack, state.face, state.markYaw);
        // The currently selected mark is drawn 16% larger: a mark whose id equals the selected id
        // gets scale 1.16 on all three axes, and any other mark keeps 1.0.
        float scale = state.markId == ClientHiraishinState.getSelectedMarkId() ? 1.16F : 1.0F;
        poseStack.scale(scale, scale, scale);
        int color = ARGB.colorFromFloat(1.0F, 1.0F, 1.0F, 1.0F);
        collector.submitModelPart(
            MARK,
            poseStack,
            RenderTypes.entityTranslucent(TEXTURE),
            state.lightCoords,
            OverlayTexture.NO_OVERLAY,
            null,
            color,
            null
        );
        poseStack.popPose();
    }

    private static void orient(PoseStack poseStack, int faceOrdinal, float markYaw) {
        // A negative face means the mark is not tied to a block face, so it is turned by its own
        // yaw and then tipped 90 degrees about X to lie flat.
        if (faceOrdinal < 0) {
            poseStack.mulPose(Axis.YP.rotationDegrees(-markYaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            return;
        }

        Direction[] directions = Direction.values();
        // Out-of-range ordinals are clamped rather than rejected; for example, an ordinal of 9
        // becomes 5, which is EAST.
        Direction face = directions[Math.max(0, Math.min(directions.length - 1, faceOrdinal))];
        switch (face) {
            case UP -> {
            }
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            default -> {
            }
        }
    }

    /**
     * Returning false exempts marks from the renderer's frustum culling check.
     */
    @Override
    protected boolean affectedByCulling(HiraishinMarkEntity entity) {
        return false;
    }

    public static final class MarkRenderState extends EntityRenderState {
        String ownerUuid = "";
        int markId = -1;
        /**
         * The -1 default selects the free-yaw path in orient until extractRenderState overwrites
         * it.
         */
        int face = -1;
        float markYaw;
    }
}
