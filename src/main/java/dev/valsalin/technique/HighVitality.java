/*
 * Heals a player by 1 health per healing interval while it is active, charging 1 chakra for each
 * heal. activate adds the player to ACTIVE and zeroes their counter in HEAL_TICKS. The end-of-tick
 * handler then counts ticks toward the interval and heals when it is reached. Healing stops once
 * health is full, chakra runs out, the technique is no longer held, or the player leaves or
 * respawns.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class HighVitality {
	private static final int HEAL_INTERVAL_TICKS = 20;
	private static final int CHAKRA_PER_HEAL = 1;
	private static final float HEALTH_PER_HEAL = 1.0F;

	/**
	 * Both collections are keyed by player UUID and are always added to and removed from together.
	 */
	private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
	private static final Map<UUID, Integer> HEAL_TICKS = new ConcurrentHashMap<>();

	private HighVitality() {
	}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (ACTIVE.isEmpty()) return;

			// Iterates over a copy because tick and deactivate remove players from ACTIVE during
			// the loop.
			for (UUID playerId : new ArrayList<>(ACTIVE)) {
				ServerPlayer player = server.getPlayerList().getPlayer(playerId);
				if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 8)) {
					deactivate(playerId);
					continue;
				}
				tick(player);
			}
		});

		ServerPlayerEvents.LEAVE.register(player -> deactivate(player.getUUID()));
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			deactivate(oldPlayer.getUUID());
			deactivate(newPlayer.getUUID());
		});
	}

	public static void activate(ServerPlayer player) {
		if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 8)) return;
		// Activation is refused at full health because the first tick would only end it again.
		if (player.getHealth() >= player.getMaxHealth()) return;
		if (ChakraSystem.getChakra(player) <= 0) return;

		ACTIVE.add(player.getUUID());
		// Resetting the counter means a repeated activation restarts the interval from zero.
		HEAL_TICKS.put(player.getUUID(), 0);
	}

	public static void deactivate(ServerPlayer player) {
		if (player != null) deactivate(player.getUUID());
	}

	public static boolean isActive(ServerPlayer player) {
		return player != null && ACTIVE.contains(player.getUUID());
	}

	private static void tick(ServerPlayer player) {
		UUID playerId = player.getUUID();

		if (player.getHealth() >= player.getMaxHealth() || ChakraSystem.getChakra(player) <= 0) {
			deactivate(playerId);
			return;
		}

		int ticks = HEAL_TICKS.getOrDefault(playerId, 0) + 1;
		// The interval is recomputed every tick, so a change in the player's attributes applies at
		// once.
		int healInterval = ShinobiAttributeSystem.scaleHealingInterval(player, HEAL_INTERVAL_TICKS);
		// With an interval of 20, ticks 1 to 19 only store the count, and the 20th tick resets it
		// and attempts the heal.
		if (ticks < healInterval) {
			HEAL_TICKS.put(playerId, ticks);
			return;
		}
		HEAL_TICKS.put(playerId, 0);

		if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_HEAL)) {
			deactivate(playerId);
			return;
		}

		player.heal(HEALTH_PER_HEAL);
		player.level().playSound(null, player.getX(), player.getY() + player.getBbHeight() * 0.5D, player.getZ(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.35F, 1.15F);

		// Ends the technique as soon as this heal fills health, so no further chakra is spent.
		if (player.getHealth() >= player.getMaxHealth()) {
			deactivate(playerId);
		}
	}

	private static void deactivate(UUID playerId) {
		if (playerId == null) return;
		ACTIVE.remove(playerId);
		HEAL_TICKS.remove(playerId);
	}
}
