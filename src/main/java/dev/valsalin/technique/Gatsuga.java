/*
 * Runs a toggled flight in which the player and their transformed companion dog travel together
 * along the player's look direction, damaging living entities in the player's path. activate
 * records the player's and dog's invisibility and no-gravity flags in a FlightState stored in
 * ACTIVE under the player's UUID. The end-of-tick handler then calls tickFlight for each entry, or
 * ends the flight when the player or dog no longer qualifies. Each tick charges chakra on an
 * interval, places the dog beside the player, damages targets in a swept box and sets both
 * velocities. Every exit path discards the visual entities and writes the recorded flags back.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogEntity;
import dev.valsalin.entity.companion.InuzukaDogSystem;
import dev.valsalin.entity.projectile.TsugaVisualEntity;
import dev.valsalin.particle.ModParticles;
import dev.valsalin.sound.ModSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gatsuga.
 *
 * <p>The player and the transformed companion dog fly side by side along the player's look
 * direction, damaging living entities in their path while chakra is drained every second.
 */
public final class Gatsuga {
	private static final int CHAKRA_PER_SECOND = 2;
	private static final int CHAKRA_INTERVAL_TICKS = 20;
	private static final float DAMAGE = 10.0F;
	private static final double FLIGHT_SPEED = 1.35D;
	private static final double COMPANION_SIDE_OFFSET = 1.05D;
	private static final int SAME_TARGET_COOLDOWN_TICKS = 8;

	/**
	 * Keyed by player UUID; an entry's presence alone means the flight is active, and removing it
	 * is what ends the flight.
	 */
	private static final Map<UUID, FlightState> ACTIVE = new HashMap<>();

	private Gatsuga() {
	}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Iterates over a copy because deactivate and tickFlight remove entries from ACTIVE
			// during the loop.
			for (UUID playerId : new HashSet<>(ACTIVE.keySet())) {
				FlightState state = ACTIVE.get(playerId);
				// Skips entries that were removed after the key copy was taken.
				if (state == null) continue;

				ServerPlayer player = server.getPlayerList().getPlayer(playerId);
				// With no online player there is nothing to restore flags on, so only the visuals
				// are dropped and the entry is removed.
				if (player == null) {
					discardVisuals(state);
					ACTIVE.remove(playerId);
					continue;
				}

				InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
				// Re-checks every activation condition each tick, so losing the technique, the
				// dog's transformation or the clone technique mid-flight ends it with smoke.
				if (!player.isAlive() || !canUse(player) || dog == null || dog.isDowned() || !JujinBunshin.isActive(player) || !dog.isJujinBunshinTransformed()) {
					deactivate(player);
					continue;
				}

				tickFlight(player, dog, state);
			}
		});

		// Leaving restores flags without smoke or motion changes, since the player is going away.
		ServerPlayerEvents.LEAVE.register(player -> {
			FlightState state = ACTIVE.remove(player.getUUID());
			if (state == null) return;
			discardVisuals(state);
			restorePlayerFlags(player, state);
			InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
			restoreDogFlags(dog, state);
		});

		// Both player objects are passed without smoke; each call returns early if no entry exists
		// for that UUID, so at most one of them does the restore.
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			deactivate(oldPlayer, false);
			deactivate(newPlayer, false);
		});
	}

	/**
	 * Acts as a toggle: a second call while flying ends the flight instead of starting another.
	 */
	public static void activate(ServerPlayer player) {
		if (player == null || !canUse(player)) return;
		if (isActive(player)) {
			deactivate(player);
			return;
		}

		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		if (dog == null || dog.isDowned() || !JujinBunshin.isActive(player) || !dog.isJujinBunshinTransformed()) return;
		// Requires at least one full payment so the first interval charge can succeed.
		if (ChakraSystem.getChakra(player) < CHAKRA_PER_SECOND) return;

		if (!(player.level() instanceof ServerLevel level)) return;

		// The flags are captured before they are overwritten below; creating the state after
		// setInvisible would restore the flying values on exit.
		FlightState state = new FlightState(player.isInvisible(), player.isNoGravity(), dog.isInvisible(), dog.isNoGravity());
		ACTIVE.put(player.getUUID(), state);

		// The dog is moved into place before its visual is spawned so the visual starts at the
		// dog's flight position.
		Vec3 direction = normalizedLook(player);
		lockDogBesidePlayer(level, player, dog, direction);

		player.setInvisible(true);
		player.setNoGravity(true);
		player.fallDistance = 0.0D;

		dog.setPerchedOnOwner(false);
		dog.setOrderedToSit(false);
		dog.setInSittingPose(false);
		dog.setInvisible(true);
		dog.setNoGravity(true);
		dog.fallDistance = 0.0D;
		dog.getNavigation().stop();
		dog.setTarget(null);

		state.playerVisual = spawnVisual(player, level);
		state.dogVisual = spawnVisual(dog, level);

		level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	public static void deactivate(ServerPlayer player) {
		deactivate(player, true);
	}

	private static void deactivate(ServerPlayer player, boolean smoke) {
		if (player == null) return;
		// Removing the entry first makes repeated calls no-ops and stops the tick handler from
		// touching this player again.
		FlightState state = ACTIVE.remove(player.getUUID());
		if (state == null) return;

		InuzukaDogEntity dog = InuzukaDogSystem.getDog(player);
		// Centers are read before any changes so the smoke appears where the pair was flying.
		Vec3 playerCenter = bodyCenter(player);
		Vec3 dogCenter = dog == null ? null : bodyCenter(dog);

		discardVisuals(state);
		restorePlayerFlags(player, state);
		restoreDogFlags(dog, state);

		player.fallDistance = 0.0D;
		// Keeps 18% of the flight speed, so a straight 1.35 blocks per tick leaves about 0.24
		// blocks per tick of carry-over.
		player.setDeltaMovement(player.getDeltaMovement().scale(0.18D));
		// Marks the changed velocity to be sent to the client.
		player.hurtMarked = true;

		if (dog != null) {
			dog.fallDistance = 0.0D;
			dog.setDeltaMovement(Vec3.ZERO);
			dog.getNavigation().stop();
		}

		if (smoke && player.level() instanceof ServerLevel level) {
			TechniqueSmokeEffects.spawnCompactPoof(level, playerCenter);
			if (dogCenter != null) TechniqueSmokeEffects.spawnCompactPoof(level, dogCenter);
		}
	}

	public static boolean isActive(ServerPlayer player) {
		return player != null && ACTIVE.containsKey(player.getUUID());
	}

	private static void tickFlight(ServerPlayer player, InuzukaDogEntity dog, FlightState state) {
		if (!(player.level() instanceof ServerLevel level)) return;

		// Flags and dog AI state are reasserted every tick, overriding anything that changed them
		// since the last tick.
		player.setInvisible(true);
		player.setNoGravity(true);
		player.fallDistance = 0.0D;
		dog.setInvisible(true);
		dog.setNoGravity(true);
		dog.fallDistance = 0.0D;
		dog.setOrderedToSit(false);
		dog.setInSittingPose(false);
		dog.getNavigation().stop();
		dog.setTarget(null);

		// The counter starts at 0, so the first 2-chakra charge falls on the 20th tick after
		// activation and then every 20 ticks.
		state.chakraTicks++;
		if (state.chakraTicks >= CHAKRA_INTERVAL_TICKS) {
			state.chakraTicks = 0;
			if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_SECOND)) {
				deactivate(player);
				return;
			}
		}

		// Cooldowns are aged before damage so a target hit with 8 ticks is counted down to removal
		// 8 ticks later and can be hit again on that tick.
		tickHitCooldowns(state.playerHitCooldowns);

		Vec3 direction = normalizedLook(player);
		// Speed is constant in blocks per tick, e.g. a level look gives 1.35 blocks horizontally
		// each tick; looking up or down tilts the same length.
		Vec3 motion = direction.scale(FLIGHT_SPEED);

		// The dog is placed before both get the same motion, which keeps the pair side by side as
		// they move.
		lockDogBesidePlayer(level, player, dog, direction);
		damageTargetsAlongStep(player, dog, level, state, motion);

		player.setDeltaMovement(motion);
		player.hurtMarked = true;
		dog.setDeltaMovement(motion);

		// A visual is respawned when it was removed or sits in another level, e.g. after the
		// player changes dimension.
		if (state.playerVisual == null || state.playerVisual.isRemoved() || state.playerVisual.level() != level) {
			state.playerVisual = spawnVisual(player, level);
		}
		if (state.dogVisual == null || state.dogVisual.isRemoved() || state.dogVisual.level() != level) {
			state.dogVisual = spawnVisual(dog, level);
		}

		spawnMovingSmoke(level, bodyCenter(player), direction);
		spawnMovingSmoke(level, bodyCenter(dog), direction);
	}

	private static void damageTargetsAlongStep(ServerPlayer player, InuzukaDogEntity dog, ServerLevel level, FlightState state, Vec3 motion) {
		// Only the player's swept box is searched; the dog's body does not deal damage.
		AABB playerSweep = sweptRocketBox(bodyCenter(player), player, motion);
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, playerSweep,
			candidate -> isValidTarget(player, dog, candidate)
		);

		for (LivingEntity target : targets) {
			UUID targetId = target.getUUID();
			if (state.playerHitCooldowns.containsKey(targetId)) continue;

			boolean hurt = target.hurtServer(level, player.damageSources().playerAttack(player), DAMAGE);
			// The cooldown is recorded only when the hit lands, so a target whose hurt was
			// rejected is tried again next tick.
			if (hurt) {
				state.playerHitCooldowns.put(targetId, SAME_TARGET_COOLDOWN_TICKS);
			}
		}
	}

	/**
	 * Excludes the player, their current dog, dead or spectating entities, and any other Inuzuka
	 * dog the player owns.
	 */
	private static boolean isValidTarget(ServerPlayer player, InuzukaDogEntity dog, LivingEntity target) {
		return target != player
			&& target != dog
			&& target.isAlive()
			&& !target.isSpectator()
			&& !(target instanceof InuzukaDogEntity otherDog && otherDog.isOwnedBy(player));
	}

	// Box covering the player's body at its current position and after this tick's motion.
	private static AABB sweptRocketBox(Vec3 center, ServerPlayer player, Vec3 motion) {
		// For a 0.6-wide, 1.8-tall player this gives a half-width of 0.30 + 0.28 = 0.58 and a
		// half-height of 0.90, so the box is 1.16 wide and 1.8 tall around the body center.
		double halfWidth = Math.max(0.30D, player.getBbWidth() * 0.5D) + 0.28D;
		double halfHeight = Math.max(0.90D, player.getBbHeight() * 0.5D);

		AABB current = new AABB(
			center.x - halfWidth,
			center.y - halfHeight,
			center.z - halfWidth,
			center.x + halfWidth,
			center.y + halfHeight,
			center.z + halfWidth
		);

		// Joining the box at its current and shifted positions covers the whole step; with motion
		// (0, 0, 1.35) the z range runs from center.z - 0.58 to center.z + 1.93.
		AABB next = current.move(motion);
		return new AABB(
			Math.min(current.minX, next.minX),
			Math.min(current.minY, next.minY),
			Math.min(current.minZ, next.minZ),
			Math.max(current.maxX, next.maxX),
			Math.max(current.maxY, next.maxY),
			Math.max(current.maxZ, next.maxZ)
		);
	}

	// Places the dog on one side of the player, falling back to the other side, then onto the player.
	private static void lockDogBesidePlayer(ServerLevel level, ServerPlayer player, InuzukaDogEntity dog, Vec3 direction) {
		Vec3 right = rightVector(player);
		Vec3 ownerCenter = bodyCenter(player);
		// Sets the dog's feet so its body center lines up with the player's body center.
		double dogY = ownerCenter.y - dog.getBbHeight() * 0.5D;

		// The side offset is horizontal only, so pitch never lifts or lowers the dog relative to
		// the player.
		Vec3 desired = new Vec3(
			player.getX() + right.x * COMPANION_SIDE_OFFSET,
			dogY,
			player.getZ() + right.z * COMPANION_SIDE_OFFSET
		);
		if (!canPlaceDog(level, dog, desired)) {
			Vec3 mirrored = new Vec3(
				player.getX() - right.x * COMPANION_SIDE_OFFSET,
				dogY,
				player.getZ() - right.z * COMPANION_SIDE_OFFSET
			);
			if (canPlaceDog(level, dog, mirrored)) {
				desired = mirrored;
			} else {
				// The last fallback is not collision-checked; the dog is placed on the player's
				// own column regardless.
				desired = new Vec3(player.getX(), dogY, player.getZ());
			}
		}

		dog.setPos(desired.x, desired.y, desired.z);
		// Copying the player's rotations makes the dog and its visual face the same way as the
		// player.
		dog.setYRot(player.getYRot());
		dog.setXRot(player.getXRot());
		dog.yBodyRot = player.getYRot();
		dog.yHeadRot = player.getYRot();
	}

	private static boolean canPlaceDog(ServerLevel level, InuzukaDogEntity dog, Vec3 desired) {
		Vec3 delta = desired.subtract(dog.position());
		// Tests the dog's current bounding box translated to the candidate position, without
		// moving the dog.
		return level.noCollision(dog.getBoundingBox().move(delta));
	}

	private static Vec3 rightVector(ServerPlayer player) {
		// Returns a horizontal unit vector perpendicular to the facing; for example yaw 0 gives
		// (1, 0, 0) and yaw 90 gives (0, 0, 1).
		double yaw = Math.toRadians(player.getYRot());
		return new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
	}

	private static Vec3 normalizedLook(ServerPlayer player) {
		Vec3 direction = player.getLookAngle();
		// A near-zero look vector would normalize badly, so it falls back to +Z.
		if (direction.lengthSqr() < 1.0E-7D) return new Vec3(0.0D, 0.0D, 1.0D);
		return direction.normalize();
	}

	private static TsugaVisualEntity spawnVisual(LivingEntity owner, ServerLevel level) {
		TsugaVisualEntity visual = new TsugaVisualEntity(owner, level);
		level.addFreshEntity(visual);
		return visual;
	}

	private static void spawnMovingSmoke(ServerLevel level, Vec3 center, Vec3 direction) {
		// The second burst sits 0.85 blocks behind the body center along the flight direction to
		// form a trail.
		Vec3 tail = center.subtract(direction.scale(0.85D));
		level.sendParticles(ModParticles.TSUGA_SMOKE, center.x, center.y, center.z, 8, 0.40D, 0.58D, 0.40D, 0.026D);
		level.sendParticles(ModParticles.TSUGA_SMOKE, tail.x, tail.y, tail.z, 6, 0.50D, 0.42D, 0.50D, 0.022D);
	}

	private static Vec3 bodyCenter(LivingEntity entity) {
		// The position is the feet, so half the box height is added to reach the middle of the
		// body.
		return new Vec3(entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ());
	}

	/**
	 * Decrements each remaining time and removes entries that reach zero through the iterator,
	 * which permits removal while looping.
	 */
	private static void tickHitCooldowns(Map<UUID, Integer> cooldowns) {
		Iterator<Map.Entry<UUID, Integer>> iterator = cooldowns.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Integer> entry = iterator.next();
			int ticks = entry.getValue() - 1;
			if (ticks <= 0) {
				iterator.remove();
			} else {
				entry.setValue(ticks);
			}
		}
	}

	private static void discardVisuals(FlightState state) {
		if (state == null) return;
		if (state.playerVisual != null && !state.playerVisual.isRemoved()) state.playerVisual.discard();
		if (state.dogVisual != null && !state.dogVisual.isRemoved()) state.dogVisual.discard();
	}

	private static void restorePlayerFlags(ServerPlayer player, FlightState state) {
		if (player == null || state == null) return;
		player.setInvisible(state.playerWasInvisible);
		player.setNoGravity(state.playerWasNoGravity);
	}

	private static void restoreDogFlags(InuzukaDogEntity dog, FlightState state) {
		if (dog == null || state == null) return;
		dog.setInvisible(state.dogWasInvisible);
		dog.setNoGravity(state.dogWasNoGravity);
		// A downed dog keeps its sitting state; otherwise it is unsat so it resumes normal
		// behavior.
		if (!dog.isDowned()) {
			dog.setOrderedToSit(false);
			dog.setInSittingPose(false);
		}
	}

	private static boolean canUse(ServerPlayer player) {
		// All four ShinobiPlayerData conditions must hold; this is checked at activation and again
		// every tick.
		return player != null
			&& ShinobiPlayerData.hasStartedJourney(player)
			&& ShinobiPlayerData.hasTechnique(player, 27)
			&& ShinobiPlayerData.getVillageIndex(player) == 2
			&& ShinobiPlayerData.getClanIndex(player) == 2;
	}

	/**
	 * Per-flight data: the flags to restore on exit, the visual entities to discard, the chakra
	 * tick counter and per-target hit cooldowns.
	 */
	private static final class FlightState {
		private final boolean playerWasInvisible;
		private final boolean playerWasNoGravity;
		private final boolean dogWasInvisible;
		private final boolean dogWasNoGravity;
		/**
		 * Maps each damaged target's UUID to the ticks left before it can be damaged again.
		 */
		private final Map<UUID, Integer> playerHitCooldowns = new HashMap<>();
		private TsugaVisualEntity playerVisual;
		private TsugaVisualEntity dogVisual;
		private int chakraTicks;

		private FlightState(boolean playerWasInvisible, boolean playerWasNoGravity, boolean dogWasInvisible, boolean dogWasNoGravity) {
			this.playerWasInvisible = playerWasInvisible;
			this.playerWasNoGravity = playerWasNoGravity;
			this.dogWasInvisible = dogWasInvisible;
			this.dogWasNoGravity = dogWasNoGravity;
		}
	}
}
