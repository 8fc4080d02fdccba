/*
 * Implements a thrown projectile that falls with gravity 0.05 and slows by drag 0.99. On any hit
 * it runs the base hit handling and then, on the server only, sets off an explosion at the hit
 * point and removes itself. The explosion has power 4, causes no fire and uses TNT-style block
 * interaction. A custom damage calculator sets the damage each entity receives.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.item.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * 着弾時に爆発するクナイ付きフダ。
 */
public final class KunaiFudaProjectile extends ThrowableItemProjectile {
    public static final float EXPLOSION_POWER = 4.0F;

    /**
     * A new calculator is built for each explosion; the amount it reports for every affected
     * entity is a flat 10, whatever basePower is passed in.
     */
    private static ExplosionDamageCalculator damageCalculator() {
        return new ExplosionDamageCalculator() {
            @Override
            public float getEntityDamageAmount(Explosion explosion, Entity entity, float basePower) {
                return 10.0F;
            }
        };
    }

    public KunaiFudaProjectile(EntityType<? extends KunaiFudaProjectile> type, Level level) {
        super(type, level);
    }

    public KunaiFudaProjectile(
            EntityType<? extends KunaiFudaProjectile> type,
            LivingEntity shooter,
            Level level,
            ItemStack itemStack
    ) {
        super(type, shooter, level, itemStack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.KUNAI_FUDA;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    protected float getAirDrag() {
        return 0.99F;
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        if (level() instanceof ServerLevel serverLevel) {
            // The projectile itself is passed as the exploding entity, and a null damage source
            // leaves the source to the level's default.
            serverLevel.explode(
                    this,
                    null,
                    damageCalculator(),
                    hitResult.getLocation().x,
                    hitResult.getLocation().y,
                    hitResult.getLocation().z,
                    EXPLOSION_POWER,
                    false,
                    Level.ExplosionInteraction.TNT
            );
            // Removal happens on the server only; the client copy does nothing beyond the base hit
            // handling.
            discard();
        }
    }
}
