/*
 * Toggled stance that adds armor while active and strengthens each melee hit. While a player is in
 * ACTIVE, the end-of-tick handler refreshes a flat armor modifier and ends the stance once the
 * player leaves or no longer qualifies. Each hit passed to consumeMeleeHit costs chakra, knocks
 * the target away horizontally and returns scaled bonus damage, and a failed payment ends the
 * stance. deactivate always strips the armor but only plays the off visual and smoke when the
 * player was active.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.sound.ModSounds;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public final class DotonKenganNoJutsu {
	public static final int CHAKRA_PER_HIT = 5;
	public static final float BONUS_DAMAGE = 5.0F;
	/**
	 * Applied with ADD_VALUE, so it adds a flat 4 armor points on top of the player's armor.
	 */
	public static final int BONUS_ARMOR = 4;

	/**
	 * Horizontal knockback speed along the normalized push direction; KNOCKBACK_UP is only a
	 * minimum, so a faster upward motion is kept.
	 */
	private static final double KNOCKBACK_HORIZONTAL = 1.28D;
	private static final double KNOCKBACK_UP = 0.30D;
	private static final Identifier ARMOR_MODIFIER_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "doton_kengan_no_jutsu_armor");
	private static final AttributeModifier ARMOR_MODIFIER = new AttributeModifier(ARMOR_MODIFIER_ID, BONUS_ARMOR, AttributeModifier.Operation.ADD_VALUE);
	private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();

	private DotonKenganNoJutsu() {}

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (ACTIVE.isEmpty()) {
				return;
			}
			for (UUID playerId : new ArrayList<>(ACTIVE)) {
				ServerPlayer player = server.getPlayerList().getPlayer(playerId);
				if (player == null) {
					ACTIVE.remove(playerId);
					continue;
				}
				// Technique 12 is required both to activate and to stay active.
				if (!player.isAlive() || !ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 12)) {
					deactivate(player);
					continue;
				}
				// Reapplied every tick so the bonus returns if the modifier was removed;
				// addOrUpdate keeps a single copy.
				applyArmor(player);
			}
		});

		// Leaving runs the full deactivate, so an active player's viewers also get the off visual
		// and smoke.
		ServerPlayerEvents.LEAVE.register(DotonKenganNoJutsu::deactivate);
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			deactivate(oldPlayer);
			deactivate(newPlayer);
		});
	}

	public static void activate(ServerPlayer player) {
		// Callers must pass a non-null player, since this path has no null check.
		if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 12)) {
			return;
		}
		if (ACTIVE.contains(player.getUUID())) {
			return;
		}
		// Needs enough for one hit, but nothing is spent until a hit lands.
		if (ChakraSystem.getChakra(player) < CHAKRA_PER_HIT) {
			return;
		}

		ACTIVE.add(player.getUUID());
		applyArmor(player);
		sendVisual(player, true);

		player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.JUTSU_ACTIVATE, SoundSource.PLAYERS, 0.95F, 1.0F);
	}

	public static void deactivate(ServerPlayer player) {
		if (player == null) {
			return;
		}
		boolean wasActive = ACTIVE.remove(player.getUUID());
		// Runs even when the player was not active, so any leftover armor modifier with this id is
		// cleared too.
		removeArmor(player);
		if (wasActive) {
			sendVisual(player, false);
			if (player.level() instanceof ServerLevel serverWorld) {
				TechniqueSmokeEffects.playSmokeBombPshh(serverWorld, player.position());
			}
		}
	}

	public static boolean isActive(ServerPlayer player) {
		return player != null && ACTIVE.contains(player.getUUID());
	}

	public static float consumeMeleeHit(ServerPlayer player, LivingEntity target) {
		if (!isActive(player) || target == null || target == player || !target.isAlive()) {
			return 0.0F;
		}

		// If payment fails, the stance ends and the hit gets no bonus, knockback or sound.
		if (!ChakraSystem.trySpendChakra(player, CHAKRA_PER_HIT)) {
			deactivate(player);
			return 0.0F;
		}

		player.level().playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.MACE_SMASH_GROUND, SoundSource.PLAYERS, 1.0F, 0.82F);
		// Example: a target 3 east and 4 south of the player gives horizontal (3, 0, 4),
		// normalized to (0.6, 0, 0.8). That becomes a velocity of (0.768, at least 0.30, 1.024).
		Vec3 away = target.position().subtract(player.position());
		Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
		// Fall back to the look direction when the target stands right on the player.
		if (horizontal.lengthSqr() < 1.0E-6D) {
			Vec3 look = player.getLookAngle();
			horizontal = new Vec3(look.x, 0.0D, look.z);
		}
		// Looking straight up or down still leaves a near-zero vector, so knockback is skipped
		// while the bonus damage is still returned.
		if (horizontal.lengthSqr() > 1.0E-6D) {
			horizontal = horizontal.normalize();
			target.setDeltaMovement(
				horizontal.x * KNOCKBACK_HORIZONTAL,
				Math.max(target.getDeltaMovement().y, KNOCKBACK_UP),
				horizontal.z * KNOCKBACK_HORIZONTAL);
			target.hurtMarked = true;
		}
		return ShinobiAttributeSystem.scaleNinjutsuDamage(player, BONUS_DAMAGE);
	}

	private static void applyArmor(ServerPlayer player) {
		AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
		if (armor == null) {
			return;
		}
		armor.addOrUpdateTransientModifier(ARMOR_MODIFIER);
	}

	private static void removeArmor(ServerPlayer player) {
		AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
		if (armor == null) {
			return;
		}
		armor.removeModifier(ARMOR_MODIFIER_ID);
	}

	/**
	 * Pose 4 goes to every player in the same level, the player included, with no distance limit.
	 */
	private static void sendVisual(ServerPlayer player, boolean active) {
		if (player.level().getServer() == null) {
			return;
		}
		HandTechniquePosePayload payload = new HandTechniquePosePayload(player.getId(), 4, active);
		for (ServerPlayer viewer : player.level().getServer().getPlayerList().getPlayers()) {
			if (viewer.level() == player.level()) {
				ServerPlayNetworking.send(viewer, payload);
			}
		}
	}
}
