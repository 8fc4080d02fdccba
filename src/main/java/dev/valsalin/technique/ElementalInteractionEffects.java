/*
 * Helpers for fire and water technique clashes: finding water and water technique projectiles,
 * removing fire or water techniques near a point, and spawning steam with sound. The two vaporize
 * methods search around a point, discard what they find and call `spawnSteam` at the midpoint
 * between that entity and the point. Fire detection asks three Katon technique classes through
 * `intersectsAt`, then searches for dragon head projectiles.
 */
package dev.valsalin.technique;

import dev.valsalin.entity.projectile.HomatsuBubbleProjectile;
import dev.valsalin.entity.projectile.KatonDragonHeadProjectile;
import dev.valsalin.entity.projectile.KibakuhoBubbleProjectile;
import dev.valsalin.entity.projectile.MizudeppoWaterBulletProjectile;
import dev.valsalin.entity.projectile.SuitonWaterDragonEntity;
import dev.valsalin.particle.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElementalInteractionEffects {
	private ElementalInteractionEffects() {
	}

	public static boolean isWaterAt(ServerLevel level, Vec3 position) {
		// Checks the fluid in the block that contains the point, so any water level counts.
		BlockPos pos = BlockPos.containing(position.x, position.y, position.z);
		return level.getFluidState(pos).is(FluidTags.WATER);
	}

	public static boolean vaporizeWaterTechniqueProjectile(ServerLevel level, Vec3 center, double radius) {
		// The default steam radius is 1.35 times the contact radius, but never below 0.65; e.g.
		// contact 1.0 gives 1.35.
		return vaporizeWaterTechniqueProjectile(level, center, radius, Math.max(0.65D, radius * 1.35D));
	}

	public static boolean vaporizeWaterTechniqueProjectile(ServerLevel level, Vec3 center, double contactRadius,
			double steamRadius) {
		// A cube of half-size `contactRadius` around the point; only the single nearest
		// projectile, by squared distance, is affected.
		AABB area = new AABB(center, center).inflate(contactRadius);
		Entity nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (Entity entity : level.getEntitiesOfClass(Entity.class, area,
				candidate -> !candidate.isRemoved() && isWaterTechniqueProjectile(candidate))) {
			double distance = entity.position().distanceToSqr(center);
			if (distance < nearestDistance) {
				nearest = entity;
				nearestDistance = distance;
			}
		}
		if (nearest == null) {
			return false;
		}

		Vec3 steamCenter = nearest.position().add(center).scale(0.5D);
		// The water dragon is not discarded, but steam still spawns and the method still reports
		// true.
		if (!(nearest instanceof SuitonWaterDragonEntity)) {
			nearest.discard();
		}
		spawnSteam(level, steamCenter, Math.max(0.35D, steamRadius));
		return true;
	}

	public static boolean isWaterTechniqueProjectile(Entity entity) {
		return entity instanceof MizudeppoWaterBulletProjectile
				|| entity instanceof HomatsuBubbleProjectile
				|| entity instanceof KibakuhoBubbleProjectile
				|| entity instanceof SuitonWaterDragonEntity;
	}

	public static boolean isFireTechniqueAt(ServerLevel level, Vec3 center, double contactRadius) {
		if (KatonHosenkaNoJutsu.intersectsAt(level, center, contactRadius)
				|| KatonGokakyuNoJutsu.intersectsAt(level, center, contactRadius)
				|| KatonGokaMekkyaku.intersectsAt(level, center, contactRadius)) {
			return true;
		}
		// Dragon heads are searched in a wider box: the contact radius, at least 0.25, plus 2.1.
		// For example, 0.5 gives a half-size of 2.6.
		AABB area = new AABB(center, center).inflate(Math.max(0.25D, contactRadius) + 2.1D);
		return !level.getEntitiesOfClass(KatonDragonHeadProjectile.class, area,
				candidate -> !candidate.isRemoved()).isEmpty();
	}

	public static boolean vaporizeFireTechnique(ServerLevel level, Vec3 center, double contactRadius) {
		boolean vaporized = false;
		// Non-short-circuit `|=` makes sure both vaporize calls run, even after the first one
		// succeeds.
		vaporized |= KatonHosenkaNoJutsu.vaporizeAt(level, center, contactRadius);
		vaporized |= KatonGokakyuNoJutsu.vaporizeAt(level, center, contactRadius);

		AABB area = new AABB(center, center).inflate(Math.max(0.25D, contactRadius) + 2.1D);
		for (KatonDragonHeadProjectile dragon : level.getEntitiesOfClass(KatonDragonHeadProjectile.class, area,
				candidate -> !candidate.isRemoved())) {
			// Every dragon head in range is removed, each with a large steam cloud of radius 12.5
			// at its midpoint with the point.
			Vec3 hit = dragon.position().add(center).scale(0.5D);
			dragon.discard();
			ElementalInteractionEffects.spawnSteam(level, hit, 12.5D);
			vaporized = true;
		}
		return vaporized;
	}

	public static void spawnSteam(ServerLevel level, Vec3 center, double radius) {
		// The radius is clamped to 0.35–18, and both particle counts and spreads scale with it.
		// For example, 1.35 gives round(18 + 24.3) = 42 body puffs and round(5 + 9.45) = 14 burst
		// puffs.
		double clamped = Math.max(0.35D, Math.min(18.0D, radius));
		int bodyCount = Math.max(12, (int) Math.round(18.0D + clamped * 18.0D));
		int burstCount = Math.max(5, (int) Math.round(5.0D + clamped * 7.0D));
		playElementalSteamPshh(level, center);
		level.sendParticles(ModParticles.STEAM_PUFF, center.x, center.y, center.z,
				bodyCount, clamped * 0.48D, clamped * 0.36D, clamped * 0.48D, 0.025D);
		// The burst sits slightly higher, is half as wide and moves faster than the body cloud.
		level.sendParticles(ModParticles.STEAM_PUFF, center.x, center.y + clamped * 0.12D, center.z,
				burstCount, clamped * 0.24D, clamped * 0.18D, clamped * 0.24D, 0.055D);
	}

	private static void playElementalSteamPshh(ServerLevel level, Vec3 center) {
		// Two extinguish sounds are layered at low pitch and high volume.
		level.playSound(null, center.x, center.y, center.z, SoundEvents.FIRE_EXTINGUISH,
				SoundSource.PLAYERS, 3.35F, 0.72F);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.CANDLE_EXTINGUISH,
				SoundSource.PLAYERS, 2.65F, 0.58F);
	}
}
