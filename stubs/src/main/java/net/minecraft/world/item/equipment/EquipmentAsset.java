/** Stand-in for Minecraft's EquipmentAsset: the registry element type of worn-equipment art (art is not used). */
package net.minecraft.world.item.equipment;

public final class EquipmentAsset {
	private EquipmentAsset() {
	}
}
