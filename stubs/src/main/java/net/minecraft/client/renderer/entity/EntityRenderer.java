/** Stand-in for Minecraft's EntityRenderer: fills a render state from an entity, then submits it; the base draws nothing. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	protected final EntityRenderDispatcher entityRenderDispatcher;
	protected float shadowRadius;
	private S reusedState;

	protected EntityRenderer(EntityRendererProvider.Context context) {
		this.entityRenderDispatcher = context.getEntityRenderDispatcher();
	}

	public abstract S createRenderState();

	/** Extracts the entity into this renderer's reused state and returns it. */
	public final S createRenderState(T entity, float partialTick) {
		if (reusedState == null) {
			reusedState = createRenderState();
		}
		extractRenderState(entity, reusedState, partialTick);
		return reusedState;
	}

	public void extractRenderState(T entity, S state, float partialTick) {
		state.x = entity.xo + (entity.getX() - entity.xo) * partialTick;
		state.y = entity.yo + (entity.getY() - entity.yo) * partialTick;
		state.z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
		state.ageInTicks = entity.tickCount + partialTick;
		state.isInvisible = entity.isInvisible();
		state.displayFireAnimation = entity.isOnFire();
		// A glowing entity gets the outline, white with no team colour.
		state.outlineColor = entity.isCurrentlyGlowing() ? 0xFFFFFF : 0;
		state.nameTag = null;
		state.nameTagAttachment = null;
	}

	public void submit(S state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
			CameraRenderState cameraRenderState) {
	}

	protected boolean affectedByCulling(T entity) {
		return true;
	}
}
