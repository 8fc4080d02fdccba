/*
 * Arms a player's next melee hit with a petrifying strike and then keeps each struck target frozen
 * for a fixed number of ticks. activate only checks eligibility and chakra before marking the
 * player in ARMED. consumeMeleeHit then spends the chakra, clears the mark, petrifies the target
 * and returns bonus damage for its caller to apply. Each petrified target sits in PETRIFIED with a
 * countdown that the end-of-tick handler lowers. Every tick the handler zeroes the target's motion
 * and reapplies the speed modifier, and it ends the petrification when the count runs out or the
 * target dies.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class DotonKajuganNoJutsu {
	public static final int CHAKRA_COST = 15;
	public static final float BONUS_DAMAGE = 8.0F;
	public static final int PETRIFY_TICKS = 200; // 10 seconds

	private static final Identifier IMMOBILIZE_MODIFIER_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "doton_kajugan_immobilize");
	/**
	 * Amount -1.0 with ADD_MULTIPLIED_TOTAL multiplies the final speed by (1 + -1) = 0, so the
	 * target cannot walk. The fixed id lets addOrUpdate replace rather than stack the modifier,
	 * and lets removal find it by id.
	 */
	private static final AttributeModifier IMMOBILIZE_MODIFIER = new AttributeModifier(IMMOBILIZE_MODIFIER_ID, -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

	/**
	 * One-shot marks: a player leaves this set on the next qualifying hit, a failed chakra
	 * payment, leaving the server or respawning.
	 */
	private static final Set<UUID> ARMED = ConcurrentHashMap.newKeySet();
	/**
	 * Keyed by target UUID, so hitting an already petrified target overwrites its entry and
	 * restarts the countdown at PETRIFY_TICKS.
	 */
	private static final Map<UUID, PetrifiedTarget> PETRIFIED = new ConcurrentHashMap<>();

	private DotonKajuganNoJutsu() {}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Iterates a snapshot because finishPetrification removes entries while the loop runs.
			for (UUID targetId : new ArrayList<>(PETRIFIED.keySet())) {
				PetrifiedTarget state = PETRIFIED.get(targetId);
				if (state == null) {
					continue;
				}
				LivingEntity target = state.target();
				// Dead targets end without the break particles.
				if (target == null || !target.isAlive()) {
					finishPetrification(targetId, false);
					continue;
				}

				// Hard freeze: cancel horizontal and upward motion while petrified; falling is still allowed.
				Vec3 movement = target.getDeltaMovement();
				target.setDeltaMovement(0.0D, Math.min(movement.y, 0.0D), 0.0D);
				// hurtMarked makes the server push the overwritten velocity to clients. Resetting
				// fallDistance every tick means a target that falls while frozen takes no fall
				// damage on landing.
				target.hurtMarked = true;
				target.fallDistance = 0.0F;
				// Reapplied every tick so the zero-speed modifier stays in place even if the
				// attribute's modifiers changed meanwhile; addOrUpdate keeps a single copy.
				applyImmobilizeModifier(target);

				// Countdown starts at 200 from petrify, so the 200th handler pass computes 0 and
				// shatters the stone with particles.
				int remaining = state.remainingTicks() - 1;
				if (remaining <= 0) {
					finishPetrification(targetId, true);
					continue;
				}

				// The record is immutable, so the lowered count is stored as a new record.
				PETRIFIED.put(targetId, new PetrifiedTarget(target, remaining));
			}
		});

		ServerPlayerEvents.LEAVE.register(player -> ARMED.remove(player.getUUID()));
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			ARMED.remove(oldPlayer.getUUID());
			ARMED.remove(newPlayer.getUUID());
		});
	}

	/**
	 * Spends nothing: chakra is only checked here and is paid at hit time, so the player must
	 * still have CHAKRA_COST when the hit lands.
	 */
	public static void activate(ServerPlayer player) {
		if (player == null || !player.isAlive()) {
			return;
		}
		if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 14)) {
			return;
		}
		if (ChakraSystem.getChakra(player) < CHAKRA_COST) {
			return;
		}

		ARMED.add(player.getUUID());
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.0F);
	}

	public static boolean isArmed(ServerPlayer player) {
		return player != null && ARMED.contains(player.getUUID());
	}

	/**
	 * Returns the extra damage for the caller to add, or 0 when nothing happens, including when
	 * the player was never armed.
	 */
	public static float consumeMeleeHit(ServerPlayer player, LivingEntity target) {
		if (player == null || target == null || target == player || !target.isAlive()) {
			return 0.0F;
		}
		if (!ARMED.contains(player.getUUID())) {
			return 0.0F;
		}
		// A failed payment also disarms, so the player must activate again after regaining chakra.
		if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
			ARMED.remove(player.getUUID());
			return 0.0F;
		}
		ARMED.remove(player.getUUID());

		petrify(player, target);
		return ShinobiAttributeSystem.scaleNinjutsuDamage(player, BONUS_DAMAGE);
	}

	private static void petrify(ServerPlayer caster, LivingEntity target) {
		UUID targetId = target.getUUID();
		PETRIFIED.put(targetId, new PetrifiedTarget(target, PETRIFY_TICKS));

		applyImmobilizeModifier(target);
		// Weakness for the whole petrification.
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0, false, false, false), caster);
		// Stop horizontal and upward motion immediately.
		Vec3 movement = target.getDeltaMovement();
		target.setDeltaMovement(0.0D, Math.min(movement.y, 0.0D), 0.0D);
		target.hurtMarked = true;

		// Turns on pose 5 for every viewer in the target's level; finishPetrification turns it
		// off.
		sendPetrifyVisual(target, true);

		Level world = target.level();
		if (world instanceof ServerLevel serverWorld) {
			// Particle spread follows the hitbox with a floor: a 0.6-wide box gives 0.6 * 0.45 =
			// 0.27 horizontally, while a very small box uses the 0.25 minimum.
			serverWorld.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
				target.getX(), target.getY(0.5D), target.getZ(), 22,
				Math.max(0.25D, target.getBbWidth() * 0.45D),
				Math.max(0.35D, target.getBbHeight() * 0.40D),
				Math.max(0.25D, target.getBbWidth() * 0.45D),
				0.05D);
		}
	}

	/**
	 * A missing entry makes this return at once, so a second call for the same target does
	 * nothing.
	 */
	private static void finishPetrification(UUID targetId, boolean spawnBreakParticles) {
		PetrifiedTarget state = PETRIFIED.remove(targetId);
		if (state == null) {
			return;
		}
		LivingEntity target = state.target();
		if (target == null) {
			return;
		}

		removeImmobilizeModifier(target);
		sendPetrifyVisual(target, false);
		// The modifier and the visual are cleared even for dead targets; only the shatter
		// particles need a live target and spawnBreakParticles set.
		if (!spawnBreakParticles || !target.isAlive()) {
			return;
		}

		Level world = target.level();
		if (world instanceof ServerLevel serverWorld) {
			serverWorld.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
				target.getX(), target.getY(0.5D), target.getZ(), 55,
				Math.max(0.35D, target.getBbWidth() * 0.6D),
				Math.max(0.45D, target.getBbHeight() * 0.48D),
				Math.max(0.35D, target.getBbWidth() * 0.6D),
				0.20D);
		}
	}

	private static void applyImmobilizeModifier(LivingEntity target) {
		AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			speed.addOrUpdateTransientModifier(IMMOBILIZE_MODIFIER);
		}
	}

	private static void removeImmobilizeModifier(LivingEntity target) {
		AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
		if (speed != null) {
			speed.removeModifier(IMMOBILIZE_MODIFIER_ID);
		}
	}

	/**
	 * Sends to every player in the same level as the target, with no distance limit.
	 */
	private static void sendPetrifyVisual(LivingEntity target, boolean active) {
		Level world = target.level();
		if (world.getServer() == null) {
			return;
		}

		HandTechniquePosePayload payload = new HandTechniquePosePayload(target.getId(), 5, active);
		for (ServerPlayer viewer : world.getServer().getPlayerList().getPlayers()) {
			if (viewer.level() == world) {
				ServerPlayNetworking.send(viewer, payload);
			}
		}
	}

	private record PetrifiedTarget(LivingEntity target, int remainingTicks) {
	}
}
