/** Stand-in for Minecraft's Pose: the poses the mod names, plus crouching. */
package net.minecraft.world.entity;

public enum Pose {
	STANDING,
	CROUCHING,
	SLEEPING,
	SWIMMING
}
