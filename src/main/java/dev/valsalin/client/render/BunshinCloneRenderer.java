/*
 * Draws a clone entity by reusing its owner's player renderer. At extraction, an embedded
 * AvatarRenderState is filled from the owner, then cleared of armor, held items, item use and this
 * mod's back and body attachments. All skin layers are forced on and the state is moved to the
 * clone's position, light and outline. submit delegates to the owner's renderer only when that
 * extraction happened, so a clone whose owner is not a client player draws nothing.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;
import dev.valsalin.entity.clone.BunshinCloneEntity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class BunshinCloneRenderer
        extends EntityRenderer<BunshinCloneEntity, BunshinCloneRenderer.BunshinRenderState> {
    public BunshinCloneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.45F;
    }

    @Override
    public BunshinRenderState createRenderState() {
        return new BunshinRenderState();
    }

    @Override
    public void extractRenderState(BunshinCloneEntity entity, BunshinRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Render states are reused between frames. Resetting here stops an owner renderer left
        // over from an earlier frame from drawing once the owner is gone.
        state.hasOwnerAvatar = false;
        state.ownerRenderer = null;

        Entity ownerEntity = entity.getOwner();
        // A null owner or a non-player owner fails this test and leaves the flags cleared.
        if ((Object) ownerEntity instanceof AbstractClientPlayer owner) {
            AvatarRenderer<AbstractClientPlayer> ownerRenderer = this.entityRenderDispatcher.getPlayerRenderer(owner);
            AvatarRenderState avatar = state.ownerAvatar;
            // The clearing below must follow this call, because extraction fills these fields from
            // the owner again.
            ownerRenderer.extractRenderState(owner, avatar, partialTick);
            // The clone shows only the bare skin, with no armor, head items or hand items, and no
            // item-use pose.
            avatar.headEquipment = ItemStack.EMPTY;
            avatar.chestEquipment = ItemStack.EMPTY;
            avatar.legsEquipment = ItemStack.EMPTY;
            avatar.feetEquipment = ItemStack.EMPTY;
            avatar.headItem.clear();
            avatar.heldOnHead.clear();
            avatar.rightHandItemStack = ItemStack.EMPTY;
            avatar.leftHandItemStack = ItemStack.EMPTY;
            avatar.rightHandItemState.clear();
            avatar.leftHandItemState.clear();
            avatar.isUsingItem = false;
            avatar.ticksUsingItem = 0.0F;

            // Keep every skin layer visible regardless of what the owner
            // has hidden.
            avatar.showHat = true;
            avatar.showJacket = true;
            avatar.showLeftSleeve = true;
            avatar.showRightSleeve = true;
            avatar.showLeftPants = true;
            avatar.showRightPants = true;

            // The cast requires every AvatarRenderState to implement
            // ShinobiAvatarRenderStateAccess, or it throws a ClassCastException. Each attachment
            // stack is emptied, and each attachment id is set to -1.
            ShinobiAvatarRenderStateAccess shinobi = (ShinobiAvatarRenderStateAccess) avatar;
            shinobi.shinobi$setGiantFoldingFanOnBack(false);
            shinobi.shinobi$setGiantFoldingFanBackStack(ItemStack.EMPTY);
            shinobi.shinobi$setGiantFoldingFanBackEntityId(-1);
            shinobi.shinobi$setKatanaBackStack(ItemStack.EMPTY);
            shinobi.shinobi$setKatanaBackEntityId(-1);
            shinobi.shinobi$setBubbleStickBodyStack(ItemStack.EMPTY);
            shinobi.shinobi$setKuroariScrollBodyStack(ItemStack.EMPTY);
            shinobi.shinobi$setKarasuScrollBodyStack(ItemStack.EMPTY);
            shinobi.shinobi$setInventoryBodyAttachmentEntityId(-1);
            shinobi.shinobi$getBubbleStickBeltState().clear();
            shinobi.shinobi$getKuroariScrollBackState().clear();

            // The owner's model is drawn at the clone's position, with the clone's lighting,
            // outline and camera distance.
            avatar.x = state.x;
            avatar.y = state.y;
            avatar.z = state.z;
            avatar.distanceToCameraSq = state.distanceToCameraSq;
            avatar.lightCoords = state.lightCoords;
            avatar.outlineColor = state.outlineColor;
            // Removing the name tag keeps the owner's name from showing above the clone.
            avatar.nameTag = null;
            avatar.nameTagAttachment = null;
            state.ownerRenderer = ownerRenderer;
            state.hasOwnerAvatar = true;
        }
    }

    @Override
    public void submit(BunshinRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.hasOwnerAvatar && state.ownerRenderer != null) {
            state.ownerRenderer.submit(state.ownerAvatar, poseStack, collector, camera);
        }
    }

    /**
     * ownerAvatar is allocated once per render state and refilled each frame rather than
     * recreated.
     */
    public static final class BunshinRenderState extends EntityRenderState {
        boolean hasOwnerAvatar;
        AvatarRenderer<AbstractClientPlayer> ownerRenderer;
        final AvatarRenderState ownerAvatar = new AvatarRenderState();
    }
}
