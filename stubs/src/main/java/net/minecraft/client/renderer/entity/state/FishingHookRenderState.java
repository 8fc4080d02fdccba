/** Stand-in for Minecraft's FishingHookRenderState: the line's offset from the hook to the owner's hand. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.phys.Vec3;

public class FishingHookRenderState extends EntityRenderState {
	public Vec3 lineOriginOffset = Vec3.ZERO;
}
