package dev.valsalin.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Pays ryo from the coins in a player's inventory. Coins are 10, 100, 1000, 10000 and 100000 ryo;
 * a payment takes the coins that cover it and hands back change in coins. Amounts are meant to be
 * multiples of 10, the smallest coin.
 */
public final class RyoWallet {
	/**
	 * Holds only static members and is never instantiated.
	 */
	private RyoWallet() {}

	/**
	 * Coin values from largest to smallest. coin(i) is the item worth VALUES[i].
	 */
	private static final int[] VALUES = {100_000, 10_000, 1_000, 100, 10};

	private static Item coin(int index) {
		return switch (index) {
			case 0 -> ModItems.RYO_100000;
			case 1 -> ModItems.RYO_10000;
			case 2 -> ModItems.RYO_1000;
			case 3 -> ModItems.RYO_100;
			default -> ModItems.RYO_10;
		};
	}

	/**
	 * Returns false and touches nothing when the inventory holds less than amount in total.
	 * Otherwise pays exactly with the largest coins that fit, then, if something is still owed,
	 * with the smallest coin left, and gives back the difference as change. For example, 1000 paid
	 * from two 100 coins and one 10000 coin takes all three and gives back 9200 as nine 1000, two
	 * 100 coins.
	 */
	public static boolean trySpend(ServerPlayer player, int amount) {
		Inventory inventory = player.getInventory();
		int[] held = new int[VALUES.length];
		long total = 0;
		for (int i = 0; i < VALUES.length; i++) {
			held[i] = count(inventory, coin(i));
			total += (long) held[i] * VALUES[i];
		}
		if (total < amount) {
			return false;
		}

		int[] taken = new int[VALUES.length];
		int owed = amount;
		for (int i = 0; i < VALUES.length; i++) {
			taken[i] = Math.min(held[i], owed / VALUES[i]);
			owed -= taken[i] * VALUES[i];
		}
		// Any coin still held is worth more than what is owed (otherwise the loop above would have
		// taken it), and the total check means one is left, so the smallest of them covers it.
		int change = 0;
		if (owed > 0) {
			for (int i = VALUES.length - 1; i >= 0; i--) {
				if (taken[i] < held[i]) {
					taken[i]++;
					change = VALUES[i] - owed;
					break;
				}
			}
		}

		for (int i = 0; i < VALUES.length; i++) {
			remove(inventory, coin(i), taken[i]);
		}
		// At most nine of each coin, which fits one stack.
		for (int i = 0; i < VALUES.length; i++) {
			int pieces = change / VALUES[i];
			change -= pieces * VALUES[i];
			if (pieces > 0) {
				give(player, new ItemStack(coin(i), pieces));
			}
		}
		return true;
	}

	private static int count(Inventory inventory, Item coin) {
		int total = 0;
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.is(coin)) {
				total += stack.getCount();
			}
		}
		return total;
	}

	private static void remove(Inventory inventory, Item coin, int wanted) {
		int remaining = wanted;
		for (int i = 0; i < inventory.getContainerSize() && remaining > 0; i++) {
			ItemStack stack = inventory.getItem(i);
			if (stack.is(coin)) {
				int take = Math.min(remaining, stack.getCount());
				stack.shrink(take);
				remaining -= take;
			}
		}
	}

	/**
	 * Like the Youth Sensei's giveItem: change that does not fit drops at the player.
	 */
	private static void give(ServerPlayer player, ItemStack stack) {
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
	}
}
