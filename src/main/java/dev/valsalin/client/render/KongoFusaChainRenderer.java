/*
 * Draws a chain from the projectile back to a point near the middle of its owner's body, as
 * repeated copies of a chain-link item model. extractRenderState runs on the entity and stores the
 * owner offset in ChainRenderState. submit then uses only that snapshot to space, orient and
 * stretch the links. With no owner, nothing is drawn.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.entity.projectile.KongoFusaChainEntity;
import dev.valsalin.item.ModItems;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class KongoFusaChainRenderer extends EntityRenderer<KongoFusaChainEntity, KongoFusaChainRenderer.ChainRenderState> {
    /**
     * Target distance between link centres in blocks. It also sets the reference length at which a
     * link is drawn unscaled.
     */
    private static final double SEGMENT_SPACING = 0.88;

    private final ItemModelResolver itemModelResolver;

    public KongoFusaChainRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
        this.shadowRadius = 0.0F;
    }

    @Override
    public ChainRenderState createRenderState() {
        return new ChainRenderState();
    }

    @Override
    public void extractRenderState(KongoFusaChainEntity entity, ChainRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // The link item model is resolved again every frame into the state's own
        // ItemStackRenderState from a fresh stack, so submit never touches the entity or item.
        itemModelResolver.updateForNonLiving(
                state.chainItem,
                new ItemStack(ModItems.UZUMAKI_CHAIN_LINK),
                ItemDisplayContext.NONE,
                entity
        );

        // hasOwner must be written on both paths, because render state objects are reused between
        // frames and an old true value would otherwise draw a stale chain.
        Entity owner = entity.getOwner();
        if (owner == null) {
            state.hasOwner = false;
            return;
        }

        double chainX = Mth.lerp(partialTicks, entity.xo, entity.getX());
        double chainY = Mth.lerp(partialTicks, entity.yo, entity.getY());
        double chainZ = Mth.lerp(partialTicks, entity.zo, entity.getZ());
        double ownerX = Mth.lerp(partialTicks, owner.xo, owner.getX());
        // Targets a point at 52% of the owner's bounding-box height rather than its feet.
        double ownerY = Mth.lerp(partialTicks, owner.yo, owner.getY()) + owner.getBbHeight() * 0.52;
        double ownerZ = Mth.lerp(partialTicks, owner.zo, owner.getZ());

        // Stored as an offset from the chain entity, because submit's pose stack is already at the
        // entity's interpolated position.
        state.toBellyX = ownerX - chainX;
        state.toBellyY = ownerY - chainY;
        state.toBellyZ = ownerZ - chainZ;
        state.hasOwner = true;
    }

    @Override
    public void submit(ChainRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        if (!state.hasOwner || state.chainItem.isEmpty()) {
            return;
        }

        double length = Math.sqrt(state.toBellyX * state.toBellyX + state.toBellyY * state.toBellyY + state.toBellyZ * state.toBellyZ);
        // Under 0.03 blocks the direction below would divide by a near-zero length, so the chain
        // is skipped.
        if (length < 0.03) {
            return;
        }

        double dirX = state.toBellyX / length;
        double dirY = state.toBellyY / length;
        double dirZ = state.toBellyZ / length;
        // Example: length 2.0 gives ceil(2.27) = 3 links with step 0.667, centred at 0.333, 1.0
        // and 1.667 blocks. The minimum of 1 covers very short chains.
        int segmentCount = Math.max(1, (int) Math.ceil(length / SEGMENT_SPACING));
        double step = length / segmentCount;
        // Turns the model's up axis onto the chain direction. It is computed once, since every
        // link shares the same straight line.
        Quaternionf rotation = new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F, (float) dirX, (float) dirY, (float) dirZ);

        for (int i = 0; i < segmentCount; i++) {
            // The +0.5 puts each link at the middle of its slot instead of at the slot's start.
            double along = (i + 0.5) * step;
            poseStack.pushPose();
            poseStack.translate(dirX * along, dirY * along, dirZ * along);
            poseStack.mulPose(rotation);
            // Shortens links when slots are tighter than SEGMENT_SPACING (0.667 / 0.88 gives 0.758
            // in the example). Links are never stretched beyond full size.
            float longitudinalScale = (float) Math.min(1.0, step / SEGMENT_SPACING);
            poseStack.scale(1.0F, longitudinalScale, 1.0F);
            state.chainItem.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
    }

    @Override
    protected boolean affectedByCulling(KongoFusaChainEntity entity) {
        return false;
    }

    public static final class ChainRenderState extends EntityRenderState {
        final ItemStackRenderState chainItem = new ItemStackRenderState();
        boolean hasOwner;
        double toBellyX;
        double toBellyY;
        double toBellyZ;
    }
}
