/*
 * Adds a katana on the back of player-style avatars, drawn through a GeckoLib armor renderer. The
 * stack and wearer id come from the avatar render state through the ShinobiAvatarRenderStateAccess
 * cast. The wearer is looked up in the client level, and drawing is skipped for an empty or
 * non-katana stack, a missing level or wearer, the local player in first person, or a wearer more
 * than 96 blocks away. One renderer per KatanaItem instance is created lazily and reused. The
 * camera render state is read from the level renderer through mixin accessors.
 */
package dev.valsalin.client.render;

import com.geckolib.renderer.GeoArmorRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;
import dev.valsalin.item.KatanaItem;
import dev.valsalin.mixin.client.LevelRenderStateAccessor;
import dev.valsalin.mixin.client.LevelRendererAccessor;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class KatanaBackRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Keyed by item identity, so each KatanaItem object gets its own renderer, built on first use
     * and kept for later frames.
     */
    private static final Map<KatanaItem, BodyAttachmentGeoArmorRenderer<KatanaItem>> RENDERERS =
        new IdentityHashMap<>();

    public KatanaBackRenderLayer(
        final RenderLayerParent<AvatarRenderState, PlayerModel> renderer
    ) {
        super(renderer);
    }

    @Override
    public void submit(
        final PoseStack poseStack,
        final SubmitNodeCollector submitNodeCollector,
        final int lightCoords,
        final AvatarRenderState renderState,
        final float yRot,
        final float xRot
    ) {
        ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) renderState;
        ItemStack stack = access.shinobi$getKatanaBackStack();
        if (stack.isEmpty() || !(stack.getItem() instanceof KatanaItem katanaItem)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        int entityId = access.shinobi$getKatanaBackEntityId();
        Entity entity = minecraft.level.getEntity(entityId);
        if (!(entity instanceof LivingEntity wearer)) {
            return;
        }
        // Skips the local player's own katana while the camera is in first person.
        if (minecraft.player != null
            && entityId == minecraft.player.getId()
            && minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        // Compares squared distance, so no square root is needed; the limit is 96 blocks.
        if (minecraft.player != null && entity.distanceToSqr(minecraft.player) > 96.0D * 96.0D) {
            return;
        }

        BodyAttachmentGeoArmorRenderer<KatanaItem> renderer = RENDERERS.computeIfAbsent(
            katanaItem,
            BodyAttachmentGeoArmorRenderer::new
        );
        // Treats the katana as chest-slot armor on the wearer and passes the parent player model,
        // so the attachment follows its body pose.
        GeoArmorRenderer.RenderData renderData = new GeoArmorRenderer.RenderData(
            stack,
            EquipmentSlot.CHEST,
            wearer,
            (HumanoidModel) getParentModel()
        );
        CameraRenderState cameraRenderState = ((LevelRenderStateAccessor) ((LevelRendererAccessor) minecraft.levelRenderer)
            .shinobi$getLevelRenderState())
            .shinobi$getCameraRenderState();
        // Without a camera state the render pass cannot run, so nothing is drawn.
        if (cameraRenderState == null) {
            return;
        }
        AvatarRenderState attachmentState = renderer.createAttachmentRenderState(
            katanaItem,
            renderData,
            renderState
        );
        renderer.performRenderPass(attachmentState, poseStack, submitNodeCollector, cameraRenderState);
    }
}
