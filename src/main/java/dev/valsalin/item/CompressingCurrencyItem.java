package dev.valsalin.item;

import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A coin with a next, ten times larger denomination. Using a full stack of ten turns it into one
 * coin of the next denomination, the same value; the stack cap of 10 in ModItems is that step.
 * Smaller stacks do nothing. The next coin comes from a supplier because the chain is built while
 * ModItems is still initializing.
 */
public final class CompressingCurrencyItem extends CurrencyItem {
	/**
	 * Each denomination is worth ten of the one below it.
	 */
	private static final int COINS_PER_NEXT = 10;

	private final Supplier<Item> next;

	public CompressingCurrencyItem(Item.Properties properties, String tooltipKey, Supplier<Item> next) {
		super(properties, tooltipKey);
		this.next = next;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack coins = player.getItemInHand(hand);
		if (coins.getCount() < COINS_PER_NEXT) {
			return InteractionResult.PASS;
		}
		// The server swaps the stack and syncs it; the client only reports success.
		if (!level.isClientSide()) {
			coins.shrink(COINS_PER_NEXT);
			ItemStack compressed = new ItemStack(this.next.get());
			// The hand is normally empty now; if it is not, the coin goes to the inventory or the
			// ground.
			if (coins.isEmpty()) {
				player.setItemInHand(hand, compressed);
			} else if (!player.getInventory().add(compressed)) {
				player.drop(compressed, false);
			}
		}
		return InteractionResult.SUCCESS;
	}
}
