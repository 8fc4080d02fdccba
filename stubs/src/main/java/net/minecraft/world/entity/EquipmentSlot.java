/** Stand-in for Minecraft's EquipmentSlot: the hand and armor slots. */
package net.minecraft.world.entity;

public enum EquipmentSlot {
	MAINHAND,
	OFFHAND,
	FEET,
	LEGS,
	CHEST,
	HEAD
}
