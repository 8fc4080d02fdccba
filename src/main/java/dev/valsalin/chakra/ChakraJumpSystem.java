/*
 * A chakra-powered leap: tryUse launches the player the way they face while chakra control is
 * active, and a per-tick listener follows the jump until landing. LANDING_LOCK holds an entry from
 * launch to landing, and while the player is in the air fallDistance is held negative so the
 * landing deals no fall damage. Landing starts a 20-tick entry in LANDING_COOLDOWN. tryUse refuses
 * while either map has an entry for the player. initialize also sets up ChakraControlSystem, whose
 * active state the jump requires.
 */
package dev.valsalin.chakra;

import dev.valsalin.data.ShinobiPlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class ChakraJumpSystem {
	private static final double HORIZONTAL_SPEED = 2.70D;
	private static final double MIN_VERTICAL_SPEED = 0.95D;
	private static final double MAX_VERTICAL_SPEED = 1.42D;
	private static final int LANDING_COOLDOWN_TICKS = 20;

	/**
	 * The value tells whether the player has been seen off the ground since launch; no entry means
	 * no jump is in progress.
	 */
	private static final Map<UUID, Boolean> LANDING_LOCK = new HashMap<>();
	private static final Map<UUID, Integer> LANDING_COOLDOWN = new HashMap<>();

	private ChakraJumpSystem() {
	}

	public static void initialize() {
		ChakraControlSystem.initialize();

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				UUID id = player.getUUID();
				// The cooldown drops by one each tick and its entry is removed at 1, so a 20 set
				// on landing blocks jumping for 20 ticks.
				int cooldown = LANDING_COOLDOWN.getOrDefault(id, 0);
				if (cooldown > 0) {
					if (cooldown <= 1) {
						LANDING_COOLDOWN.remove(id);
					} else {
						LANDING_COOLDOWN.put(id, cooldown - 1);
					}
				}

				Boolean hasLeftGround = LANDING_LOCK.get(id);
				if (hasLeftGround == null) {
					continue;
				}

				if (!player.isAlive()) {
					LANDING_LOCK.remove(id);
					LANDING_COOLDOWN.remove(id);
					continue;
				}

				// Right after launch the player may still report onGround, so the lock turns true
				// only once they are airborne; a negative fallDistance stops fall damage from
				// building during flight.
				if (!player.onGround()) {
					LANDING_LOCK.put(id, true);
					player.fallDistance = -32.0F;
					continue;
				}

				// Landing counts only after takeoff was seen; a false value on the ground just
				// waits, so the launch tick does not end the jump.
				if (hasLeftGround) {
					player.fallDistance = 0.0F;
					LANDING_LOCK.remove(id);
					// Prevent an instant re-trigger right after landing.
					LANDING_COOLDOWN.put(id, LANDING_COOLDOWN_TICKS);
				}
			}
		});

		ServerPlayerEvents.LEAVE.register(player -> {
			LANDING_LOCK.remove(player.getUUID());
			LANDING_COOLDOWN.remove(player.getUUID());
		});

		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			LANDING_LOCK.remove(oldPlayer.getUUID());
			LANDING_LOCK.remove(newPlayer.getUUID());
			LANDING_COOLDOWN.remove(oldPlayer.getUUID());
			LANDING_COOLDOWN.remove(newPlayer.getUUID());
		});
	}

	public static void tryUse(ServerPlayer player) {
		if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasBasicChakraControl(player)) {
			return;
		}
		if (!ChakraControlSystem.isActive(player)) {
			return;
		}
		// Players allowed to fly are skipped.
		if (player.getAbilities().mayfly) {
			return;
		}

		UUID playerId = player.getUUID();
		if (LANDING_LOCK.containsKey(playerId) || LANDING_COOLDOWN.getOrDefault(playerId, 0) > 0) {
			return;
		}

		// Yaw is converted from degrees to radians: yaw 0 gives forward (0, +1) on x and z, and
		// yaw 90 gives (-1, 0).
		float yawRadians = player.getYRot() * 0.017453292F;
		double forwardX = -Math.sin(yawRadians);
		double forwardZ = Math.cos(yawRadians);

		// Vertical speed scales with camera pitch: looking straight up gives the strongest vertical boost.
		// Looking upward reduces forward speed; at or below the horizon forward speed is full.
		double pitch = Math.max(-90.0D, Math.min(90.0D, player.getXRot()));
		// Pitch is negative when looking up: -90 gives factor 1 and vertical 1.42, 0 gives 0.5 and
		// 1.185, and 90 gives 0 and 0.95.
		double pitchUpFactor = (90.0D - pitch) / 180.0D;
		double verticalSpeed = MIN_VERTICAL_SPEED + ((MAX_VERTICAL_SPEED - MIN_VERTICAL_SPEED) * pitchUpFactor);
		// Looking 60 degrees up gives cos 60 = 0.5, so the horizontal speed is 1.35 instead of
		// 2.70.
		double pitchForwardFactor = pitch < 0.0D ? Math.cos(Math.toRadians(-pitch)) : 1.0D;
		double horizontalSpeed = HORIZONTAL_SPEED * Math.max(0.0D, pitchForwardFactor);

		player.setDeltaMovement(forwardX * horizontalSpeed, verticalSpeed, forwardZ * horizontalSpeed);
		// hurtMarked makes the server send the new velocity to the client, which otherwise drives
		// the player's own movement.
		player.hurtMarked = true;
		// false means launched but not yet airborne; the tick listener then takes over.
		LANDING_LOCK.put(playerId, false);
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WIND_CHARGE_THROW, SoundSource.PLAYERS, 1.0F, 0.95F);
	}
}
