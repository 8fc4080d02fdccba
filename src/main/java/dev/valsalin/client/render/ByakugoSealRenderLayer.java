/*
 * Draws a seal mark on an avatar's head by passing a synthetic head-slot item stack to a GeckoLib
 * armor renderer. Each submit reads the seal's visibility and the wearer's entity id from the
 * render state through the mixin access interface, then resolves the live entity in the client
 * level. It stops early when the seal is hidden, the wearer is missing or not living, it is the
 * local player in first person, it is beyond 96 blocks, or there is no camera state. Renderers are
 * cached per wearer and per visual item, so each pairing reuses one instance across frames.
 */
package dev.valsalin.client.render;

import com.geckolib.renderer.GeoArmorRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;
import dev.valsalin.entity.clone.KageBunshinEntity;
import dev.valsalin.item.ByakugoVisualItem;
import dev.valsalin.item.ModItems;
import dev.valsalin.mixin.client.LevelRenderStateAccessor;
import dev.valsalin.mixin.client.LevelRendererAccessor;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ByakugoSealRenderLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Weak keys let a wearer's renderers be dropped once nothing else references that entity. The
     * inner IdentityHashMap compares visual items by reference, so each ModItems constant gets
     * exactly one renderer per wearer.
     */
    private final Map<LivingEntity, Map<ByakugoVisualItem, ByakugoGeoArmorRenderer<ByakugoVisualItem>>> renderersByWearer = new WeakHashMap<>();

    public ByakugoSealRenderLayer(final RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(
            final PoseStack poseStack,
            final SubmitNodeCollector collector,
            final int light,
            final AvatarRenderState state,
            final float limbAngle,
            final float limbDistance
    ) {
        final ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess) state;
        if (!access.shinobi$isByakugoVisible()) {
            return;
        }

        final Minecraft minecraft = Minecraft.getInstance();
        final ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }

        // The render state carries only an entity id, so the entity is looked up in the client
        // level. An id that no longer resolves, or that resolves to a non-living entity, ends the
        // pass.
        final int wearerEntityId = access.shinobi$getByakugoEntityId();
        final Entity wearerEntity = level.getEntity(wearerEntityId);
        if (!(wearerEntity instanceof LivingEntity wearer)) {
            return;
        }
        // The local player's own seal is skipped in first-person view.
        if (minecraft.player != null
                && wearerEntityId == minecraft.player.getId()
                && minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        // Comparing squared distances avoids a square root: 96 * 96 = 9216, so a wearer 100 blocks
        // away (10000) is skipped. With no local player, this check does not apply.
        if (minecraft.player != null && wearerEntity.distanceToSqr(minecraft.player) > 96.0D * 96.0D) {
            return;
        }

        // The GeckoLib pass needs the camera state, which is reached through accessor mixins on
        // the level renderer. A null state means nothing is drawn.
        final CameraRenderState cameraRenderState = ((LevelRenderStateAccessor) ((LevelRendererAccessor) minecraft.levelRenderer)
                .shinobi$getLevelRenderState()).shinobi$getCameraRenderState();
        if (cameraRenderState == null) {
            return;
        }

        // A shadow clone shows its creator's seal state. A clone whose creator is null falls back
        // to its own UUID.
        final LivingEntity sealOwner = wearer instanceof KageBunshinEntity clone && clone.getCreator() != null
                ? clone.getCreator()
                : wearer;
        final boolean hundredSeal = HandSealInput.isByakugoReleased(sealOwner.getUUID());
        final ByakugoVisualItem visualItem = (ByakugoVisualItem) (hundredSeal ? ModItems.BYAKUGO_HUNDRED_SEAL_VISUAL : ModItems.BYAKUGO_SEAL_VISUAL);
        final ItemStack stack = new ItemStack(visualItem);
        // Two-level cache: the outer map is keyed by wearer and the inner one by visual item.
        // Switching between the plain and hundred-seal items therefore keeps both renderers alive.
        final var wearerRenderers = this.renderersByWearer.computeIfAbsent(wearer, ignored -> new IdentityHashMap<>());
        final ByakugoGeoArmorRenderer<ByakugoVisualItem> renderer = wearerRenderers.computeIfAbsent(visualItem, ByakugoGeoArmorRenderer::new);
        // The render data places the stack in the HEAD slot against the parent player model, so
        // the seal follows the head's pose.
        final GeoArmorRenderer.RenderData renderData = new GeoArmorRenderer.RenderData(
                stack,
                EquipmentSlot.HEAD,
                wearer,
                (HumanoidModel<?>) this.getParentModel()
        );

        final AvatarRenderState attachmentState = renderer.createAttachmentRenderState(
                visualItem,
                renderData,
                state
        );

        renderer.performRenderPass(attachmentState, poseStack, collector, cameraRenderState);
    }
}
