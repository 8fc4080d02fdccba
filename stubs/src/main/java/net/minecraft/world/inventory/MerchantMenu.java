/**
 * Stand-in for Minecraft's MerchantMenu: the trading menu a villager opens for the player who right-clicks it. Slots 0
 * and 1 take the payment (the stand-in fills only 0: no trade of the mod has an additional want), slot 2 shows what the
 * selected offer gives while its price lies in slot 0 and it has uses left. Picking an offer moves its price (no more)
 * from the player's inventory into slot 0; taking the result (a shift-click on slot 2) spends the payment, counts a use
 * of the offer and puts the item in the inventory. Closing gives an unspent payment back and ends the trade. The
 * player's inventory slots are not part of the stand-in's menu.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
	private static final int PAYMENT_SLOT = 0;
	private static final int RESULT_SLOT = 2;
	private final SimpleContainer tradeContainer = new SimpleContainer(3);
	private final Inventory inventory;
	private final Villager trader;
	private int selectionHint = -1;

	public MerchantMenu(int containerId, Inventory inventory, Villager trader) {
		super(MenuType.MERCHANT, containerId);
		this.inventory = inventory;
		this.trader = trader;
		for (int slot = 0; slot < 3; slot++) {
			addSlot(new Slot(tradeContainer, slot, 136 + slot * 26, 37));
		}
	}

	public MerchantOffers getOffers() {
		return trader.getOffers();
	}

	public void setSelectionHint(int index) {
		this.selectionHint = index;
	}

	/** Gives back what lies in the payment slot, then moves the offer's price out of the inventory into it. */
	public void tryMoveItems(int index) {
		giveBack(tradeContainer.removeItem(PAYMENT_SLOT, Integer.MAX_VALUE));
		ItemStack price = getOffers().get(index).getCostA();
		ItemStack payment = ItemStack.EMPTY;
		for (int slot = 0; slot < Inventory.INVENTORY_SIZE && payment.getCount() < price.getCount(); slot++) {
			if (ItemStack.isSameItemSameComponents(inventory.getItem(slot), price)) {
				ItemStack taken = inventory.removeItem(slot, price.getCount() - payment.getCount());
				payment = payment.isEmpty() ? taken : payment.copyWithCount(payment.getCount() + taken.getCount());
			}
		}
		tradeContainer.setItem(PAYMENT_SLOT, payment);
		updateResult();
	}

	/** Shift-click: taking the result trades (the other slots move nothing in the stand-in). */
	@Override
	public ItemStack quickMoveStack(Player player, int slotIndex) {
		ItemStack result = tradeContainer.getItem(RESULT_SLOT);
		if (slotIndex != RESULT_SLOT || result.isEmpty()) {
			return ItemStack.EMPTY;
		}
		MerchantOffer offer = getOffers().get(selectionHint);
		tradeContainer.getItem(PAYMENT_SLOT).shrink(offer.getCostA().getCount());
		offer.increaseUses();
		giveBack(result.copy());
		updateResult();
		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		return trader.getTradingPlayer() == player;
	}

	@Override
	public void removed(Player player) {
		giveBack(tradeContainer.removeItem(PAYMENT_SLOT, Integer.MAX_VALUE));
		trader.setTradingPlayer(null);
	}

	/** The selected offer's item while its price is paid and it has uses left, else nothing. */
	private void updateResult() {
		MerchantOffer offer = selectionHint < 0 ? null : getOffers().get(selectionHint);
		ItemStack payment = tradeContainer.getItem(PAYMENT_SLOT);
		boolean paid = offer != null && !offer.isOutOfStock() && ItemStack.isSameItemSameComponents(payment, offer.getCostA())
				&& payment.getCount() >= offer.getCostA().getCount();
		tradeContainer.setItem(RESULT_SLOT, paid ? offer.getResult().copy() : ItemStack.EMPTY);
	}

	private void giveBack(ItemStack stack) {
		if (!inventory.add(stack)) {
			inventory.player.drop(stack, false);
		}
	}
}
