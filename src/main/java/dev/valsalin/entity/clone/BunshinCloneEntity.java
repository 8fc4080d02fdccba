/*
 * Acts as a visual clone built on a paper-item throwable projectile that never flies, because
 * gravity, physics and velocity are cleared at construction and again every tick. The owner-aware
 * constructor records the spawn point relative to the owner. On the server, each tick puts the
 * clone back at the owner's position plus that offset and copies the owner's yaw and pitch. When
 * the owner is missing, not living or dead, or once the lifetime is reached, disappear() plays
 * smoke once on the server and discards the entity.
 */
package dev.valsalin.entity.clone;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.technique.TechniqueSmokeEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Visible disposable clone that keeps its offset from the owner and vanishes
 * in a puff of smoke when its lifetime ends or the owner is gone.
 */

public final class BunshinCloneEntity extends ThrowableItemProjectile {
    /**
     * Lifetime in ticks: tick() calls disappear() once tickCount reaches 200, which is ten seconds
     * at the normal twenty ticks per second.
     */
    public static final int LIFETIME_TICKS = 200;

    /**
     * Keeps the smoke effect to a single play even if disappear() is reached more than once before
     * removal.
     */
    private boolean disappearancePlayed;
    private double ownerOffsetX;

    private double ownerOffsetY;
    private double ownerOffsetZ;
    /**
     * Stays false for clones made through the type-and-level constructor, so the first server tick
     * derives the offset from wherever the clone stands at that moment.
     */
    private boolean hasOwnerOffset;

    public BunshinCloneEntity(
            EntityType<? extends BunshinCloneEntity> type,
            Level level
    ) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public BunshinCloneEntity(
            LivingEntity owner,
            Level level,
            Vec3 cloneStartPosition
    ) {
        super(
                ModEntityTypes.BUNSHIN_CLONE,
                owner,
                level,
                new ItemStack(Items.PAPER)
        );

        this.setNoGravity(true);
        this.noPhysics = true;
        this.setPos(
                cloneStartPosition.x,
                cloneStartPosition.y,
                cloneStartPosition.z
        );
        this.setYRot(owner.getYRot());
        this.setXRot(owner.getXRot());

        // For example, a start point of (10, 64, 5) with the owner at (8, 64, 5) stores an offset
        // of (2, 0, 0), so the clone stays two blocks east of the owner.
        Vec3 offset = cloneStartPosition.subtract(owner.position());
        this.ownerOffsetX = offset.x;
        this.ownerOffsetY = offset.y;
        this.ownerOffsetZ = offset.z;
        this.hasOwnerOffset = true;
    }

    @Override
    protected Item getDefaultItem() {
        return Items.PAPER;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    protected float getAirDrag() {
        return 1.0F;
    }

    @Override
    public void tick() {
        // Runs only the entity base tick and not the projectile tick, so no flight or hit
        // detection happens. Zeroing the velocity afterwards stops any drift.
        this.baseTick();
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setDeltaMovement(Vec3.ZERO);

        Entity owner = this.getOwner();

        // A null, non-living or dead owner ends the clone immediately on either side, before any
        // repositioning.
        if (
                !(owner instanceof LivingEntity livingOwner)
                        || !livingOwner.isAlive()
        ) {
            this.disappear();
            return;
        }

        if (!this.level().isClientSide()) {
            if (!this.hasOwnerOffset) {
                Vec3 offset = this.position().subtract(livingOwner.position());
                this.ownerOffsetX = offset.x;
                this.ownerOffsetY = offset.y;
                this.ownerOffsetZ = offset.z;
                this.hasOwnerOffset = true;
            }

            this.setPos(
                    livingOwner.getX() + this.ownerOffsetX,
                    livingOwner.getY() + this.ownerOffsetY,
                    livingOwner.getZ() + this.ownerOffsetZ
            );
            this.setYRot(livingOwner.getYRot());
            this.setXRot(livingOwner.getXRot());
        }

        // The lifetime check runs after repositioning, so on its final tick the clone is placed
        // first and then removed.
        if (this.tickCount >= LIFETIME_TICKS) {
            this.disappear();
        }
    }

    public void disappear() {
        if (this.isRemoved()) {
            return;
        }

        // Smoke plays only on the server and only once, but discard() runs in every case that is
        // not already removed.
        if (
                !this.level().isClientSide() &&
                        !this.disappearancePlayed &&
                        this.level() instanceof ServerLevel serverLevel
        ) {
            this.disappearancePlayed = true;
            TechniqueSmokeEffects.playSmokeBombPshh(serverLevel, this.position());
        }

        this.discard();
    }
}
