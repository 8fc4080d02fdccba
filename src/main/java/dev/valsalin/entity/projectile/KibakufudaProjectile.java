/*
 * A thrown item that explodes where it hits, on the server only, and then removes itself; its
 * explosion uses a damage calculator that deals a fixed amount to entities.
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

public final class KibakufudaProjectile extends ThrowableItemProjectile {
    public static final float EXPLOSION_POWER = 4.0F;

    /**
     * A fresh calculator is built for each explosion; every entity it damages takes a flat 10,
     * whatever its exposure or distance.
     */
    private static ExplosionDamageCalculator damageCalculator() {
        return new ExplosionDamageCalculator() {
            @Override
            public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
                return 10.0F;
            }
        };
    }

    public KibakufudaProjectile(EntityType<? extends KibakufudaProjectile> type, Level level) {
        super(type, level);
    }

    public KibakufudaProjectile(EntityType<? extends KibakufudaProjectile> type, LivingEntity owner, Level level, ItemStack stack) {
        super(type, owner, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.KIBAKUFUDA;
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        if (this.level() instanceof ServerLevel serverLevel) {
            // Explodes at the hit point with power 4, no fire and TNT-style block interaction,
            // naming this projectile as the source.
            serverLevel.explode(this, null, damageCalculator(), hitResult.getLocation().x, hitResult.getLocation().y, hitResult.getLocation().z, EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
            this.discard();
        }
    }
}
