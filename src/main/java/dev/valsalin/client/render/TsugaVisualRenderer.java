/*
 * Draws the Tsuga visual entity as its item, stood along a direction and spun about it.
 * extractRenderState fills a private TsugaRenderState with three values: the owner's look
 * direction or one rebuilt from the entity's yaw and pitch, a spin angle from age, and whether the
 * owner is the local player. submit turns the model's Y axis onto that direction, stretches it
 * along Y and spins it. It draws nothing for the local owner in first person.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.valsalin.entity.projectile.TsugaVisualEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class TsugaVisualRenderer extends ThrownItemRenderer<TsugaVisualEntity> {
    public TsugaVisualRenderer(EntityRendererProvider.Context context) {
        super(context, 1.0F, false);
    }

    @Override
    public ThrownItemRenderState createRenderState() {
        // Returning this subclass lets the casts in extractRenderState and submit succeed.
        return new TsugaRenderState();
    }

    @Override
    public void extractRenderState(TsugaVisualEntity entity, ThrownItemRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        TsugaRenderState tsuga = (TsugaRenderState) state;
        Entity owner = entity.getOwner();
        // The owner is compared by identity with the client's own player entity.
        tsuga.localOwner = owner != null && owner == Minecraft.getInstance().player;

        // Fall back to the entity's own rotation when there is no usable owner look vector
        Vec3 look = owner == null ? Vec3.ZERO : owner.getLookAngle();
        // This catches a zero look vector, as when there is no owner, so a real direction is
        // rebuilt before normalizing.
        if (look.lengthSqr() < 0.0000001D) {
            double yaw = Math.toRadians(entity.getYRot());
            double pitch = Math.toRadians(entity.getXRot());
            double horizontal = Math.cos(pitch);
            // This converts yaw and pitch to a direction. For example, yaw 0 and pitch 0 give (0,
            // 0, 1), and pitch 90 gives (0, -1, 0) because the horizontal part becomes 0.
            look = new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
        }
        look = look.normalize();
        tsuga.dirX = (float) look.x;
        tsuga.dirY = (float) look.y;
        tsuga.dirZ = (float) look.z;
        // The spin is 46 degrees per tick, so at age 10 it is 460 degrees: one full turn plus 100.
        tsuga.spinDegrees = state.ageInTicks * 46.0F;
    }

    @Override
    public void submit(ThrownItemRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        TsugaRenderState tsuga = (TsugaRenderState) state;
        // The visual is hidden only from its own owner's first-person view; other players and
        // third-person cameras still see it.
        if (tsuga.localOwner && Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
            return;
        }

        // Builds the shortest rotation taking +Y onto the stored direction, so the item's up axis
        // points along it.
        Quaternionf align = new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F, tsuga.dirX, tsuga.dirY, tsuga.dirZ);
        poseStack.pushPose();
        poseStack.mulPose(align);
        // Because the stretch and spin come after the alignment, both act along the aligned
        // direction: the item is 22% longer and turns about that axis.
        poseStack.scale(1.0F, 1.22F, 1.0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(tsuga.spinDegrees));
        state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }

    private static final class TsugaRenderState extends ThrownItemRenderState {
        float dirX;
        /**
         * Defaults to straight up, so if no direction was written, the alignment rotation is the
         * identity.
         */
        float dirY = 1.0F;
        float dirZ;
        float spinDegrees;
        boolean localOwner;
    }
}
