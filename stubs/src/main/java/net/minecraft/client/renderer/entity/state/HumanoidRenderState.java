/** Stand-in for Minecraft's HumanoidRenderState: crouch/swim/flight flags, item use and worn equipment of a humanoid. */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends ArmedEntityRenderState {
	public float swimAmount;
	public float ticksUsingItem;
	public boolean isCrouching;
	public boolean isFallFlying;
	public boolean isVisuallySwimming;
	public boolean isPassenger;
	public boolean isUsingItem;
	public ItemStack headEquipment = ItemStack.EMPTY;
	public ItemStack chestEquipment = ItemStack.EMPTY;
	public ItemStack legsEquipment = ItemStack.EMPTY;
	public ItemStack feetEquipment = ItemStack.EMPTY;
}
