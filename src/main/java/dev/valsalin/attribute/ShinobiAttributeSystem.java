/*
 * Turns three distributed stat counts stored on a player, plus a clan-based innate bonus, into
 * gameplay effects: extra max health, a movement-speed multiplier, scaled damage for three jutsu
 * kinds and a shorter healing interval. Points are granted into an available pool, capped so spent
 * plus available stays within 50, and then spent one at a time; each spend reapplies modifiers and
 * notifies the chakra code. The modifiers are transient, so they are re-added on join and after
 * respawn. Thread-local depth counters mark when damage is being dealt as ninjutsu or fire
 * ninjutsu, so code running during the hurt call can query that context.
 */
package dev.valsalin.attribute;

import dev.valsalin.ValsaLin;
import dev.valsalin.chakra.ChakraNatureSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.entity.companion.InuzukaDogSystem;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ShinobiAttributeSystem {
	public static final int STRENGTH = 0;
	public static final int AGILITY = 1;
	public static final int INTELLIGENCE = 2;
	public static final int NONE = -1;

	/**
	 * Cap on distributed points for all three aspects combined, not per aspect.
	 */
	public static final int MAX_DISTRIBUTED_POINTS = 50;
	public static final int CLAN_INNATE_BONUS = 5;
	public static final int UZUMAKI_INNATE_INTELLIGENCE_BONUS = 10;
	/**
	 * Each effective point adds 2% to the matching multiplier; for example, 10 agility gives 1.2
	 * times movement speed and ninjutsu damage.
	 */
	public static final double BONUS_PER_POINT = 0.02D;
	public static final int CHAKRA_PER_INTELLIGENCE = 2;
	/**
	 * Each strength point adds 2 max health, so 5 strength adds 10.
	 */
	public static final double HEALTH_PER_STRENGTH = 2.0D;

	private static final Identifier STRENGTH_HEALTH_ID = Identifier.fromNamespaceAndPath(ValsaLin.MOD_ID, "attribute_strength_health");
	private static final Identifier AGILITY_SPEED_ID = Identifier.fromNamespaceAndPath(ValsaLin.MOD_ID, "attribute_agility_speed");
	/**
	 * Nesting counters rather than booleans, so an inner hurt call restores the outer caller's
	 * state in its finally block instead of clearing it.
	 */
	private static final ThreadLocal<Integer> NINJUTSU_DAMAGE_DEPTH = ThreadLocal.withInitial(() -> 0);
	private static final ThreadLocal<Integer> FIRE_NINJUTSU_DAMAGE_DEPTH = ThreadLocal.withInitial(() -> 0);

	private ShinobiAttributeSystem() {
	}

	public static void initialize() {
		ServerPlayerEvents.JOIN.register(player -> applyModifiers(player, false));
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
				restoreAfterRespawn(newPlayer, !alive));
	}

	/**
	 * refillHealth is true only when the respawn followed a death. The second pass runs as a later
	 * server task, so the max-health bonus and refill are applied again after this event handler
	 * returns.
	 */
	private static void restoreAfterRespawn(ServerPlayer player, boolean refillHealth) {
		applyModifiers(player, false);
		if (refillHealth) {
			player.setHealth(player.getMaxHealth());
		}

		player.level().getServer().execute(() -> {
			applyModifiers(player, false);
			if (refillHealth) {
				player.setHealth(player.getMaxHealth());
			}
		});
	}

	/**
	 * Effective stat is distributed points plus the innate bonus, so it can go past the 50-point
	 * cap; 10 distributed in a matching clan gives 15.
	 */
	public static int getStrength(ServerPlayer player) {
		return getDistributedStrength(player) + innateBonus(player, STRENGTH);
	}

	public static int getAgility(ServerPlayer player) {
		return getDistributedAgility(player) + innateBonus(player, AGILITY);
	}

	public static int getIntelligence(ServerPlayer player) {
		return getDistributedIntelligence(player) + innateBonus(player, INTELLIGENCE);
	}

	public static int getDistributedStrength(ServerPlayer player) {
		return nonNegative(player.getAttachedOrElse(ShinobiPlayerData.ATTRIBUTE_STRENGTH, 0));
	}

	public static int getDistributedAgility(ServerPlayer player) {
		return nonNegative(player.getAttachedOrElse(ShinobiPlayerData.ATTRIBUTE_AGILITY, 0));
	}

	public static int getDistributedIntelligence(ServerPlayer player) {
		return nonNegative(player.getAttachedOrElse(ShinobiPlayerData.ATTRIBUTE_INTELLIGENCE, 0));
	}

	/**
	 * Clamped to 50 so that a stored sum over the cap still leaves zero room in
	 * getAvailablePoints.
	 */
	public static int getSpentPoints(ServerPlayer player) {
		return Math.min(MAX_DISTRIBUTED_POINTS,
				getDistributedStrength(player) + getDistributedAgility(player) + getDistributedIntelligence(player));
	}

	/**
	 * The stored pool is limited by the remaining room: 45 spent and 8 stored gives min(5, 8) = 5.
	 */
	public static int getAvailablePoints(ServerPlayer player) {
		int room = Math.max(0, MAX_DISTRIBUTED_POINTS - getSpentPoints(player));
		return Math.min(room, nonNegative(player.getAttachedOrElse(ShinobiPlayerData.ATTRIBUTE_POINTS_AVAILABLE, 0)));
	}

	/**
	 * Returns how many points were actually added. room subtracts both spent and current available
	 * points, so with 40 spent, 6 available and amount 10, only 4 are granted. Only that granted
	 * count is forwarded to the dog companion progression.
	 */
	public static int grantAvailablePoints(ServerPlayer player, int amount) {
		if (amount <= 0 || !ShinobiPlayerData.hasStartedJourney(player)) {
			return 0;
		}
		int current = getAvailablePoints(player);
		int room = Math.max(0, MAX_DISTRIBUTED_POINTS - getSpentPoints(player) - current);
		int granted = Math.min(amount, room);
		if (granted <= 0) {
			return 0;
		}
		player.setAttached(ShinobiPlayerData.ATTRIBUTE_POINTS_AVAILABLE, current + granted);
		InuzukaDogSystem.grantProgressionPoints(player, granted);
		return granted;
	}

	public static boolean spendPoint(ServerPlayer player, int aspect) {
		int availableBefore = getAvailablePoints(player);
		// availableBefore is the clamped value and is reused for the decrement, so the stored pool
		// is rewritten from the clamped figure rather than the raw attachment.
		if (!ShinobiPlayerData.hasStartedJourney(player) || availableBefore <= 0 || getSpentPoints(player) >= MAX_DISTRIBUTED_POINTS) {
			return false;
		}

		switch (aspect) {
			case STRENGTH -> player.setAttached(ShinobiPlayerData.ATTRIBUTE_STRENGTH, getDistributedStrength(player) + 1);
			case AGILITY -> player.setAttached(ShinobiPlayerData.ATTRIBUTE_AGILITY, getDistributedAgility(player) + 1);
			case INTELLIGENCE -> player.setAttached(ShinobiPlayerData.ATTRIBUTE_INTELLIGENCE, getDistributedIntelligence(player) + 1);
			// An unknown aspect returns before the pool is touched, so no point is lost.
			default -> {
				return false;
			}
		}

		player.setAttached(ShinobiPlayerData.ATTRIBUTE_POINTS_AVAILABLE, Math.max(0, availableBefore - 1));
		// Only a strength point fills in the newly gained health. An intelligence point also
		// resyncs chakra, and every successful spend reconciles natures.
		applyModifiers(player, aspect == STRENGTH);
		if (aspect == INTELLIGENCE) {
			ChakraSystem.sync(player);
		}
		ChakraNatureSystem.reconcileProgressionNatures(player);
		return true;
	}

	public static void applyModifiers(ServerPlayer player, boolean fillNewStrengthHealth) {
		AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
		AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);

		// Captured before any modifier changes so the health gained from strength can be measured
		// afterwards.
		float oldMaxHealth = player.getMaxHealth();
		// Before the journey starts, both bonuses are removed and health is clamped to the lowered
		// maximum.
		if (!ShinobiPlayerData.hasStartedJourney(player)) {
			if (maxHealth != null) {
				maxHealth.removeModifier(STRENGTH_HEALTH_ID);
			}
			if (movementSpeed != null) {
				movementSpeed.removeModifier(AGILITY_SPEED_ID);
			}
			if (player.getHealth() > player.getMaxHealth()) {
				player.setHealth(player.getMaxHealth());
			}
			return;
		}

		if (maxHealth != null) {
			double healthBonus = getStrength(player) * HEALTH_PER_STRENGTH;
			if (healthBonus > 0.0D) {
				// Transient modifiers are not saved with the player, which is why initialize
				// reapplies them on join and respawn.
				maxHealth.addOrUpdateTransientModifier(new AttributeModifier(STRENGTH_HEALTH_ID, healthBonus, AttributeModifier.Operation.ADD_VALUE));
			} else {
				maxHealth.removeModifier(STRENGTH_HEALTH_ID);
			}
		}

		if (movementSpeed != null) {
			double speedBonus = getAgility(player) * BONUS_PER_POINT;
			if (speedBonus > 0.0D) {
				// ADD_MULTIPLIED_TOTAL multiplies the final speed by (1 + bonus), after other
				// modifiers.
				movementSpeed.addOrUpdateTransientModifier(new AttributeModifier(AGILITY_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
			} else {
				movementSpeed.removeModifier(AGILITY_SPEED_ID);
			}
		}

		// When max health rises from 20 to 24 while health is 15, health becomes 19. Otherwise
		// health is only clamped down if the maximum dropped.
		if (fillNewStrengthHealth && player.getMaxHealth() > oldMaxHealth) {
			float gained = player.getMaxHealth() - oldMaxHealth;
			player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + gained));
		} else if (player.getHealth() > player.getMaxHealth()) {
			player.setHealth(player.getMaxHealth());
		}
	}

	public static void clearModifiers(ServerPlayer player) {
		AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
		if (maxHealth != null) {
			maxHealth.removeModifier(STRENGTH_HEALTH_ID);
		}
		AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		if (movementSpeed != null) {
			movementSpeed.removeModifier(AGILITY_SPEED_ID);
		}
		if (player.getHealth() > player.getMaxHealth()) {
			player.setHealth(player.getMaxHealth());
		}
	}

	/**
	 * Zero or negative damage passes through unchanged; otherwise damage is multiplied by 1 + stat
	 * × 0.02, so 6 damage with 10 strength gives 7.2.
	 */
	public static float scaleTaijutsuDamage(ServerPlayer player, float baseDamage) {
		if (baseDamage <= 0.0F) {
			return baseDamage;
		}
		return (float) (baseDamage * (1.0D + (getStrength(player) * BONUS_PER_POINT)));
	}

	/**
	 * Ninjutsu scales with agility, not intelligence.
	 */
	public static float scaleNinjutsuDamage(ServerPlayer player, float baseDamage) {
		if (baseDamage <= 0.0F) {
			return baseDamage;
		}
		return (float) (baseDamage * (1.0D + (getAgility(player) * BONUS_PER_POINT)));
	}

	public static float scaleGenjutsuDamage(ServerPlayer player, float baseDamage) {
		if (baseDamage <= 0.0F) {
			return baseDamage;
		}
		return (float) (baseDamage * (1.0D + (getIntelligence(player) * BONUS_PER_POINT)));
	}

	/**
	 * Higher agility shortens the interval: 40 ticks with 10 agility becomes round(40 / 1.2) = 33,
	 * and the result never drops below 1.
	 */
	public static int scaleHealingInterval(ServerPlayer player, int baseTicks) {
		if (baseTicks <= 1) {
			return 1;
		}
		double speedMultiplier = 1.0D + (getAgility(player) * BONUS_PER_POINT);
		return Math.max(1, (int) Math.round(baseTicks / speedMultiplier));
	}

	public static boolean isNinjutsuDamageContext() {
		return NINJUTSU_DAMAGE_DEPTH.get() > 0;
	}

	public static boolean isFireNinjutsuDamageContext() {
		return FIRE_NINJUTSU_DAMAGE_DEPTH.get() > 0;
	}

	/**
	 * Only sets the ninjutsu context around the action; unlike hurtAsNinjutsu, it does no damage
	 * scaling.
	 */
	public static void runAsNinjutsuDamage(Runnable action) {
		int previous = NINJUTSU_DAMAGE_DEPTH.get();
		NINJUTSU_DAMAGE_DEPTH.set(previous + 1);
		try {
			action.run();
		} finally {
			NINJUTSU_DAMAGE_DEPTH.set(previous);
		}
	}

	public static boolean hurtAsNinjutsu(ServerPlayer caster, LivingEntity target, float baseDamage) {
		if (target.level() instanceof ServerLevel level) {
			// Builds a player-attack damage source from the caster, and returns false without
			// damage on a non-server level.
			return hurtAsNinjutsu(level, target, caster.damageSources().playerAttack(caster), caster, baseDamage);
		}
		return false;
	}

	/**
	 * Sets the fire flag, and the inner hurtAsNinjutsu also sets the general ninjutsu flag, so
	 * fire damage counts as both.
	 */
	public static boolean hurtAsFireNinjutsu(ServerPlayer caster, LivingEntity target, float baseDamage) {
		if (target.level() instanceof ServerLevel level) {
			int previous = FIRE_NINJUTSU_DAMAGE_DEPTH.get();
			FIRE_NINJUTSU_DAMAGE_DEPTH.set(previous + 1);
			try {
				return hurtAsNinjutsu(level, target, caster.damageSources().playerAttack(caster), caster, baseDamage);
			} finally {
				FIRE_NINJUTSU_DAMAGE_DEPTH.set(previous);
			}
		}
		return false;
	}

	public static boolean hurtAsFireNinjutsu(ServerLevel level, LivingEntity target, DamageSource source, ServerPlayer caster, float baseDamage) {
		int previous = FIRE_NINJUTSU_DAMAGE_DEPTH.get();
		FIRE_NINJUTSU_DAMAGE_DEPTH.set(previous + 1);
		try {
			return hurtAsNinjutsu(level, target, source, caster, baseDamage);
		} finally {
			FIRE_NINJUTSU_DAMAGE_DEPTH.set(previous);
		}
	}

	/**
	 * Damage is scaled by the caster's agility before hurtServer. The depth stays raised for the
	 * whole call so damage handling inside it sees the ninjutsu context, and finally restores it
	 * even if hurtServer throws.
	 */
	public static boolean hurtAsNinjutsu(ServerLevel level, LivingEntity target, DamageSource source, ServerPlayer caster, float baseDamage) {
		int previous = NINJUTSU_DAMAGE_DEPTH.get();
		NINJUTSU_DAMAGE_DEPTH.set(previous + 1);
		try {
			return target.hurtServer(level, source, scaleNinjutsuDamage(caster, baseDamage));
		} finally {
			NINJUTSU_DAMAGE_DEPTH.set(previous);
		}
	}

	/**
	 * NONE until the journey has started, which also makes every innate bonus zero.
	 */
	public static int getInnateAspect(ServerPlayer player) {
		if (!ShinobiPlayerData.hasStartedJourney(player)) {
			return NONE;
		}
		return innateAspect(ShinobiPlayerData.getVillageIndex(player), ShinobiPlayerData.getClanIndex(player));
	}

	public static int innateAspect(int villageIndex, int clanIndex) {
		// Three clan slots per village
		if (clanIndex < 0 || clanIndex >= 3) {
			return NONE;
		}
		// Villages 0 and 1 give strength to all three clans, villages 2 to 4 give each clan a
		// different aspect, and any other village index gives NONE.
		return switch (villageIndex) {
			case 0 -> switch (clanIndex) {
				case 0, 1, 2 -> STRENGTH;
				default -> NONE;
			};
			case 1 -> switch (clanIndex) {
				case 0, 1, 2 -> STRENGTH;
				default -> NONE;
			};
			case 2 -> switch (clanIndex) {
				case 0 -> STRENGTH;
				case 1 -> INTELLIGENCE;
				case 2 -> AGILITY;
				default -> NONE;
			};
			case 3 -> switch (clanIndex) {
				case 0 -> AGILITY;
				case 1 -> STRENGTH;
				case 2 -> INTELLIGENCE;
				default -> NONE;
			};
			case 4 -> switch (clanIndex) {
				case 0 -> INTELLIGENCE;
				case 1 -> AGILITY;
				case 2 -> STRENGTH;
				default -> NONE;
			};
			default -> NONE;
		};
	}

	/**
	 * The bonus is 5 when the aspect matches the clan's innate one; village 3, clan 2, whose
	 * innate aspect is intelligence, gets 10 instead.
	 */
	private static int innateBonus(ServerPlayer player, int aspect) {
		if (getInnateAspect(player) != aspect) {
			return 0;
		}
		if (aspect == INTELLIGENCE) {
			int village = ShinobiPlayerData.getVillageIndex(player);
			int clan = ShinobiPlayerData.getClanIndex(player);
			if (village == 3 && clan == 2) {
				return UZUMAKI_INNATE_INTELLIGENCE_BONUS;
			}
		}
		return CLAN_INNATE_BONUS;
	}

	private static int nonNegative(int value) {
		return Math.max(0, value);
	}
}
