/*
 * Drives a Youth Sensei's fighting each server tick. The villager remembers whoever last hurt it,
 * chases and faces that attacker, strikes in melee when close, throws shurikens from beyond a
 * minimum range, and can stand and run on water. Per-villager state (target, last seen hurt
 * timestamp, attack cooldown) lives in a static map keyed by UUID. Entries are created on the
 * first tick and dropped when the villager dies or loses the profession. A target is only ever set
 * from damage taken, so the sensei never picks a fight on its own.
 */
package dev.valsalin.villager;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.projectile.ShurikenProjectile;
import dev.valsalin.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class YouthSenseiCombatSystem {
	public static final double MAX_HEALTH = 30.0;
	public static final float MELEE_DAMAGE = 2.0F;
	/**
	 * 26 ticks is 1.3 seconds at the standard 20 ticks per second.
	 */
	public static final int ATTACK_INTERVAL_TICKS = 26;
	/**
	 * Shurikens fly only when the target is strictly farther than this; between MELEE_RANGE and
	 * this distance the sensei only chases.
	 */
	public static final double SHURIKEN_MIN_RANGE = 10.0;

	private static final double CHASE_SPEED = 0.62;
	private static final double MELEE_RANGE = 2.2;
	private static final double TARGET_FORGET_RANGE = 48.0;
	private static final float SHURIKEN_POWER = 2.65F;
	/**
	 * Zero uncertainty means the shuriken leaves with no random spread.
	 */
	private static final float SHURIKEN_UNCERTAINTY = 0.0F;
	/**
	 * Water-running settings: horizontal speed toward the target, how many blocks up the surface
	 * scan may climb, how far below the feet to probe for water, and the band (0.34 above to 1.10
	 * below the surface) within which the villager is held on the water.
	 */
	private static final double WATER_RUN_SPEED = 0.28;
	private static final int MAX_WATER_SCAN_UP = 6;
	private static final double WATER_FEET_PROBE = 0.08;
	private static final double MAX_ABOVE_WATER = 0.34;
	private static final double MAX_BELOW_WATER = 1.10;

	/**
	 * Entries leave this map only when tick sees the villager dead or no longer a Youth Sensei.
	 */
	private static final Map<UUID, CombatState> STATES = new HashMap<>();

	private YouthSenseiCombatSystem() {
	}

	public static void tick(Villager sensei) {
		// Client-side copies return at once; all combat runs on the server.
		if (!(sensei.level() instanceof ServerLevel level)) {
			return;
		}
		if (!sensei.isAlive() || !YouthSenseiBootstrap.isYouthSensei(sensei)) {
			STATES.remove(sensei.getUUID());
			return;
		}

		ensureSenseiStats(sensei);
		CombatState state = STATES.computeIfAbsent(sensei.getUUID(), ignored -> new CombatState());
		// The cooldown counts down every tick, even with no target, so an attack can follow soon
		// after a new target appears.
		if (state.attackCooldown > 0) {
			state.attackCooldown--;
		}

		updateRevengeTarget(sensei, state);
		LivingEntity target = resolveTarget(level, sensei, state);
		// With no target the kunai is put away, but water support still runs, so an idle sensei on
		// water stays on the surface.
		if (target == null) {
			clearCombatKunai(sensei);
			applyWaterSurfaceSupport(sensei, null);
			return;
		}

		double distance = sensei.distanceTo(target);
		if (distance > TARGET_FORGET_RANGE || !target.isAlive()) {
			state.clearTarget();
			clearCombatKunai(sensei);
			return;
		}

		equipCombatKunai(sensei);
		faceTarget(sensei, target);
		// Navigation is aimed at the target first. On dry ground within melee range it is stopped
		// again so the sensei stands to strike; while water-running it keeps moving.
		sensei.getNavigation().moveTo(target, CHASE_SPEED);
		boolean waterRunning = applyWaterSurfaceSupport(sensei, target);
		if (!waterRunning && distance <= MELEE_RANGE) {
			sensei.getNavigation().stop();
		}

		if (state.attackCooldown > 0) {
			return;
		}

		// Melee wins over ranged. At 2.2 blocks or less the target takes 2 damage as a mob attack.
		if (distance <= MELEE_RANGE) {
			sensei.swing(InteractionHand.MAIN_HAND);
			target.hurtServer(level, sensei.damageSources().mobAttack(sensei), MELEE_DAMAGE);
			state.attackCooldown = ATTACK_INTERVAL_TICKS;
			return;
		}

		// Between 2.2 and 10 blocks, or without line of sight, no attack happens and the cooldown
		// stays at 0, so the check repeats next tick.
		if (distance > SHURIKEN_MIN_RANGE && sensei.hasLineOfSight(target)) {
			throwShuriken(level, sensei, target);
			state.attackCooldown = ATTACK_INTERVAL_TICKS;
		}
	}

	// Raises max health to MAX_HEALTH while keeping the current health ratio
	private static void ensureSenseiStats(Villager sensei) {
		AttributeInstance maxHealth = sensei.getAttribute(Attributes.MAX_HEALTH);
		// Skips when max health is already 30 within a small tolerance, so the rescale happens
		// once. Example: 15 of 20 health is a ratio of 0.75, which becomes 22.5 of 30; the result
		// is never below 1.
		if (maxHealth == null || Math.abs(maxHealth.getBaseValue() - MAX_HEALTH) < 0.001) {
			return;
		}
		// The 0.01 floor keeps the division defined if max health were 0.
		float oldMax = Math.max(0.01F, sensei.getMaxHealth());
		float healthRatio = Math.max(0.0F, Math.min(1.0F, sensei.getHealth() / oldMax));
		maxHealth.setBaseValue(MAX_HEALTH);
		sensei.setHealth(Math.max(1.0F, sensei.getMaxHealth() * healthRatio));
	}

	private static void updateRevengeTarget(Villager sensei, CombatState state) {
		int revengeTimestamp = sensei.getLastHurtByMobTimestamp();
		// Acts only when the last-hurt timestamp changes, that is on a new hit. The attacker then
		// replaces any earlier target.
		if (revengeTimestamp == state.lastHurtTimestamp) {
			return;
		}
		state.lastHurtTimestamp = revengeTimestamp;
		LivingEntity revenge = sensei.getLastHurtByMob();
		if (revenge != null && revenge.isAlive() && revenge != sensei) {
			state.targetUuid = revenge.getUUID();
		}
	}

	private static LivingEntity resolveTarget(ServerLevel level, Villager sensei, CombatState state) {
		if (state.targetUuid == null) {
			return null;
		}
		// The UUID is resolved again each tick, so a target that has unloaded, died or is not a
		// living entity is cleared.
		Entity entity = level.getEntity(state.targetUuid);
		LivingEntity target = entity instanceof LivingEntity living ? living : null;
		if (target == null || !target.isAlive() || target == sensei) {
			state.clearTarget();
			return null;
		}
		return target;
	}

	private static void equipCombatKunai(Villager sensei) {
		ItemStack held = sensei.getItemInHand(InteractionHand.MAIN_HAND);
		if (!held.is(ModItems.KUNAI)) {
			sensei.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KUNAI));
		}
	}

	private static void clearCombatKunai(Villager sensei) {
		ItemStack held = sensei.getItemInHand(InteractionHand.MAIN_HAND);
		// Only a kunai is removed, so any other main-hand item is left alone.
		if (held.is(ModItems.KUNAI)) {
			sensei.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		}
	}

	private static void throwShuriken(ServerLevel level, Villager sensei, LivingEntity target) {
		// Launches from 0.2 below the sensei's eyes toward the target's eyes.
		Vec3 origin = sensei.getEyePosition().add(0.0, -0.20, 0.0);
		Vec3 delta = target.getEyePosition().subtract(origin);
		double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
		// Aim slightly higher over longer distances to offset the drop
		double upwardCompensation = horizontal * 0.035;
		// At 20 blocks horizontal the aim rises by 0.7; the shot then scales the direction to
		// SHURIKEN_POWER.
		double y = delta.y + upwardCompensation;
		Projectile.spawnProjectileUsingShoot(
			(world, shooter, stack) -> new ShurikenProjectile(ModEntityTypes.SHURIKEN_PROJECTILE, shooter, world, stack),
			level,
			new ItemStack(ModItems.SHURIKEN),
			sensei,
			delta.x,
			y,
			delta.z,
			SHURIKEN_POWER,
			SHURIKEN_UNCERTAINTY
		);
		sensei.swing(InteractionHand.MAIN_HAND);
		level.playSound(null, sensei.getX(), sensei.getY(), sensei.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.NEUTRAL, 0.90F, 1.15F);
	}

	// Keeps the sensei standing on the water surface; returns true while running on water
	private static boolean applyWaterSurfaceSupport(Villager sensei, LivingEntity target) {
		// A villager riding something is never held on water.
		if (sensei.isPassenger()) {
			return false;
		}

		double waterY = findWaterSurfaceY(sensei);
		if (Double.isNaN(waterY)) {
			return false;
		}

		Vec3 movement = sensei.getDeltaMovement();
		double offsetFromWater = sensei.getY() - waterY;
		// Outside the band from 0.34 above to 1.10 below the surface, normal physics applies and
		// false is returned.
		if (offsetFromWater > MAX_ABOVE_WATER || offsetFromWater < -MAX_BELOW_WATER) {
			return false;
		}

		// Snaps Y to the surface when it is off by more than 0.0005, which also lifts a partly
		// submerged villager out.
		if (Math.abs(offsetFromWater) > 0.0005) {
			sensei.setPos(sensei.getX(), waterY, sensei.getZ());
		}

		// With no target, or a target directly above, the current horizontal motion is kept.
		// Otherwise it becomes a 0.28 vector toward the target: a target 3 east and 4 south gives
		// (0.168, 0.224).
		double horizontalX = movement.x;
		double horizontalZ = movement.z;
		if (target != null) {
			double dx = target.getX() - sensei.getX();
			double dz = target.getZ() - sensei.getZ();
			double length = Math.sqrt(dx * dx + dz * dz);
			if (length > 0.001) {
				horizontalX = dx / length * WATER_RUN_SPEED;
				horizontalZ = dz / length * WATER_RUN_SPEED;
			}
		}

		// Downward velocity is cut to 0, and the villager is marked on ground, not swimming and
		// with no fall distance, so it neither sinks nor builds up fall damage.
		sensei.setDeltaMovement(horizontalX, Math.max(0.0, movement.y), horizontalZ);
		sensei.setOnGround(true);
		sensei.setSwimming(false);
		sensei.fallDistance = 0.0;
		return true;
	}

	private static double findWaterSurfaceY(Villager sensei) {
		// Returns NaN when the block just below the feet holds no water.
		BlockPos feetPos = BlockPos.containing(sensei.getX(), sensei.getY() - WATER_FEET_PROBE, sensei.getZ());
		if (!sensei.level().getFluidState(feetPos).is(FluidTags.WATER)) {
			return Double.NaN;
		}

		BlockPos surface = feetPos;
		// Climbs through at most six more water blocks, so in a taller column the returned height
		// lies below the true surface.
		for (int i = 0; i < MAX_WATER_SCAN_UP; i++) {
			BlockPos above = surface.above();
			if (!sensei.level().getFluidState(above).is(FluidTags.WATER)) {
				break;
			}
			surface = above;
		}

		// The surface height is the top water block's Y plus its fluid height.
		return surface.getY() + sensei.level().getFluidState(surface).getHeight(sensei.level(), surface);
	}

	private static void faceTarget(Villager sensei, LivingEntity target) {
		Vec3 delta = target.getEyePosition().subtract(sensei.getEyePosition());
		double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
		// Subtracting 90 converts atan2 to Minecraft's yaw, where 0 faces +Z. The pitch is
		// negative when the target is higher, which makes the villager look up.
		float yaw = (float) (Mth.atan2(delta.z, delta.x) * (180.0 / Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.atan2(delta.y, horizontal) * (180.0 / Math.PI));
		sensei.setYRot(yaw);
		sensei.setYHeadRot(yaw);
		sensei.setXRot(pitch);
	}

	/**
	 * Mutable per-villager record. lastHurtTimestamp starts at 0, so the first real hit is
	 * noticed.
	 */
	private static final class CombatState {
		private UUID targetUuid;
		private int lastHurtTimestamp;
		private int attackCooldown;

		private void clearTarget() {
			targetUuid = null;
		}
	}
}
