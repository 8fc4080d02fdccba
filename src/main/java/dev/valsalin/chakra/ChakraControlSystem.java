/*
 * Keeps a server-side set of players whose chakra control is switched on, and sends each player's
 * client its state as a ChakraControlStatePayload. toggle flips a player in or out of the set.
 * Each server tick, any active player who is dead, has not started the journey or has under 5
 * chakra is switched off. The rest gain one active tick and get water-walk physics applied.
 * Joining, leaving and respawning all clear the entry, so the state does not carry over to a new
 * session or life.
 */
package dev.valsalin.chakra;

import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ChakraControlStatePayload;
import dev.valsalin.sound.ModSounds;
import dev.valsalin.technique.TechniqueSmokeEffects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

public final class ChakraControlSystem {
	private static final Set<UUID> ACTIVE = new HashSet<>();
	private static boolean initialized;

	private ChakraControlSystem() {
	}

	/**
	 * The guard keeps repeated calls, such as the one from ChakraJumpSystem.initialize, from
	 * registering every listener twice.
	 */
	public static void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				if (!ACTIVE.contains(player.getUUID())) {
					continue;
				}
				// 5 is the same minimum toggle needs to switch on, so a drained player is cut off
				// on the next tick.
				if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || ChakraSystem.getChakra(player) < 5) {
					ACTIVE.remove(player.getUUID());
					deactivateSound(player);
					sync(player, false);
					continue;
				}
				ShinobiPlayerData.addChakraControlActiveTicks(player, 1);
				ChakraWaterWalkPhysics.apply(player);
			}
		});

		ServerPlayerEvents.JOIN.register(player -> {
			// Clears any leftover entry and sends false so the client starts in the off state.
			ACTIVE.remove(player.getUUID());
			sync(player, false);
		});
		ServerPlayerEvents.LEAVE.register(player -> ACTIVE.remove(player.getUUID()));
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			ACTIVE.remove(oldPlayer.getUUID());
			ACTIVE.remove(newPlayer.getUUID());
			sync(newPlayer, false);
		});
	}

	public static boolean isActive(ServerPlayer player) {
		return player != null && ACTIVE.contains(player.getUUID());
	}

	public static void toggle(ServerPlayer player) {
		if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasBasicChakraControl(player)) {
			return;
		}

		UUID id = player.getUUID();
		// remove returns true only when the player was active, so this one call both tests the
		// state and switches it off.
		if (ACTIVE.remove(id)) {
			deactivateSound(player);
			sync(player, false);
			return;
		}

		// Activation is refused below 5 chakra, but false is still sent so the client's display
		// matches the server.
		if (ChakraSystem.getChakra(player) < 5) {
			sync(player, false);
			return;
		}

		ACTIVE.add(id);
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
		sync(player, true);
	}

	private static void deactivateSound(ServerPlayer player) {
		if (player.level() instanceof ServerLevel level) {
			TechniqueSmokeEffects.playSmokeBombPshh(level, player.position());
		}
	}

	private static void sync(ServerPlayer player, boolean active) {
		ServerPlayNetworking.send(player, new ChakraControlStatePayload(active));
	}
}
