/*
 * Models a gravity-free stone bullet that flies straight with slight drag, trails stone particles
 * on the server and removes itself after 22 ticks. On the server, its first hit sets off a
 * power-4, TNT-style explosion at the hit point with no fire. The explosion's custom calculator
 * hurts only living entities other than a player caster and deals a flat 18 damage, scaled through
 * ShinobiAttributeSystem when a player cast it.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.attribute.ShinobiAttributeSystem;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;

public final class DotonRockBulletProjectile extends ThrowableItemProjectile {
    public static final float BASE_DAMAGE = 18.0F;
    public static final float EXPLOSION_POWER = 4.0F;
    private static final int MAX_LIFETIME_TICKS = 22;

    public DotonRockBulletProjectile(EntityType<? extends DotonRockBulletProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public DotonRockBulletProjectile(EntityType<? extends DotonRockBulletProjectile> type, LivingEntity owner, Level level) {
        super(type, owner, level, new ItemStack(Items.STONE));
        this.setNoGravity(true);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.STONE;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    protected float getAirDrag() {
        // Speed is multiplied by this each tick, so over the 22-tick lifetime it falls to about
        // 0.995^22 ≈ 0.90 of the launch speed.
        return 0.995F;
    }

    @Override
    public void tick() {
        super.tick();
        // Gravity is switched off again every tick, so the flight stays straight even if something
        // set it back on.
        this.setNoGravity(true);
        if (this.level() instanceof ServerLevel serverLevel && !this.isRemoved()) {
            serverLevel.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                    this.getX(), this.getY(), this.getZ(),
                    2,
                    0.035D, 0.035D, 0.035D,
                    0.015D);
        }
        // Removal happens only on the server; at 20 ticks per second, 22 ticks is about 1.1
        // seconds, which bounds the range.
        if (!this.level().isClientSide() && this.tickCount >= MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        // The isRemoved check keeps a bullet that was already discarded from exploding.
        if (!(this.level() instanceof ServerLevel serverLevel) || this.isRemoved()) {
            return;
        }

        // When the owner is not a server player, or there is no owner, caster is null, which turns
        // off both the caster exclusion and the damage scaling.
        ServerPlayer caster = this.getOwner() instanceof ServerPlayer sp ? sp : null;
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                return entity instanceof LivingEntity living
                        && living.isAlive()
                        && entity != caster;
            }

            @Override
            public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
                // The exposure argument is ignored, so distance and cover do not lower the amount.
                return caster == null ? BASE_DAMAGE : ShinobiAttributeSystem.scaleNinjutsuDamage(caster, BASE_DAMAGE);
            }
        };

        Runnable explode = () -> serverLevel.explode(
                this,
                null,
                calculator,
                hitResult.getLocation().x,
                hitResult.getLocation().y,
                hitResult.getLocation().z,
                EXPLOSION_POWER,
                false,
                Level.ExplosionInteraction.TNT);
        if (caster != null) {
            ShinobiAttributeSystem.runAsNinjutsuDamage(explode);
        } else {
            explode.run();
        }
        // Discarding right after the explosion means each bullet explodes at most once.
        this.discard();
    }
}
