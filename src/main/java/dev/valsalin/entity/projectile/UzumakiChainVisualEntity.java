/*
 * Defines a chain-link visual projectile with the Uzumaki chain link as its default item, zero
 * gravity and an air-drag multiplier of 1.0. Motion in air is therefore neither pulled down nor
 * slowed by drag. Callers supply the entity type, owner and item stack, and movement otherwise
 * follows the inherited throwable behaviour.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.item.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Visual-only projectile for Uzumaki Chain, without gravity or air drag.
 */
public final class UzumakiChainVisualEntity extends ThrowableItemProjectile {
    public UzumakiChainVisualEntity(EntityType<? extends UzumakiChainVisualEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Unlike the owner-following visuals, this constructor takes the entity type and stack from
     * the caller.
     */
    public UzumakiChainVisualEntity(EntityType<? extends UzumakiChainVisualEntity> entityType, LivingEntity owner, Level level, ItemStack stack) {
        super(entityType, owner, level, stack);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.UZUMAKI_CHAIN_LINK;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    protected float getAirDrag() {
        // A multiplier of 1.0 leaves velocity unchanged from one tick to the next while in air.
        return 1.0F;
    }
}
