/*
 * Renders the dog entity with the small dog model and an adult layer, or as its owner's player
 * avatar during the jujin bunshin transform. extractRenderState copies the entity's flags into the
 * state. Only in that transform, and only when the owner is a client player, it also fills
 * state.ownerAvatar through the owner's player renderer, then overwrites placement, rotation,
 * animation and lighting with the dog's own values. submit reads those flags to choose which
 * renderer draws.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.client.render.state.InuzukaDogRenderState;
import dev.valsalin.entity.companion.InuzukaDogEntity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public final class InuzukaDogRenderer extends MobRenderer<InuzukaDogEntity, InuzukaDogRenderState, InuzukaDogModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "steve_way_of_shinobi",
            "textures/entity/inuzuka_dog.png");

    public InuzukaDogRenderer(EntityRendererProvider.Context context) {
        // The third argument, 0.42, is the shadow radius. The adult layer gets its own baked
        // model, because the main model hides itself when the state is adult.
        super(context, new InuzukaDogModel(context.bakeLayer(InuzukaDogModelLayer.LAYER)), 0.42F);
        this.addLayer(new InuzukaDogAdultRenderLayer(
                this,
                new InuzukaDogAdultModel(context.bakeLayer(InuzukaDogAdultModelLayer.LAYER))));
    }

    @Override
    public InuzukaDogRenderState createRenderState() {
        return new InuzukaDogRenderState();
    }

    @Override
    public void extractRenderState(InuzukaDogEntity entity, InuzukaDogRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.perched = entity.isPerchedOnOwner();
        // The dog poses as sitting when it is either in its sitting pose or ordered to sit.
        state.sitting = entity.isInSittingPose() || entity.isOrderedToSit();
        state.adult = entity.isAdultForm();
        state.ridden = entity.isVehicle();
        state.jujinBunshin = entity.isJujinBunshinTransformed();
        // These are cleared before the early returns, so every exit leaves the state without an
        // owner avatar unless the full copy below completes.
        state.hasOwnerAvatar = false;
        state.ownerRenderer = null;

        if (!state.jujinBunshin) {
            return;
        }

        LivingEntity ownerEntity = entity.getOwner();
        // A null owner or any owner that is not an AbstractClientPlayer leaves the normal dog
        // rendering in place.
        if (!(ownerEntity instanceof AbstractClientPlayer owner)) {
            return;
        }

        AvatarRenderer<AbstractClientPlayer> ownerRenderer = this.entityRenderDispatcher.getPlayerRenderer(owner);
        AvatarRenderState avatar = state.ownerAvatar;
        // Extraction must come first to fill the owner's own data; the lines after it then replace
        // position, angles, animation and lighting with the dog's, and would be lost if run before
        // it.
        ownerRenderer.extractRenderState(owner, avatar, partialTick);
        avatar.x = state.x;
        avatar.y = state.y;
        avatar.z = state.z;
        avatar.ageInTicks = state.ageInTicks;
        avatar.distanceToCameraSq = state.distanceToCameraSq;
        avatar.lightCoords = state.lightCoords;
        avatar.outlineColor = state.outlineColor;
        avatar.bodyRot = state.bodyRot;
        avatar.yRot = state.yRot;
        avatar.xRot = state.xRot;
        avatar.walkAnimationPos = state.walkAnimationPos;
        avatar.walkAnimationSpeed = state.walkAnimationSpeed;
        avatar.deathTime = state.deathTime;
        // These pose flags are forced off so the avatar draws as a plain standing adult figure
        // whatever the owner is doing, and its name tag is cleared.
        avatar.isBaby = false;
        avatar.isCrouching = false;
        avatar.isPassenger = false;
        avatar.isFallFlying = false;
        avatar.isVisuallySwimming = false;
        avatar.swimAmount = 0.0F;
        avatar.isInvisible = state.isInvisible;
        avatar.isFullyFrozen = state.isFullyFrozen;
        avatar.isInWater = state.isInWater;
        avatar.displayFireAnimation = state.displayFireAnimation;
        avatar.nameTag = null;
        avatar.nameTagAttachment = null;
        // These are set last, so hasOwnerAvatar becomes true only once the avatar is fully
        // prepared.
        state.ownerRenderer = ownerRenderer;
        state.hasOwnerAvatar = true;
    }

    @Override
    public void submit(InuzukaDogRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        // If any of the three conditions fails, the dog model and its layers are drawn instead.
        if (!state.jujinBunshin || !state.hasOwnerAvatar || state.ownerRenderer == null) {
            super.submit(state, poseStack, submitNodeCollector, camera);
            return;
        }

        // The pose stack is passed on unchanged, so the avatar is drawn at the dog's position.
        state.ownerRenderer.submit(state.ownerAvatar, poseStack, submitNodeCollector, camera);
    }

    @Override
    public Identifier getTextureLocation(InuzukaDogRenderState state) {
        return TEXTURE;
    }
}
