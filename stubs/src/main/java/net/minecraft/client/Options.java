/** Stand-in for Minecraft's client Options: the movement, action and perspective key mappings, mouse sensitivity and camera type. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Unlike vanilla, this stub reads and writes no options file, so every value starts at the default
 * written here.
 */
public class Options {
	public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, KeyMapping.Category.MOVEMENT);
	public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
	public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
	public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, 294, KeyMapping.Category.MISC);
	private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5D);
	private CameraType cameraType = CameraType.FIRST_PERSON;

	public OptionInstance<Double> sensitivity() {
		return sensitivity;
	}

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}
}
