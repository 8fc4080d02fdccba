/*
 * Follows its owner as a weightless visual projectile carrying the Tsuga item stack. Each tick it
 * zeroes its motion and moves to half the owner's bounding-box height. It then turns to match the
 * owner's look direction. It discards itself when the owner is missing, not a living entity, or
 * dead.
 */
package dev.valsalin.entity.projectile;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.item.ModItems;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TsugaVisualEntity extends ThrowableItemProjectile {
    public TsugaVisualEntity(EntityType<? extends TsugaVisualEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    public TsugaVisualEntity(LivingEntity owner, Level level) {
        super(ModEntityTypes.TSUGA_VISUAL, owner, level, new ItemStack(ModItems.TSUGA_VISUAL));
        this.setNoGravity(true);
        this.moveToOwner(owner);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.TSUGA_VISUAL;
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
        // baseTick skips the throwable's movement and collision step, so moveToOwner alone sets
        // the position.
        this.baseTick();
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);

        Entity owner = this.getOwner();
        if (owner instanceof LivingEntity living && living.isAlive()) {
            this.moveToOwner(living);
            return;
        }

        this.discard();
    }

    private void moveToOwner(LivingEntity owner) {
        // Half the box height: an owner 1.8 tall standing at Y 64.0 gives an anchor at Y 64.9.
        Vec3 handAnchor = new Vec3(owner.getX(), owner.getY() + owner.getBbHeight() * 0.50, owner.getZ());
        this.setPos(handAnchor.x, handAnchor.y, handAnchor.z);

        Vec3 look = owner.getLookAngle();
        // A near-zero look vector falls back to +Z, giving the normalize and atan2 calls a defined
        // direction.
        if (look.lengthSqr() < 0.0000001) {
            look = new Vec3(0.0, 0.0, 1.0);
        } else {
            look = look.normalize();
        }

        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        // Yaw is atan2(-x, z): look (0,0,1) gives 0°, and (-1,0,0) gives 90°. Pitch is atan2(-y,
        // horizontal), so looking straight up gives -90°.
        float yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float pitch = (float) Math.toDegrees(Math.atan2(-look.y, horizontal));
        this.setYRot(yaw);
        this.setXRot(pitch);
    }
}
