/** Stand-in for Minecraft's FishingHookRenderer: works out where the line leaves the owner's hand; draws nothing. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.FishingHookRenderState;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.phys.Vec3;

public class FishingHookRenderer extends EntityRenderer<FishingHook, FishingHookRenderState> {
	public FishingHookRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public FishingHookRenderState createRenderState() {
		return new FishingHookRenderState();
	}

	@Override
	public void extractRenderState(FishingHook hook, FishingHookRenderState state, float partialTick) {
		super.extractRenderState(hook, state, partialTick);
		Player owner = hook.getPlayerOwner();
		state.lineOriginOffset = owner == null ? Vec3.ZERO
				: getPlayerHandPos(owner, 0.0F, partialTick).subtract(state.x, state.y, state.z);
	}

	/** The owner's interpolated position raised to eye height (where the rod is held). */
	private Vec3 getPlayerHandPos(Player owner, float swing, float partialTick) {
		double x = owner.xo + (owner.getX() - owner.xo) * partialTick;
		double y = owner.yo + (owner.getY() - owner.yo) * partialTick + owner.getEyeHeight();
		double z = owner.zo + (owner.getZ() - owner.zo) * partialTick;
		return new Vec3(x, y, z);
	}
}
