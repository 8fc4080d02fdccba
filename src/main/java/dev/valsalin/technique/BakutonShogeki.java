/*
 * Sets off a large block-breaking explosion centred at the caster's feet, sparing only the block
 * the caster stands on. It then rings the edge of the 8-block effect area with particles and gives
 * nausea to each living entity still alive inside it. Blast damage is a fixed amount passed
 * through ShinobiAttributeSystem.scaleNinjutsuDamage, and everything happens within one activate
 * call.
 */
package dev.valsalin.technique;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.particle.ModParticles;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class BakutonShogeki {
    private static final int CHAKRA_COST = 5;
    private static final float DAMAGE = 5.0F;
    private static final float EXPLOSION_POWER = 8.0F;
    private static final double EFFECT_RADIUS = 8.0D;
    private static final double EFFECT_RADIUS_SQR = EFFECT_RADIUS * EFFECT_RADIUS;
    private static final int NAUSEA_TICKS = 100;
    private static final int RIM_PARTICLE_COUNT = 28;
    /**
     * Rim particles land between 7.1 and 8 blocks out, just inside the edge of the effect area.
     */
    private static final double RIM_MIN_RADIUS = 7.1D;
    private static final double RIM_MAX_RADIUS = EFFECT_RADIUS;

    private BakutonShogeki() {
    }

    public static void activate(ServerPlayer player) {
        if (!ShinobiPlayerData.hasStartedJourney(player) || !ShinobiPlayerData.hasTechnique(player, 9) || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        if (!ChakraSystem.trySpendChakra(player, CHAKRA_COST)) {
            return;
        }

        Vec3 center = new Vec3(player.getX(), player.getY() + 0.1D, player.getZ());
        // Only this one position is shielded; every other block goes through the default break
        // test.
        BlockPos protectedBlock = player.blockPosition().below();
        // Entities are chosen by their distance to the center, 8 blocks or 64 squared, and each
        // takes the same damage whatever its exposure.
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return entity instanceof LivingEntity && entity != player && entity.isAlive() && entity.position().distanceToSqr(center) <= EFFECT_RADIUS_SQR;
            }

            public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
                return ShinobiAttributeSystem.scaleNinjutsuDamage(player, DAMAGE);
            }

            @Override
            public boolean shouldBlockExplode(Explosion explosion, BlockGetter blockGetter, BlockPos pos, BlockState state, float power) {
                if (pos.equals(protectedBlock)) {
                    return false;
                }
                return super.shouldBlockExplode(explosion, blockGetter, pos, state, power);
            }
        };

        ShinobiAttributeSystem.runAsNinjutsuDamage(() -> level.explode(
                player,
                null,
                calculator,
                center.x,
                center.y,
                center.z,
                EXPLOSION_POWER,
                false,
                Level.ExplosionInteraction.TNT
        ));

        spawnOuterRim(level, center);

        // The center is the caster's own position, so the 8-inflated box covers the whole sphere.
        // This pass runs after the explosion, so isAlive skips anything the blast killed.
        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(EFFECT_RADIUS),
                entity -> entity != player && entity.isAlive() && entity.position().distanceToSqr(center) <= EFFECT_RADIUS_SQR
        )) {
            // 100 ticks is five seconds of nausea at level one, with the caster recorded as its
            // source.
            target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, NAUSEA_TICKS, 0), player);
        }
    }

    private static void spawnOuterRim(ServerLevel level, Vec3 center) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < RIM_PARTICLE_COUNT; i++) {
            // Base angles are evenly spaced 2π/28 apart, with up to 0.10 radians of jitter. For i
            // = 7 the base angle is π/2, which places that particle along +z from the center.
            double baseAngle = (Math.PI * 2.0D * i) / RIM_PARTICLE_COUNT;
            double jitter = random.nextDouble(-0.10D, 0.10D);
            double angle = baseAngle + jitter;
            double radius = random.nextDouble(RIM_MIN_RADIUS, RIM_MAX_RADIUS);

            double px = center.x + Math.cos(angle) * radius;
            double pz = center.z + Math.sin(angle) * radius;
            int blockX = (int) Math.floor(px);
            int blockZ = (int) Math.floor(pz);
            // The height comes from the top of the column, ignoring leaves, rather than from the
            // caster's y. Under a roof or in a cave, the particles appear on the surface above,
            // lifted 0.04 off the block.
            double py = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ) + 0.04D;
            double vy = 0.01D + random.nextDouble() * 0.035D;

            // Count 0 makes the next three values a velocity: no sideways motion and a slow rise
            // of 0.01 to 0.045.
            level.sendParticles(ModParticles.BAKUTON_EXPLOSION, px, py, pz, 0, 0.0D, vy, 0.0D, 1.0D);
        }
    }
}
