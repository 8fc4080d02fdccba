/** Stand-in for Minecraft's LevelRenderState: the level's per-frame render state, here only the camera. */
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
	public final CameraRenderState cameraRenderState = new CameraRenderState();
}
