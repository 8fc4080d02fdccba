/** Stand-in for Minecraft's ExplosionDamageCalculator: decides who an explosion hurts and how much. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ExplosionDamageCalculator {
	/** Whether the blast removes this block; every block is breakable unless overridden. */
	public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
		return true;
	}

	public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
		return true;
	}

	/** Damage falls off with distance over twice the radius and scales with exposure (0..1). */
	public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
		float diameter = explosion.radius() * 2.0F;
		Vec3 center = explosion.center();
		double distance = Math.sqrt(entity.distanceToSqr(center)) / diameter;
		double impact = (1.0D - distance) * exposure;
		return (float) ((impact * impact + impact) / 2.0D * 7.0D * diameter + 1.0D);
	}
}
