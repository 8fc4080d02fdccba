/*
 * Runs a toggled flight technique. While it is active, the player is invisible and gravity-free, a
 * visual entity follows them, and every server tick drives them along the look direction at a
 * fixed speed. The flight damages living entities in the swept path and drains chakra once per
 * interval. Per-player state lives in the static ACTIVE map keyed by UUID. It holds the flags the
 * player had before flight so they can be restored, plus the visual entity, a chakra tick counter
 * and per-target hit cooldowns. The tick, leave and respawn handlers and deactivate all remove
 * entries. TechniqueSystem.tryUseSlot also ends the flight when another slot technique is used.
 */
package dev.valsalin.technique;

import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogEntity;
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

public final class Tsuga {
	/**
	 * Spent once every CHAKRA_INTERVAL_TICKS, which is one second at the standard 20 ticks per
	 * second. Activation only requires this much in reserve and spends nothing up front.
	 */
	private static final int CHAKRA_PER_SECOND = 2;
	private static final int CHAKRA_INTERVAL_TICKS = 20;
	private static final float DAMAGE = 3.0f;
	/**
	 * Velocity per tick, so 1.35 times 20 gives 27 blocks per second of flight.
	 */
	private static final double FLIGHT_SPEED = 1.35;
	/**
	 * Because cooldowns tick down before damage is checked, a target hit on tick T reaches 0 and
	 * is freed on tick T+8, so it is hit at most once every 8 ticks.
	 */
	private static final int SAME_TARGET_COOLDOWN_TICKS = 8;
	private static final Map<UUID, FlightState> ACTIVE = new HashMap<>();

	private Tsuga() {
	}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Iterates a copy of the key set because deactivate removes entries from ACTIVE inside
			// the loop. The null check skips entries removed earlier in the same pass.
			for (UUID playerId : new HashSet<>(ACTIVE.keySet())) {
				FlightState state = ACTIVE.get(playerId);
				if (state == null) {
					continue;
				}
				ServerPlayer player = server.getPlayerList().getPlayer(playerId);
				// A player no longer in the player list has no object to restore flags on, so only
				// the visual and the entry are dropped.
				if (player == null) {
					if (state.visual != null && !state.visual.isRemoved()) {
						state.visual.discard();
					}
					ACTIVE.remove(playerId);
					continue;
				}
				// Death or losing eligibility ends flight with the smoke puff.
				if (!player.isAlive() || !canUse(player)) {
					deactivate(player);
					continue;
				}
				tickFlight(player, state);
			}
		});
		// Restores the saved flags so the leaving player object does not keep flight invisibility
		// and no-gravity; restorePlayerFlags ignores a null state.
		ServerPlayerEvents.LEAVE.register(player -> {
			FlightState state = ACTIVE.remove(player.getUUID());
			if (state != null && state.visual != null && !state.visual.isRemoved()) {
				state.visual.discard();
			}
			restorePlayerFlags(player, state);
		});
		// The first call removes the UUID's entry and restores the old player; the second then
		// finds no entry and returns. Neither call spawns smoke.
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			deactivate(oldPlayer, false);
			deactivate(newPlayer, false);
		});
	}

	public static void activate(ServerPlayer player) {
		if (player == null || !canUse(player)) {
			return;
		}
		// A second press while flying turns the technique off instead of starting again.
		if (isActive(player)) {
			deactivate(player);
			return;
		}
		if (ChakraSystem.getChakra(player) < CHAKRA_PER_SECOND) {
			return;
		}
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}

		// Saves the current flags before overwriting them, so a player who was already invisible
		// stays invisible after deactivate.
		FlightState state = new FlightState(player.isInvisible(), player.isNoGravity());
		ACTIVE.put(player.getUUID(), state);
		player.setInvisible(true);
		player.setNoGravity(true);
		player.fallDistance = 0.0;
		state.visual = spawnVisual(player, level);
		level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE,
				SoundSource.PLAYERS, 1.0f, 1.0f);
	}

	public static void deactivate(ServerPlayer player) {
		deactivate(player, true);
	}

	/**
	 * The smoke flag is false only for the respawn path.
	 */
	private static void deactivate(ServerPlayer player, boolean smoke) {
		if (player == null) {
			return;
		}
		FlightState state = ACTIVE.remove(player.getUUID());
		if (state == null) {
			return;
		}
		if (state.visual != null && !state.visual.isRemoved()) {
			state.visual.discard();
		}
		restorePlayerFlags(player, state);
		player.fallDistance = 0.0;
		Vec3 oldMotion = player.getDeltaMovement();
		// Keeps 18% of the flight velocity, about 0.24 blocks per tick from 1.35, and hurtMarked
		// flags the new velocity to be synced to the client.
		player.setDeltaMovement(oldMotion.scale(0.18));
		player.hurtMarked = true;
		if (smoke && player.level() instanceof ServerLevel level) {
			TechniqueSmokeEffects.spawnCompactPoof(level, bodyCenter(player));
		}
	}

	public static boolean isActive(ServerPlayer player) {
		return player != null && ACTIVE.containsKey(player.getUUID());
	}

	private static void tickFlight(ServerPlayer player, FlightState state) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		// The flags are reapplied every tick, so a change made elsewhere during flight is
		// overwritten.
		player.setInvisible(true);
		player.setNoGravity(true);
		player.fallDistance = 0.0;
		state.chakraTicks++;
		if (state.chakraTicks >= CHAKRA_INTERVAL_TICKS) {
			state.chakraTicks = 0;
			// The first charge comes on the 20th tick of flight; a failed spend ends flight at
			// once.
			if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_SECOND)) {
				deactivate(player);
				return;
			}
		}

		tickHitCooldowns(state);
		Vec3 direction = player.getLookAngle();
		// A near-zero look vector cannot be normalized, so flight falls back to straight along +Z.
		if (direction.lengthSqr() < 1.0E-7) {
			direction = new Vec3(0.0, 0.0, 1.0);
		} else {
			direction = direction.normalize();
		}
		Vec3 motion = direction.scale(FLIGHT_SPEED);
		// Damage is checked against the motion about to be applied, covering the stretch the
		// player will cross this tick.
		damageTargetsAlongStep(player, level, state, motion);
		player.setDeltaMovement(motion);
		player.hurtMarked = true;

		// Respawns the visual if it was removed or the player is now in a different level.
		if (state.visual == null || state.visual.isRemoved() || state.visual.level() != level) {
			state.visual = spawnVisual(player, level);
		}
		spawnMovingSmoke(level, player, direction);
	}

	private static void damageTargetsAlongStep(ServerPlayer player, ServerLevel level, FlightState state, Vec3 motion) {
		AABB current = player.getBoundingBox();
		AABB next = current.move(motion);
		// Union of the current box and the box moved by one step, grown 0.28 on each side. For a
		// 0.6-wide player moving 1.35 along X, the X span is 0.6 + 1.35 + 0.56 = 2.51.
		AABB swept = new AABB(
				Math.min(current.minX, next.minX),
				Math.min(current.minY, next.minY),
				Math.min(current.minZ, next.minZ),
				Math.max(current.maxX, next.maxX),
				Math.max(current.maxY, next.maxY),
				Math.max(current.maxZ, next.maxZ))
				.inflate(0.28);
		// Excludes the flyer, dead entities, spectators and dogs owned by this player.
		List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, swept,
				candidate -> candidate != player
						&& candidate.isAlive()
						&& !candidate.isSpectator()
						&& !isOwnersDog(player, candidate));
		for (LivingEntity target : targets) {
			UUID targetId = target.getUUID();
			if (state.hitCooldowns.containsKey(targetId)) {
				continue;
			}
			// A cooldown is stored only when hurtServer reports damage, so a rejected hit is
			// retried on the next tick.
			boolean hurt = target.hurtServer(level, player.damageSources().playerAttack(player), DAMAGE);
			if (hurt) {
				state.hitCooldowns.put(targetId, SAME_TARGET_COOLDOWN_TICKS);
			}
		}
	}

	private static boolean isOwnersDog(ServerPlayer player, LivingEntity target) {
		return target instanceof InuzukaDogEntity dog && dog.isOwnedBy(player);
	}

	private static void tickHitCooldowns(FlightState state) {
		Iterator<Map.Entry<UUID, Integer>> iterator = state.hitCooldowns.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Integer> entry = iterator.next();
			int remaining = entry.getValue() - 1;
			// Entries are removed when they reach 0, so a missing key means the target can be hit.
			if (remaining <= 0) {
				iterator.remove();
			} else {
				entry.setValue(remaining);
			}
		}
	}

	private static TsugaVisualEntity spawnVisual(ServerPlayer player, ServerLevel level) {
		TsugaVisualEntity visual = new TsugaVisualEntity(player, level);
		level.addFreshEntity(visual);
		return visual;
	}

	private static void spawnMovingSmoke(ServerLevel level, ServerPlayer player, Vec3 direction) {
		Vec3 center = bodyCenter(player);
		// The second smoke burst sits 0.85 blocks behind the body along the flight direction.
		Vec3 tail = center.subtract(direction.scale(0.85));
		level.sendParticles(ModParticles.TSUGA_SMOKE, center.x, center.y, center.z, 8, 0.4, 0.58, 0.4, 0.026);
		level.sendParticles(ModParticles.TSUGA_SMOKE, tail.x, tail.y, tail.z, 6, 0.5, 0.42, 0.5, 0.022);
	}

	private static Vec3 bodyCenter(ServerPlayer player) {
		return new Vec3(player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ());
	}

	private static void restorePlayerFlags(ServerPlayer player, FlightState state) {
		if (player == null || state == null) {
			return;
		}
		player.setInvisible(state.wasInvisible);
		player.setNoGravity(state.wasNoGravity);
	}

	/**
	 * Requires technique 26 together with village index 2 and clan index 2. Failing any condition
	 * blocks activation and ends an ongoing flight on the next tick.
	 */
	private static boolean canUse(ServerPlayer player) {
		return player != null
				&& ShinobiPlayerData.hasStartedJourney(player)
				&& ShinobiPlayerData.hasTechnique(player, 26)
				&& ShinobiPlayerData.getVillageIndex(player) == 2
				&& ShinobiPlayerData.getClanIndex(player) == 2;
	}

	private static final class FlightState {
		private final boolean wasInvisible;
		private final boolean wasNoGravity;
		private final Map<UUID, Integer> hitCooldowns = new HashMap<>();
		private TsugaVisualEntity visual;
		private int chakraTicks;

		private FlightState(boolean wasInvisible, boolean wasNoGravity) {
			this.wasInvisible = wasInvisible;
			this.wasNoGravity = wasNoGravity;
		}
	}
}
