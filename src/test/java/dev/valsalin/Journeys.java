package dev.valsalin;

import dev.valsalin.network.ConfirmShinobiPathPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Launcher;
import standin.Session;

/** Starts a session whose operator player has joined and confirmed a shinobi path, as the village selection screen sends it. */
public final class Journeys {
	private Journeys() {
	}

	public static Session startOnPath(String name, int village, int clan) {
		Session session = Launcher.start(name);
		session.tick();
		session.sendToServer(new ConfirmShinobiPathPayload(village, clan));
		session.tick();
		return session;
	}

	/** How many of the item the player carries, over the whole inventory. */
	public static int count(ServerPlayer player, Item item) {
		int total = 0;
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (stack.is(item)) {
				total += stack.getCount();
			}
		}
		return total;
	}
}
