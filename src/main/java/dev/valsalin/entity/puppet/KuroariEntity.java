/*
 * Kuroari puppet, which adds a synchronized captured state on top of the shared behaviour.
 * beginCapture makes it float, frozen at a given yaw, and the base tick then holds it there ahead
 * of every other mode. endCapture, taking control, or breaking clears that state. Folding it
 * yields the Kuroari scroll.
 */
package dev.valsalin.entity.puppet;

import dev.valsalin.item.ModItems;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class KuroariEntity extends ChikamatsuPuppetEntity {
    private static final EntityDataAccessor<Boolean> CAPTURED = SynchedEntityData.defineId(KuroariEntity.class, EntityDataSerializers.BOOLEAN);

    public KuroariEntity(EntityType<? extends KuroariEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CAPTURED, false);
    }

    @Override
    public boolean isCaptured() {
        return entityData.get(CAPTURED);
    }

    @Override
    protected Item getSummonScrollItem() {
        return ModItems.KUROARI_SCROLL;
    }

    @Override
    public void setControlledBy(ServerPlayer player) {
        // Capture is cleared first, because tick checks captured before controlled and would
        // otherwise keep the puppet frozen.
        entityData.set(CAPTURED, false);
        super.setControlledBy(player);
    }

    public void beginCapture(float yaw) {
        clearControlState();
        entityData.set(CAPTURED, true);
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        // The given yaw is set as locked, so lockCurrentFacing applies it instead of the current
        // rotation.
        lockedYaw = yaw;
        facingLocked = true;
        lockCurrentFacing();
    }

    public void endCapture() {
        entityData.set(CAPTURED, false);
        clearControlState();
        setNoGravity(false);
        setDeltaMovement(Vec3.ZERO);
        lockedYaw = getYRot();
        facingLocked = true;
    }

    @Override
    protected void onBrokenStateEntered() {
        // Clearing capture lets tick reach the broken branch, so the puppet falls, sits and can be
        // repaired.
        entityData.set(CAPTURED, false);
    }
}
