/*
 * Toggled flight technique that grants flight and drains chakra over time. activate saves the
 * player's own mayfly and flying flags and then turns both on. Every tick the active loop forces
 * flight back on, clears fall distance and every CHAKRA_INTERVAL_TICKS spends chakra, ending the
 * technique when payment fails or the player no longer qualifies. deactivate restores the saved
 * flags, and a player left in the air without flight goes into SAFE_DESCENT, whose loop caps
 * downward speed until they land, enter water or die.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class DotonKeijuganNoJutsu {
	/**
	 * One chakra is spent every 40 ticks, which is two seconds at the standard 20 ticks per
	 * second.
	 */
	private static final int CHAKRA_INTERVAL_TICKS = 40;
	private static final int CHAKRA_COST = 1;
	/**
	 * Downward speed limit during safe descent; values below it, such as -0.5, are raised to
	 * -0.09.
	 */
	private static final double SAFE_DESCENT_MAX_DOWN_SPEED = -0.09D;

	private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
	private static final Set<UUID> SAFE_DESCENT = ConcurrentHashMap.newKeySet();
	private static final Map<UUID, Integer> DRAIN_TICKS = new ConcurrentHashMap<>();
	/**
	 * Stores the flags the player had before activation so that, for example, a creative player
	 * keeps flight after deactivate.
	 */
	private static final Map<UUID, PreviousFlightState> PREVIOUS_FLIGHT = new ConcurrentHashMap<>();

	private DotonKeijuganNoJutsu() {}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Iterates a snapshot because tickActive can call deactivate, which removes from
			// ACTIVE.
			for (UUID playerId : new ArrayList<>(ACTIVE)) {
				ServerPlayer player = server.getPlayerList().getPlayer(playerId);
				if (player == null) {
					clearRuntime(playerId);
					continue;
				}
				tickActive(player);
			}

			// This loop runs after the first one, so a player deactivated earlier in the same tick
			// is already clamped in this tick.
			for (UUID playerId : new ArrayList<>(SAFE_DESCENT)) {
				ServerPlayer player = server.getPlayerList().getPlayer(playerId);
				if (player == null) {
					SAFE_DESCENT.remove(playerId);
					continue;
				}
				tickSafeDescent(player);
			}
		});

		ServerPlayerEvents.LEAVE.register(player -> {
			clearRuntime(player.getUUID());
			SAFE_DESCENT.remove(player.getUUID());
		});
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			clearRuntime(oldPlayer.getUUID());
			clearRuntime(newPlayer.getUUID());
			SAFE_DESCENT.remove(oldPlayer.getUUID());
			SAFE_DESCENT.remove(newPlayer.getUUID());
		});
	}

	public static void activate(ServerPlayer player) {
		if (player == null) {
			return;
		}
		// Returning here keeps a second activation from saving the granted flags as the player's
		// own, which would leave flight on after deactivate.
		if (ACTIVE.contains(player.getUUID())) {
			return;
		}
		if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 13)) {
			return;
		}
		// Any positive chakra is enough to start, because the first payment comes only after 40
		// ticks.
		if (ChakraSystem.getChakra(player) <= 0) {
			return;
		}

		UUID playerId = player.getUUID();
		// Starting flight cancels any pending safe descent from an earlier deactivation.
		SAFE_DESCENT.remove(playerId);
		player.fallDistance = 0.0F;
		// Saved before the flags are overwritten below, so the values stored are the player's own.
		PREVIOUS_FLIGHT.put(playerId, new PreviousFlightState(player.getAbilities().mayfly, player.getAbilities().flying));
		ACTIVE.add(playerId);
		DRAIN_TICKS.put(playerId, 0);
		player.getAbilities().mayfly = true;
		player.getAbilities().flying = true;
		player.onUpdateAbilities();

		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.0F);
	}

	public static void deactivate(ServerPlayer player) {
		if (player == null) {
			return;
		}
		UUID playerId = player.getUUID();
		// remove returns false when the player was not active, so the flags are never restored
		// twice.
		if (!ACTIVE.remove(playerId)) {
			return;
		}

		DRAIN_TICKS.remove(playerId);
		PreviousFlightState previous = PREVIOUS_FLIGHT.remove(playerId);
		if (previous != null) {
			player.getAbilities().mayfly = previous.mayFly();
			player.getAbilities().flying = previous.flying();
		} else if (!player.isCreative() && !player.isSpectator()) {
			player.getAbilities().mayfly = false;
			player.getAbilities().flying = false;
		}
		player.onUpdateAbilities();

		// Decided from the restored flags: a player who can still fly, or who is on the ground,
		// gets no safe descent.
		boolean stillHasNativeFlight = player.getAbilities().mayfly;
		if (!stillHasNativeFlight && !player.onGround()) {
			SAFE_DESCENT.add(playerId);
			player.fallDistance = 0.0F;
		} else {
			SAFE_DESCENT.remove(playerId);
			player.fallDistance = 0.0F;
		}

		if (player.level() instanceof ServerLevel serverWorld) {
			TechniqueSmokeEffects.playSmokeBombPshh(serverWorld, player.position());
		}
	}

	public static boolean isActive(ServerPlayer player) {
		return player != null && ACTIVE.contains(player.getUUID());
	}

	public static boolean hasSafeDescent(ServerPlayer player) {
		return player != null && SAFE_DESCENT.contains(player.getUUID());
	}

	private static void tickActive(ServerPlayer player) {
		UUID playerId = player.getUUID();
		if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 13)) {
			deactivate(player);
			return;
		}

		// onUpdateAbilities runs only when one of the flags had been false, so clients are not
		// resynced every tick.
		boolean changedAbilities = !player.getAbilities().mayfly || !player.getAbilities().flying;
		player.getAbilities().mayfly = true;
		player.getAbilities().flying = true;
		player.fallDistance = 0.0F;
		if (changedAbilities) {
			player.onUpdateAbilities();
		}

		// The counter starts at 0 on activation; ticks 1 to 39 are stored, and tick 40 resets it
		// to 0 and pays.
		int ticks = DRAIN_TICKS.getOrDefault(playerId, 0) + 1;
		if (ticks < CHAKRA_INTERVAL_TICKS) {
			DRAIN_TICKS.put(playerId, ticks);
			return;
		}
		DRAIN_TICKS.put(playerId, 0);

		if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
			deactivate(player);
		}
	}

	private static void tickSafeDescent(ServerPlayer player) {
		UUID playerId = player.getUUID();
		if (!player.isAlive() || player.onGround() || player.isInWater()) {
			SAFE_DESCENT.remove(playerId);
			player.fallDistance = 0.0F;
			return;
		}

		Vec3 movement = player.getDeltaMovement();
		// Only faster falls are clamped, and horizontal motion is kept; -0.05 or upward motion
		// passes through unchanged.
		if (movement.y < SAFE_DESCENT_MAX_DOWN_SPEED) {
			player.setDeltaMovement(movement.x, SAFE_DESCENT_MAX_DOWN_SPEED, movement.z);
		}
		player.fallDistance = 0.0F;
	}

	/**
	 * Clears the active state without restoring any flags and leaves SAFE_DESCENT untouched, so
	 * callers remove that set separately.
	 */
	private static void clearRuntime(UUID playerId) {
		if (playerId == null) {
			return;
		}
		ACTIVE.remove(playerId);
		DRAIN_TICKS.remove(playerId);
		PREVIOUS_FLIGHT.remove(playerId);
	}

	private record PreviousFlightState(boolean mayFly, boolean flying) {
	}
}
