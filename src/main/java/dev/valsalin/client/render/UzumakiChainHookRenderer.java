/*
 * Renders the hook's chain as repeated chain-link item models laid end to end between the hook and
 * a point on its owner. extractRenderState resolves the item model and stores the interpolated
 * offset from hook to owner in the state. submit reads only those state fields to place, orient
 * and shorten each link. Without an owner, hasOwner stays false and nothing is drawn.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.valsalin.entity.projectile.UzumakiChainHookEntity;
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

/**
 * Draws the chain from the hook to the owner's torso as a row of
 * chain-link item segments.
 */
public final class UzumakiChainHookRenderer
		extends EntityRenderer<UzumakiChainHookEntity, UzumakiChainHookRenderer.ChainHookRenderState> {

	private static final double SEGMENT_SPACING = 0.88;

	private final ItemModelResolver itemModelResolver;

	public UzumakiChainHookRenderer(EntityRendererProvider.Context context) {
		super(context);
		itemModelResolver = context.getItemModelResolver();
		shadowRadius = 0.0F;
	}

	@Override
	public ChainHookRenderState createRenderState() {
		return new ChainHookRenderState();
	}

	@Override
	public void extractRenderState(UzumakiChainHookEntity entity, ChainHookRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// The link model is resolved again on every extraction into the same reused chainItem
		// holder.
		itemModelResolver.updateForNonLiving(state.chainItem, new ItemStack(ModItems.UZUMAKI_CHAIN_LINK),
				ItemDisplayContext.NONE, entity);
		Entity owner = entity.getOwner();
		if (owner == null) {
			state.hasOwner = false;
			return;
		}
		double hookX = Mth.lerp(partialTicks, entity.xo, entity.getX());
		double hookY = Mth.lerp(partialTicks, entity.yo, entity.getY());
		double hookZ = Mth.lerp(partialTicks, entity.zo, entity.getZ());
		double ownerX = Mth.lerp(partialTicks, owner.xo, owner.getX());
		// The target is 52% of the owner's bounding-box height above its feet. Both ends are
		// interpolated by partialTicks, so the chain moves smoothly between ticks.
		double ownerY = Mth.lerp(partialTicks, owner.yo, owner.getY()) + owner.getBbHeight() * 0.52;
		double ownerZ = Mth.lerp(partialTicks, owner.zo, owner.getZ());
		state.toBellyX = ownerX - hookX;
		state.toBellyY = ownerY - hookY;
		state.toBellyZ = ownerZ - hookZ;
		state.hasOwner = true;
	}

	@Override
	public void submit(ChainHookRenderState state, PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		if (!state.hasOwner || state.chainItem.isEmpty()) {
			return;
		}
		double length = Math.sqrt(state.toBellyX * state.toBellyX
				+ state.toBellyY * state.toBellyY
				+ state.toBellyZ * state.toBellyZ);
		if (length < 0.03) {
			return;
		}
		double dirX = state.toBellyX / length;
		double dirY = state.toBellyY / length;
		double dirZ = state.toBellyZ / length;
		// Links are spread evenly with at most 0.88 blocks between centers. For example, a length
		// of 2.0 gives ceil(2.27) = 3 links with step 0.667, centered at 0.333, 1.0 and 1.667
		// along the chain.
		int segmentCount = Math.max(1, (int) Math.ceil(length / SEGMENT_SPACING));
		double step = length / segmentCount;
		// This maps the model's +Y axis onto the chain direction, so the Y scale below acts along
		// the chain.
		Quaternionf rotation = new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
				(float) dirX, (float) dirY, (float) dirZ);
		for (int i = 0; i < segmentCount; i++) {
			double along = (i + 0.5) * step;
			// The push and pop keep each link's translation and rotation from adding onto the next
			// link.
			poseStack.pushPose();
			poseStack.translate(dirX * along, dirY * along, dirZ * along);
			poseStack.mulPose(rotation);
			// Links shrink lengthwise when step is below the spacing (0.667 / 0.88 is about 0.76)
			// and are never stretched past full size.
			float longitudinalScale = (float) Math.min(1.0, step / SEGMENT_SPACING);
			poseStack.scale(1.0F, longitudinalScale, 1.0F);
			state.chainItem.submit(poseStack, submitNodeCollector, state.lightCoords,
					OverlayTexture.NO_OVERLAY, state.outlineColor);
			poseStack.popPose();
		}
	}

	@Override
	protected boolean affectedByCulling(UzumakiChainHookEntity entity) {
		return false;
	}

	public static final class ChainHookRenderState extends EntityRenderState {
		final ItemStackRenderState chainItem = new ItemStackRenderState();
		boolean hasOwner;
		double toBellyX;
		double toBellyY;
		double toBellyZ;
	}
}
