/*
 * Stores charge for technique 64 while it sits in a technique slot. Each elapsed world day adds
 * progress, and every 10 days becomes one diamond. activate turns all diamonds into a reserve
 * counted in thousandths of chakra, at 12 chakra per diamond, and marks the player released. While
 * released, healing draws on the reserve through consumeReleasedReserveMilli, which ends the
 * release when the reserve reaches zero. A server tick hook drives day counting, healing and
 * periodic resyncs. All state lives in player attachments and is pushed to the owner and to
 * tracking players as payloads.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ByakugoSyncPayload;
import dev.valsalin.network.HandTechniquePosePayload;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerPlayer;

public final class ByakugoNoIn {
	public static final int DAYS_PER_DIAMOND = 10;
	public static final int CHAKRA_PER_DIAMOND = 12;
	public static final int MILLI_PER_CHAKRA = 1000;
	private static final int STATE_TICK_INTERVAL = 20;
	private static final int HEAL_TICK_INTERVAL = 4;
	private static final int HEAL_MILLI_PER_TICK = 600;
	private static final int VISUAL_RESYNC_INTERVAL = 100;
	/**
	 * Counts server ticks so one hook can run the 20-, 4- and 100-tick schedules.
	 */
	private static int tickCounter;

	private ByakugoNoIn() {
	}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			tickCounter++;
			boolean stateTick = tickCounter % STATE_TICK_INTERVAL == 0;
			boolean healTick = tickCounter % HEAL_TICK_INTERVAL == 0;
			boolean resyncTick = tickCounter % VISUAL_RESYNC_INTERVAL == 0;
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				// Players with no technique and no stored tracking, release or reserve are skipped
				// entirely.
				boolean relevant = ShinobiPlayerData.hasTechnique(player, 64)
						|| player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_TRACKING, false)
						|| isReleased(player) || getReleasedReserveMilli(player) > 0;
				if (!relevant) {
					continue;
				}
				if (healTick) {
					tickReleasedHealing(player);
				}
				if (stateTick) {
					tickPlayer(player);
				}
				if (resyncTick) {
					syncAll(player);
				}
			}
		});
	}

	public static boolean isSlotted(ServerPlayer player) {
		if (player == null || !ShinobiPlayerData.hasTechnique(player, 64)) {
			return false;
		}
		// Slots 1 through 6 are checked; slotted means technique 64 sits in any one of them.
		for (int slot = 1; slot <= 6; slot++) {
			if (ShinobiPlayerData.getTechniqueSlot(player, slot) == 64) {
				return true;
			}
		}
		return false;
	}

	public static boolean isReleased(ServerPlayer player) {
		// Needs both the flag and a positive reserve, so a flag left true with zero reserve reads
		// as not released.
		return player != null && player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_RELEASED, false)
				&& getReleasedReserveMilli(player) > 0;
	}

	public static int getDiamonds(ServerPlayer player) {
		return player == null ? 0 : Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_DIAMONDS, 0));
	}

	public static int getDayProgress(ServerPlayer player) {
		return player == null
				? 0
				: Math.max(0, Math.min(DAYS_PER_DIAMOND - 1, player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_DAY_PROGRESS, 0)));
	}

	public static int getReleasedReserveMilli(ServerPlayer player) {
		return player == null
				? 0
				: Math.max(0, player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_RELEASED_RESERVE_MILLI, 0));
	}

	public static void addDiamonds(ServerPlayer player, int amount) {
		if (player == null || amount <= 0 || !isSlotted(player) || isReleased(player)) {
			return;
		}
		ensureTrackingStarted(player);
		// Adds in long and caps at Integer.MAX_VALUE so large amounts cannot wrap negative.
		long next = getDiamonds(player) + (long) amount;
		player.setAttached(ShinobiPlayerData.BYAKUGO_DIAMONDS, (int) Math.min(Integer.MAX_VALUE, next));
		syncOwner(player);
	}

	public static void onSlotsChanged(ServerPlayer player) {
		if (player == null) {
			return;
		}
		if (isSlotted(player)) {
			ensureTrackingStarted(player);
			syncAll(player);
		} else {
			// Unslotting wipes all stored charge.
			resetStorage(player);
		}
	}

	public static void activate(ServerPlayer player) {
		if (player == null || !isSlotted(player) || isReleased(player)) {
			return;
		}
		int diamonds = getDiamonds(player);
		if (diamonds < 1) {
			player.connection.send(new ClientboundSetActionBarTextPacket(
					Component.translatable("message.steve_way_of_shinobi.byakugo.not_enough_chakra")));
			return;
		}

		// For example, 3 diamonds give 3 × 12 × 1000 = 36000 milli, or 36 chakra; long math avoids
		// overflow before the cap.
		long reserve = diamonds * (long) CHAKRA_PER_DIAMOND * MILLI_PER_CHAKRA;
		int clampedReserve = (int) Math.min(Integer.MAX_VALUE, reserve);
		player.setAttached(ShinobiPlayerData.BYAKUGO_DIAMONDS, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_DAY_PROGRESS, 0);
		// Resets the day baseline so days spent released are not counted afterwards.
		player.setAttached(ShinobiPlayerData.BYAKUGO_LAST_WORLD_DAY, currentWorldDay(player));
		player.setAttached(ShinobiPlayerData.BYAKUGO_TRACKING, true);
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED_RESERVE_MILLI, clampedReserve);
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED, true);
		syncAll(player);
		ChakraSystem.sync(player);
	}

	/**
	 * Returns the amount actually taken. With reserve 500 and a request of 600, it spends 500,
	 * leaves 0 and ends the release.
	 */
	public static int consumeReleasedReserveMilli(ServerPlayer player, int amountMilli) {
		if (player == null || amountMilli <= 0 || !isReleased(player)) {
			return 0;
		}
		int before = getReleasedReserveMilli(player);
		int spent = Math.min(before, amountMilli);
		int after = before - spent;
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED_RESERVE_MILLI, after);
		if (after <= 0) {
			finishRelease(player);
		} else {
			syncOwner(player);
			ChakraSystem.sync(player);
		}
		return spent;
	}

	public static void healDamage(ServerPlayer player, float healthLost) {
		// No instant-heal effect: regeneration is spread across game ticks.
	}

	private static void tickReleasedHealing(ServerPlayer player) {
		if (player == null || !player.isAlive() || !isReleased(player)) {
			return;
		}
		float missing = Math.max(0.0F, player.getMaxHealth() - player.getHealth());
		if (missing <= 0.0001F) {
			return;
		}

		int reserveMilli = getReleasedReserveMilli(player);
		if (reserveMilli <= 0) {
			return;
		}

		int availableMilli = Math.min(reserveMilli, HEAL_MILLI_PER_TICK);
		// With a large reserve and 3 health missing, available is 600 milli and the heal is
		// min(3.0, 0.6) = 0.6.
		float requestedHeal = Math.min(missing, availableMilli / (float) MILLI_PER_CHAKRA);
		if (requestedHeal <= 0.0F) {
			return;
		}

		float before = player.getHealth();
		player.heal(requestedHeal);
		// Charges for the change in health, not for the request, because heal can add less than
		// asked.
		float actuallyHealed = Math.max(0.0F, player.getHealth() - before);
		if (actuallyHealed <= 0.0F) {
			return;
		}

		// A heal of 0.6 costs ceil(600 − 0.0001) = 600; the small subtraction stops float error
		// from rounding up to 601. The cost is at least 1 and at most the available amount.
		int spentMilli = Math.min(availableMilli, Math.max(1, (int) Math.ceil(actuallyHealed * MILLI_PER_CHAKRA
				- 0.0001F)));
		consumeReleasedReserveMilli(player, spentMilli);
	}

	public static void syncAll(ServerPlayer player) {
		if (player == null) {
			return;
		}
		syncOwner(player);
		syncVisualState(player);
	}

	private static void tickPlayer(ServerPlayer player) {
		if (player == null || !isSlotted(player)) {
			return;
		}
		if (!ShinobiPlayerData.hasStartedJourney(player)
				|| !TechniqueRegistry.isAvailableForClan(64,
						ShinobiPlayerData.getVillageIndex(player), ShinobiPlayerData.getClanIndex(player))
				|| !player.isAlive()) {
			return;
		}

		ensureTrackingStarted(player);
		if (isReleased(player)) {
			return;
		}

		int currentDay = currentWorldDay(player);
		// A missing attachment defaults to today, so the first check adds nothing.
		int lastDay = player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_LAST_WORLD_DAY, currentDay);
		// A stored −1 or a clock that went backwards only resets the baseline and awards no days.
		if (lastDay < 0 || currentDay < lastDay) {
			player.setAttached(ShinobiPlayerData.BYAKUGO_LAST_WORLD_DAY, currentDay);
			return;
		}
		if (currentDay == lastDay) {
			return;
		}

		// For example, last day 5 and current day 8 give 3 elapsed days.
		int elapsed = currentDay - lastDay;
		player.setAttached(ShinobiPlayerData.BYAKUGO_LAST_WORLD_DAY, currentDay);
		addDays(player, elapsed);
	}

	private static void addDays(ServerPlayer player, int days) {
		if (days <= 0 || isReleased(player)) {
			return;
		}
		// For example, progress 8 plus 3 days makes 11, which yields 1 diamond and leaves progress
		// 1.
		long total = getDayProgress(player) + (long) days;
		long gained = total / DAYS_PER_DIAMOND;
		player.setAttached(ShinobiPlayerData.BYAKUGO_DAY_PROGRESS, (int) (total % DAYS_PER_DIAMOND));
		if (gained > 0L) {
			long next = getDiamonds(player) + gained;
			player.setAttached(ShinobiPlayerData.BYAKUGO_DIAMONDS, (int) Math.min(Integer.MAX_VALUE, next));
		}
		syncOwner(player);
	}

	private static void ensureTrackingStarted(ServerPlayer player) {
		// Initialises the storage only the first time; later calls keep the existing counts.
		if (player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_TRACKING, false)) {
			return;
		}
		player.setAttached(ShinobiPlayerData.BYAKUGO_TRACKING, true);
		player.setAttached(ShinobiPlayerData.BYAKUGO_DIAMONDS, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_DAY_PROGRESS, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_LAST_WORLD_DAY, currentWorldDay(player));
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED_RESERVE_MILLI, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED, false);
	}

	private static void finishRelease(ServerPlayer player) {
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED_RESERVE_MILLI, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED, false);
		player.setAttached(ShinobiPlayerData.BYAKUGO_DIAMONDS, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_DAY_PROGRESS, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_LAST_WORLD_DAY, currentWorldDay(player));
		// Tracking stays on only if the technique is still slotted.
		player.setAttached(ShinobiPlayerData.BYAKUGO_TRACKING, isSlotted(player));
		syncAll(player);
		ChakraSystem.sync(player);
	}

	private static void resetStorage(ServerPlayer player) {
		if (player == null) {
			return;
		}
		boolean hadState = player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_TRACKING, false)
				|| getDiamonds(player) > 0
				|| getDayProgress(player) > 0
				|| getReleasedReserveMilli(player) > 0
				|| player.getAttachedOrElse(ShinobiPlayerData.BYAKUGO_RELEASED, false);
		// With nothing stored, skips the writes and only refreshes the visible pose.
		if (!hadState) {
			syncVisualState(player);
			return;
		}

		player.setAttached(ShinobiPlayerData.BYAKUGO_DIAMONDS, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_DAY_PROGRESS, 0);
		// The −1 makes the next day check set a fresh baseline instead of counting days.
		player.setAttached(ShinobiPlayerData.BYAKUGO_LAST_WORLD_DAY, -1);
		player.setAttached(ShinobiPlayerData.BYAKUGO_TRACKING, false);
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED_RESERVE_MILLI, 0);
		player.setAttached(ShinobiPlayerData.BYAKUGO_RELEASED, false);
		syncOwner(player);
		syncVisualState(player);
		ChakraSystem.sync(player);
	}

	private static int currentWorldDay(ServerPlayer player) {
		// Game time is in ticks and a day is 24000 ticks, so 48000 ticks is day 2.
		long day = Math.max(0L, player.level().getGameTime() / 24_000L);
		return (int) Math.min(Integer.MAX_VALUE, day);
	}

	private static void syncOwner(ServerPlayer player) {
		ServerPlayNetworking.send(player, new ByakugoSyncPayload(getDiamonds(player), getDayProgress(player),
				isSlotted(player)));
	}

	private static void syncVisualState(ServerPlayer player) {
		if (player == null || player.level().getServer() == null) {
			return;
		}
		boolean visible = isSlotted(player);
		// Pose 24 shows the slotted state and pose 25 the release; release shows only while
		// slotted.
		boolean released = visible && isReleased(player);
		HandTechniquePosePayload visiblePayload = new HandTechniquePosePayload(player.getId(), 24, visible);
		HandTechniquePosePayload releasedPayload = new HandTechniquePosePayload(player.getId(), 25, released);

		ServerPlayNetworking.send(player, visiblePayload);
		ServerPlayNetworking.send(player, releasedPayload);
		for (ServerPlayer viewer : PlayerLookup.tracking(player)) {
			// Skips the owner if the tracking list includes them, since the owner was already sent
			// both payloads.
			if (viewer == player) {
				continue;
			}
			ServerPlayNetworking.send(viewer, visiblePayload);
			ServerPlayNetworking.send(viewer, releasedPayload);
		}
	}
}
