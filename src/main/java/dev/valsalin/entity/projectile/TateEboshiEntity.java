/*
 * Keeps a water-bucket-backed projectile pinned to its owner as a visual. Each tick it zeroes its
 * motion, turns gravity and physics off, and snaps to the owner's position raised by a fixed
 * offset, facing the owner's yaw. It discards itself once the owner is missing, not a living
 * entity, or dead. A single GeckoLib controller loops the idle animation, using a cache held for
 * the entity's lifetime.
 */
package dev.valsalin.entity.projectile;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import dev.valsalin.entity.ModEntityTypes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TateEboshiEntity extends ThrowableItemProjectile implements GeoEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.tate_eboshi.idle");
    /**
     * Added to the owner's feet Y: an owner at Y 64.0 puts the model at 64.35.
     */
    private static final double MODEL_Y_OFFSET = 0.35;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Sets no position or owner, so tick keeps this instance only while getOwner returns a living,
     * alive entity.
     */
    public TateEboshiEntity(EntityType<? extends TateEboshiEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public TateEboshiEntity(LivingEntity owner, Level level) {
        super(ModEntityTypes.TATE_EBOSHI, owner, level, new ItemStack(Items.WATER_BUCKET));
        this.setNoGravity(true);
        this.noPhysics = true;
        // Placed on the owner at once, so the entity starts there rather than waiting for its
        // first tick.
        this.moveToOwner(owner);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.WATER_BUCKET;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0;
    }

    @Override
    protected float getAirDrag() {
        // A multiplier of 1.0 would leave velocity unscaled, though tick zeroes motion anyway.
        return 1.0F;
    }

    @Override
    public void tick() {
        // Calls baseTick rather than super.tick, so the throwable's own movement and hit checks
        // never run; position comes only from moveToOwner.
        this.baseTick();
        this.setNoGravity(true);
        this.noPhysics = true;
        this.setDeltaMovement(Vec3.ZERO);

        Entity owner = this.getOwner();
        // A null, non-living or dead owner falls through to discard.
        if (owner instanceof LivingEntity living && living.isAlive()) {
            this.moveToOwner(living);
            return;
        }

        this.discard();
    }

    private void moveToOwner(LivingEntity owner) {
        this.setPos(owner.getX(), owner.getY() + MODEL_Y_OFFSET, owner.getZ());
        this.setYRot(owner.getYRot());
        // Copying the owner's previous yaw keeps render interpolation between the two yaws in step
        // with the owner.
        this.yRotO = owner.yRotO;
        // Pitch and previous pitch are forced to 0 so the model stays level whatever the owner
        // looks at.
        this.setXRot(0.0F);
        this.xRotO = 0.0F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The single "body" controller has a 5-tick transition and always sets the looping idle
        // animation, so no other state is ever chosen.
        controllers.add(new AnimationController<>("body", 5, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
