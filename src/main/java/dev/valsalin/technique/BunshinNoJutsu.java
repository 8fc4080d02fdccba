/*
 * Keeps at most one clone entity per player, keyed by player UUID in a static map. activate checks
 * the player's state and known technique, retires any earlier clone with its disappear effect,
 * then spawns a new clone 1.25 blocks to the side, plays sounds and notifies the quest system.
 * initialize must run once to hook leave and respawn events, which drop a player's clone silently.
 */
package dev.valsalin.technique;

import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.clone.BunshinCloneEntity;
import dev.valsalin.quest.QuestSystem;
import dev.valsalin.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class BunshinNoJutsu {
	/**
	 * Entries are removed before a replacement is spawned, so each key points only at the newest
	 * clone.
	 */
	private static final Map<UUID, BunshinCloneEntity> ACTIVE = new HashMap<>();
	private static boolean initialized;

	private BunshinNoJutsu() {
	}

	public static void initialize() {
		// Guards against registering the event listeners twice.
		if (initialized) {
			return;
		}

		initialized = true;
		ServerPlayerEvents.LEAVE.register(player -> removeExisting(player.getUUID(), false));
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			removeExisting(oldPlayer.getUUID(), false);
			// When both players share a UUID, this second removal finds nothing and returns.
			removeExisting(newPlayer.getUUID(), false);
		});
	}

	public static void activate(ServerPlayer player) {
		if (player == null || !player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player)
				|| !ShinobiPlayerData.hasTechnique(player, 34)
				|| !(player.level() instanceof ServerLevel level)) {
			return;
		}

		BunshinCloneEntity previous = ACTIVE.remove(player.getUUID());
		if (previous != null && !previous.isRemoved()) {
			previous.disappear();
		}

		float yaw = player.getYRot() * Mth.DEG_TO_RAD;
		// Horizontal unit vector at right angles to the facing direction; at yaw 0 it is (1, 0,
		// 0), so the clone lands 1.25 blocks toward +X.
		Vec3 right = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
		Vec3 spawn = player.position().add(right.scale(1.25D));
		BunshinCloneEntity clone = new BunshinCloneEntity(player, level, spawn);
		// On a rejected spawn nothing is recorded and no sound or quest update happens, though the
		// earlier clone is already gone.
		if (!level.addFreshEntity(clone)) {
			return;
		}

		ACTIVE.put(player.getUUID(), clone);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE,
				SoundSource.PLAYERS, 1.0F, 1.0F);
		level.playSound(null, clone.getX(), clone.getY(), clone.getZ(), SoundEvents.ENDERMAN_TELEPORT,
				SoundSource.PLAYERS, 0.85F, 1.15F);
		QuestSystem.onBunshinUsed(player);
	}

	/**
	 * With sound true the clone leaves through disappear; with false it is discarded. Every call
	 * shown here passes false.
	 */
	private static void removeExisting(UUID playerId, boolean sound) {
		BunshinCloneEntity clone = ACTIVE.remove(playerId);
		if (clone == null || clone.isRemoved()) {
			return;
		}

		if (sound) {
			clone.disappear();
		} else {
			clone.discard();
		}
	}
}
