/*
 * Implements a projectile that stays where it is placed and carries a field radius in synced
 * entity data, so clients can read the same size. The radius starts at 0.75, and setRadius keeps
 * every later value within 0.25..20. tick zeroes the motion on both sides of the base projectile
 * tick, and with zero gravity and no drag the entity never drifts.
 */
package dev.valsalin.entity.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * 半径を同期する、その場に留まる結界用の投射体。
 */
public final class KuroHiganbanaFieldEntity extends ThrowableItemProjectile {
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(KuroHiganbanaFieldEntity.class, EntityDataSerializers.FLOAT);

    public KuroHiganbanaFieldEntity(EntityType<? extends KuroHiganbanaFieldEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public KuroHiganbanaFieldEntity(
            EntityType<? extends KuroHiganbanaFieldEntity> type,
            LivingEntity thrower,
            Level level
    ) {
        // A snowball stack is passed only as the displayed item.
        super(type, thrower, level, new ItemStack(Items.SNOWBALL));
        setNoGravity(true);
    }

    /** 結界の半径を同期します。 */
    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RADIUS, 0.75F);
    }

    public void setRadius(float radius) {
        // Out-of-range radii are clamped, not rejected: 30 becomes 20 and 0.1 becomes 0.25.
        this.entityData.set(RADIUS, Mth.clamp(radius, 0.25F, 20.0F));
    }

    public float getRadius() {
        return this.entityData.get(RADIUS);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.SNOWBALL;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    protected float getAirDrag() {
        return 1.0F;
    }

    @Override
    public void tick() {
        // Zeroing before super.tick means the base tick moves nothing; zeroing again afterwards
        // drops any velocity set during the tick, so it does not carry into the next one.
        setDeltaMovement(0.0, 0.0, 0.0);
        setNoGravity(true);
        super.tick();
        setDeltaMovement(0.0, 0.0, 0.0);
        setNoGravity(true);
    }
}
