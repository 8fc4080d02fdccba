/** Stand-in for Minecraft's MerchantOffer: what a merchant wants, what it gives, uses left and the experience a trade earns. */
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
	private final ItemStack costA;
	private final ItemStack result;
	private final int maxUses;
	private final int xp;
	private int uses;

	public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp) {
		this.costA = costA;
		this.result = result;
		this.maxUses = maxUses;
		this.xp = xp;
	}

	public ItemStack getCostA() {
		return costA;
	}

	public ItemStack getResult() {
		return result;
	}

	public int getMaxUses() {
		return maxUses;
	}

	public int getXp() {
		return xp;
	}

	public int getUses() {
		return uses;
	}

	public boolean isOutOfStock() {
		return uses >= maxUses;
	}

	public void increaseUses() {
		uses++;
	}
}
