/** Stand-in for Minecraft's ArmorType: the four armor pieces, the slot each is worn in and their base durability. */
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public enum ArmorType {
	HELMET(11, EquipmentSlot.HEAD),
	CHESTPLATE(16, EquipmentSlot.CHEST),
	LEGGINGS(15, EquipmentSlot.LEGS),
	BOOTS(13, EquipmentSlot.FEET);

	private final int unitDurability;
	private final EquipmentSlot slot;

	ArmorType(int unitDurability, EquipmentSlot slot) {
		this.unitDurability = unitDurability;
		this.slot = slot;
	}

	public EquipmentSlot getSlot() {
		return slot;
	}

	public int getDurability(int baseDurability) {
		return unitDurability * baseDurability;
	}
}
