/** Stand-in for Minecraft's CameraRenderState: the camera position and orientation for this frame. */
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
	public Vec3 pos = Vec3.ZERO;
	public final Quaternionf orientation = new Quaternionf();
}
