/** Stand-in for Minecraft's LivingEntityRenderState: body/head rotation, walk animation, age and pose of a living entity. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
	public float bodyRot;
	public float yRot;
	public float xRot;
	public float deathTime;
	public float walkAnimationPos;
	public float walkAnimationSpeed;
	public float scale = 1.0F;
	public boolean isFullyFrozen;
	public boolean isBaby;
	public boolean isInWater;
	public Direction bedOrientation;
	public Pose pose = Pose.STANDING;
	public final ItemStackRenderState headItem = new ItemStackRenderState();
	public final ItemStackRenderState heldOnHead = new ItemStackRenderState();
}
